/*
 * Runs the one-time-PIN screen for two flows, chosen by the launching intent's action: registering
 * a new customer (also reached from startup) and pairing this device to an existing account.
 * onCreate either shows where the OTP went, taken from a serialized send response, or, when
 * pairing, starts PairExisting to fetch recovery destinations. Typing five characters fires
 * ValidateOTP, and the underlined link fires RequestOTP to resend. Each background task gzips a
 * JSON request, POSTs it over HTTPS and returns the response text. HTTP errors and I/O failures
 * come back as an error JSON instead. The tasks reach the screen through static view fields that
 * onCreate assigns, and they keep their results in the default shared preferences.
 */
package za.co.talderex.priviro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.priviro.security.CertKeyPairGenerator;
import za.co.talderex.priviro.enums.ZeroErrorCodes;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.device.dto.PairDeviceRequest;
import za.co.torbeto.phoenix.common.global.device.dto.PairDeviceResponse;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.otp.PairValidateOTPResponse;
import za.co.torbeto.phoenix.common.global.otp.PairedUser;
import za.co.torbeto.phoenix.common.global.otp.RecoveryOTPRequest;
import za.co.torbeto.phoenix.common.global.otp.SendOtpRequest;
import za.co.torbeto.phoenix.common.global.otp.SendOtpResponse;
import za.co.torbeto.phoenix.common.global.otp.ValidateOTPRequest;
import za.co.torbeto.phoenix.common.global.otp.ValidateOTPResponse;

/**
 * The static fields below are shared with the inner task classes, which run after onCreate and
 * write into whichever views the latest onCreate or onStart assigned. The navigation listener is
 * implemented only to return false.
 */
public class ConfirmRegisterOTP extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG   = "Confirm OTP";

    /**
     * Lists the pairing recovery destinations. PairExisting fills it, and when a resend is
     * requested its selected position is used as an index into recoveryOptions.
     */
    static Spinner          resendTo;
    static TextView         statusMessage,otpSentTo;
    static AppCompatActivity activity;
    static Button           otpConfirm;
    static TextView         otp_Text;
    static ConfirmRegisterOTP thisActivity;
    static Context          context;
    /**
     * Raw destinations from the pairing response. PairExisting filters this list with the same
     * rule it uses to build the spinner, so index n here matches spinner entry n. An entry such as
     * "1,27710000000" keeps its part before the comma.
     */
    private static List<String> recoveryOptions;
    /**
     * Display strings for the spinner. Valid email entries are kept whole, comma entries are cut
     * to the trimmed part after the first comma, and any other entry is dropped.
     */
    private static List<String> options;
    static String            textMask;
    private ConstraintLayout mainLayout;

    /**
     * Tints chosen from the theme in onCreate. Both themes use the same orange dropdown tint.
     * colorTextTint is applied to otpSentTo again after a successful resend while pairing.
     */
    private int colorDDTint,colorImgTint,colorTextTint;

    static RelativeLayout loadingIndicator;
    private static ArrayAdapter<String> optionsArray;
    private static SharedPreferences sharedPreferences;
    /**
     * cert holds the backend key from the startup send response and is handed on to
     * RegisterActivity. The identity strings are read from the intent at start and read again on
     * every OTP submit.
     */
    private String cellNumber, cell, idNumber,preferredName,appId,idd,cert,secret;
    /**
     * Copied from the send response's child-invite flag, both in onCreate and after a resend, and
     * forwarded to RegisterActivity as the childRegistration extra.
     */
    private boolean childRegistration;
    /**
     * inviteMessage shows either the invitation alone or the invitation and money lists merged
     * into one list. sendMoneyMessage is used only when there is a money message but no
     * invitation.
     */
    private static WebView sendMoneyMessage,inviteMessage;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onStart() {
        super.onStart();
        thisActivity = this;
        context      = this;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        context      = this;
        activity     = this;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Only the exact value "LIGHT" selects the light theme. A missing key defaults to "DARK",
        // and any other stored value also takes the dark branch.
        String theme      = sharedPreferences.getString("theme", "DARK");

        if(theme.equals("LIGHT"))
        {
            // setTheme must run before setContentView below, because the layout takes its styling
            // when it is inflated. Called later, the theme would not reach the views.
            this.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorTextTint= ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            colorDDTint  = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
        }
        else
        {
            this.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorTextTint= ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            colorDDTint  = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
        }

        // DrawableCompat.wrap returns drawables that accept setTint on every supported API level.
        // Only the wrapped, tinted copies are installed as the up arrow and the dropdown arrow.
        Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        Drawable ddArrow  = ContextCompat.getDrawable(this, R.drawable.ic_dropdown_arrow_white);

        assert backIcon != null;
        Drawable wrappedHome = DrawableCompat.wrap(backIcon);

        assert ddArrow != null;
        Drawable wrappedDD= DrawableCompat.wrap(ddArrow);

        DrawableCompat.setTint(wrappedHome,colorImgTint);
        DrawableCompat.setTint(wrappedDD,colorDDTint);

        setContentView(R.layout.activity_register_otp);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.otp_toolbar);
        setSupportActionBar(myToolbar);

        // The action bar cannot be null here because setSupportActionBar was just called. The
        // tinted back arrow replaces the default up indicator.
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(wrappedHome);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolBarTitle   = (TextView) myToolbar.findViewById(R.id.toolbar_title);

        // A null action throws here, so this screen must be launched with an action. Only
        // pairnewcustomer gets the register title. from_startup, pair_existing and any other
        // action get the pairing title.
        if(Objects.requireNonNull(getIntent().getAction()).equals("za.co.talderex.pairnewcustomer"))
        {
            toolBarTitle.setText("Register - OTP");
            getSupportActionBar().setTitle("Register - OTP");
        }
        else
        {
            toolBarTitle.setText("Pair device - OTP");
            getSupportActionBar().setTitle("Pair device - OTP");
        }

        statusMessage     = (TextView) findViewById(R.id.otpRequestStatus);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(thisActivity.getApplicationContext());

        // The status line starts hidden. Later steps make it visible only to show an error, a
        // limit message or "Invalid OTP".
        statusMessage.setText("");
        statusMessage.setVisibility(View.GONE);

        ImageView dd_arrow = (ImageView) findViewById(R.id.resendOTPTo_dd_arrow);
        dd_arrow.setImageDrawable(wrappedDD);

        resendTo         = (Spinner) findViewById(R.id.resendOTPTo);
        otpSentTo        = (TextView) findViewById(R.id.otpSentTo);
        textMask         = this.getResources().getString(R.string.mask);
        otp_Text         = (TextView) findViewById(R.id.otpInput);
        loadingIndicator = (RelativeLayout) findViewById(R.id.loadingPanelonotp);
        sendMoneyMessage = (WebView) findViewById(R.id.moneyMessage);
        inviteMessage    = (WebView) findViewById(R.id.invitationMessage);
        mainLayout       = (ConstraintLayout)findViewById(R.id.otp_inputs);
        // The set is cloned from the layout's current constraints, so applying it changes only the
        // two connections made in the registration branch.
        ConstraintSet set= new ConstraintSet();
        set.clone(mainLayout);

        if(getIntent() != null)
        {
            // These values come from the intent extras into fields used by PairExisting and
            // RequestOTP. A missing extra leaves its field null until the submit handler reads it
            // again.
            appId     = getIntent().getStringExtra("appId");
            cellNumber  = getIntent().getStringExtra("cellNumber");

            idd         = getIntent().getStringExtra("idd");
            idNumber = getIntent().getStringExtra("idNumber");
            preferredName = getIntent().getStringExtra("preferredName");
            secret = getIntent().getStringExtra(secret);
            String encrypted;

            switch (Objects.requireNonNull(getIntent().getAction()))
            {
                case "za.co.talderex.from_startup":
                case "za.co.talderex.pairnewcustomer":
                    // In the registration flows the resend spinner rows are hidden, so the request
                    // link and the status text are attached directly below otpSentTo.
                    // ConstraintSet.connect takes the margin of 15 in pixels.
                    set.connect(R.id.btnRequestOTP,ConstraintSet.TOP,R.id.otpSentTo,ConstraintSet.BOTTOM,15);
                    set.connect(R.id.otpRequestStatus,ConstraintSet.TOP,R.id.otpSentTo,ConstraintSet.BOTTOM,15);
                    set.applyTo(mainLayout);

                    SendOtpResponse response;

                    findViewById(R.id.resendto_label).setVisibility(View.GONE);
                    findViewById(R.id.resentTo_layout).setVisibility(View.GONE);
                    findViewById(R.id.pairoptions_text).setVisibility(View.GONE);

                    thisActivity.findViewById(R.id.btnRequestOTP).setVisibility(View.VISIBLE);

                    // API 33 added the typed getSerializableExtra. Older devices use the
                    // deprecated untyped call and cast the result.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    {
                        response = getIntent().getSerializableExtra("response", SendOtpResponse.class);
                    }
                    else
                    {
                        response = (SendOtpResponse) getIntent().getSerializableExtra("response");
                    }
                    assert response != null;
                    // The child-invite flag is read before the error code is checked, so it is set
                    // even when the response is not a success.
                    childRegistration = response.isChildInvite();

                    assert response != null;
                    // Both a success and a MAX_OTP response go on to show the destination and the
                    // messages. MAX_OTP also shows its message in the status line below. Any other
                    // code leaves the destination text empty and no message view shown.
                    if(response.getErrorCode() == ErrorCode.SUCCESS.getCode() || response.getErrorCode() == ErrorCode.MAX_OTP.getCode())
                    {
                        String dest;

                        // The backend key stays in the cert field for RegisterActivity. This path
                        // does not write it to preferences; RequestOTP's success path does.
                        cert = response.getBackendKey();
                        Log.e("Confirm OTP 190", "CERT: "+cert);

                        if(response.getOtpDestination() != null)
                        {
                            dest = response.getOtpDestination();
                            // The destination is normalised for display. "1,27710000000" keeps the
                            // part after the first comma, then "27710000000" becomes "0710000000",
                            // and because that is all digits, spaces are inserted at 3 and then 7,
                            // giving "071 000 0000". Text that is not digits only, such as an
                            // email, gets no spacing.
                            if(dest.contains(","))
                            {
                                dest = dest.split(",")[1];
                            }

                            if(dest.startsWith("27"))
                            {
                                dest = String.format("0%s",dest.substring(2));
                            }
                            StringBuilder mask = new StringBuilder(dest);

                            if(TextUtils.isDigitsOnly(dest))
                            {
                                mask.insert(3,  " ").insert(7,  " ");
                            }
                            otpSentTo.setText(String.format("was sent to %s", mask));

                        }
                        else
                        {
                            if(response.getErrorCode() == ErrorCode.MAX_OTP.ordinal())
                            {
                                otpSentTo.setText("OTP not sent!");
                                otpSentTo.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.holo_red_dark));
                            }
                        }
                        thisActivity.getSupportActionBar().setTitle("Pair Device - OTP");

                        if(response.getErrorCode() == ErrorCode.MAX_OTP.getCode())
                        {
                            statusMessage.setText(response.getErrorCodeMessage());
                            statusMessage.setVisibility(View.VISIBLE);
                        }

                        // When both messages exist they share one page. Cutting the invitation's
                        // "</ol>" and the money message's "<ol>" joins two lists into one:
                        // "<ol><li>A</li></ol>" plus "<ol><li>B</li></ol>" renders as
                        // "<ol><li>A</li><li>B</li></ol>".
                        if(response.getInvitationMessage() != null && response.getMoneyMessage() != null)
                        {
                            inviteMessage.setVisibility(View.VISIBLE);
                            sendMoneyMessage.setVisibility(View.GONE);
                            inviteMessage.getSettings();
                            inviteMessage.setBackgroundColor(Color.TRANSPARENT);
                            String data = "<html><head><style type=\"text/css\">@font-face {font-family: Roboto-Regular;src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")}body {font-family: Roboto-Regular;font-size: medium;text-align: left; color: #e69442; background-color: transparent;}</style></head><body>"+response.getInvitationMessage().replace("</ol>","")+response.getMoneyMessage().replace("<ol>","") + "</body></html>";
                            inviteMessage.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                            // The sendmoney preference is only ever written as true in this class,
                            // once a money message has been shown. Only the preference clear() in
                            // the partial-registration No path removes it.
                            sharedPreferences.edit().putBoolean("sendmoney", true).apply();
                        }
                        else
                        {
                            // A child invite with a non-empty invitation shows that invitation and
                            // leaves the money view's visibility as it is. The non-child branch
                            // below also hides the money view.
                            if( response.getInvitationMessage() != null && !response.getInvitationMessage().isEmpty() && response.isChildInvite())
                            {
                                inviteMessage.setVisibility(View.VISIBLE);
                                inviteMessage.getSettings();
                                inviteMessage.setBackgroundColor(Color.TRANSPARENT);
                                String data = "<html><head><style type=\"text/css\">@font-face {font-family: Roboto-Regular;src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")}body {font-family: Roboto-Regular;font-size: medium;text-align: left; color: #e69442; background-color: transparent;}</style></head><body>"+response.getInvitationMessage() + "</body></html>";
                                inviteMessage.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                            }
                            else if(response.getInvitationMessage() != null && !response.getInvitationMessage().isEmpty())
                            {
                                sendMoneyMessage.setVisibility(View.GONE);
                                inviteMessage.setVisibility(View.VISIBLE);
                                inviteMessage.getSettings();
                                inviteMessage.setBackgroundColor(Color.TRANSPARENT);
                                String data = "<html><head><style type=\"text/css\">@font-face {font-family: Roboto-Regular;src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")}body {font-family: Roboto-Regular;font-size: medium;text-align: left; color: #e69442; background-color: transparent;}</style></head><body>"+response.getInvitationMessage() + "</body></html>";
                                inviteMessage.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                            }
                            else
                            {
                                String data;
                                // With no usable invitation, a money message is cut down to plain
                                // text and rebuilt through a string resource. With neither
                                // message, both views are hidden.
                                if(response.getMoneyMessage()!= null)
                                {
                                    inviteMessage.setVisibility(View.GONE);
                                    sendMoneyMessage.setVisibility(View.VISIBLE);
                                    sendMoneyMessage.getSettings();
                                    sendMoneyMessage.setBackgroundColor(Color.TRANSPARENT);
                                    // Removing the list tags and turning each closing item tag
                                    // into a space flattens "<ol><li>A</li></ol>" to "A ", so the
                                    // regex can scan a single line of text.
                                    String tmpMessage = response.getMoneyMessage().replace("<ol>","")
                                            .replace("</ol>","")
                                            .replace("<li>","")
                                            .replace("</li>"," ");

                                    // Group 1 takes the text before "sent" and group 2 the amount
                                    // after the last "R". For "Your friend sent you R150.00 "
                                    // group 1 is "Your friend " and group 2 is "150.00". The dot
                                    // is not escaped, so "R150,00" also matches.
                                    String pattern    = "(.+)sent.+R(\\d+.\\d{2})";
                                    Pattern r         = Pattern.compile(pattern);

                                    Matcher m         = r.matcher(tmpMessage);
                                    if(m.find() && m.groupCount() == 2)
                                    {
                                        String firstTrans = m.group(1);
                                        String amount     = m.group(2);

                                        // The resource is formatted with four arguments, the first
                                        // and last empty, the sender text and the amount. If the
                                        // pattern does not match, the page body stays empty.
                                        data = String.format(getResources().getString(R.string.pairvalidate_moneymessage),"",firstTrans,amount,"");
                                    }
                                    else
                                    {
                                        data = "";
                                    }
                                    // This page uses a small font, while the other message pages
                                    // in this class use medium.
                                    data = "<html><head><style type=\"text/css\">@font-face {font-family: Roboto-Regular;src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")}body {font-family: Roboto-Regular;font-size: small;text-align: left; color: #e69442; background-color: transparent;}</style></head><body>"+data + "</body></html>";
                                    sendMoneyMessage.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                                    sharedPreferences.edit().putBoolean("sendmoney", true).apply();
                                }
                                else
                                {
                                    sendMoneyMessage.setVisibility(View.GONE);
                                    inviteMessage.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    break;
                // Pairing starts at once. The app PIN and the card PIN are RSA-encrypted with the
                // "cert" extra before going to PairExisting, and the loading panel shown here
                // stays up until that task's onPostExecute hides it.
                case "za.co.talderex.pair_existing":

                    loadingIndicator.setVisibility(View.VISIBLE);
                    thisActivity.findViewById(R.id.btnRequestOTP).setVisibility(View.VISIBLE);
                    thisActivity.findViewById(R.id.pairoptions_text).setVisibility(View.VISIBLE);

                    String url = getIntent().getStringExtra("url");
                    encrypted  = CertKeyPairGenerator.encryptRSAData(getIntent().getStringExtra("appPin"), getIntent().getStringExtra("cert"));
                    String b64Data = getIntent().getStringExtra("b64Encrypted");
                    String  cardPin = CertKeyPairGenerator.encryptRSAData(getIntent().getStringExtra("cardPin"), getIntent().getStringExtra("cert"));

                    // The order is fixed. PairExisting reads index 1 as the cell number, 2 as idd,
                    // 3 as the ID number, 4 as the encrypted app PIN, 5 as the encrypted card PIN,
                    // 6 as the app id and 7 as the base64 app key.
                    Object[] data =
                            {
                                    url,
                                    cellNumber,
                                    idd,
                                    idNumber,
                                    encrypted,
                                    cardPin,
                                    appId,
                                    b64Data
                            };

                    PairExisting pairExisting = new PairExisting(context);
                    pairExisting.execute(data);
                    break;
                // Any other non-null action sets nothing up and leaves the layout as inflated.
                default:
                    break;
            }
        }


        // The confirm button is part of the toolbar layout. The text watcher below enables it only
        // while the OTP field holds exactly five characters.
        otpConfirm = (Button) myToolbar.findViewById(R.id.submit_btn);
        otpConfirm.setEnabled(false);
        otpConfirm.setOnClickListener(view -> {

            // Any non-empty text is submitted. The click can also come from the keyboard's Done
            // action, whatever the length of the text.
            if(otp_Text.getText().length() > 0)
            {
                loadingIndicator = (RelativeLayout) findViewById(R.id.loadingPanelonotp);
                loadingIndicator.setVisibility(View.VISIBLE);

                statusMessage.setText("");
                statusMessage.setVisibility(View.GONE);

                // The identity values are read from the intent again on every submit. A missing
                // extra becomes an empty string, so the task's toString calls on the array get a
                // value. cell always receives the same value as cellNumber.
                if(getIntent().hasExtra("cellNumber"))
                {
                    cellNumber = getIntent().getStringExtra("cellNumber");
                    cell = cellNumber;
                }
                else
                {
                    cellNumber = "";
                    cell = "";
                }

                if(getIntent().hasExtra("idd"))
                {
                    idd = getIntent().getStringExtra("idd");
                }
                else
                {
                    idd = "";
                }

                if(getIntent().hasExtra("idNumber"))
                {
                    idNumber  = getIntent().getStringExtra("idNumber");
                }
                else
                {
                    idNumber = "";
                }

                if(getIntent().hasExtra("preferredName"))
                {
                    preferredName = getIntent().getStringExtra("preferredName");
                }
                else
                {
                    preferredName = "";
                }

                String url;
                // The base URL comes from the MAIN_URL preference, compared in lower case. The
                // first marker found, checked in the order written, swaps in the matching service
                // URL resource. A value matching none of them is used as is.
                String backendURLValue = sharedPreferences.getString("MAIN_URL", this.getResources().getString(R.string.service_baseURL));
                assert backendURLValue != null;
                if(backendURLValue.toLowerCase().contains("dev02."))
                {
                    url = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                }
                else if(backendURLValue.toLowerCase().contains("api-qa."))
                {
                    url = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                }
                else if(backendURLValue.toLowerCase().contains("api."))
                {
                    url = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                }
                else if(backendURLValue.toLowerCase().contains("int01."))
                {
                    url = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                }
                else
                {
                    url = backendURLValue;
                }

                // The validate path is chosen by action: the registration flows share one path and
                // pairing uses another. An action outside these three appends nothing.
                if(getIntent().getAction().equals("za.co.talderex.pairnewcustomer") || getIntent().getAction().equals("za.co.talderex.from_startup"))
                {
                    url += this.getResources().getString(R.string.fstOTPOnPhoenixValidate);
                }
                else if(getIntent().getAction().equals("za.co.talderex.pair_existing"))
                {
                    url += this.getResources().getString(R.string.pairOTPOnPhoenixValidate);
                }

                // The order must match ValidateOTP.startInBackground: URL, cell number, cell,
                // action, OTP text, idd, ID number, preferred name.
                Object[] data =
                        {
                                url,
                                cellNumber,
                                cell,
                                getIntent().getAction(),
                                otp_Text.getText().toString(),
                                idd,
                                idNumber,
                                preferredName
                        };

                Log.w(TAG, String.format("URL: %s", url));
                Log.w(TAG, String.format("CELL: %s", cellNumber));
                Log.w(TAG, String.format("Action : %s", getIntent().getAction()));
                Log.w(TAG, String.format("IDD    : %s", idd));
                Log.w(TAG, String.format("IDNumb : %s", idNumber));
                Log.w(TAG, String.format("PrefNa : %s", preferredName));

                // The first six ID characters are parsed as yyMMdd. years is the current calendar
                // year minus the birth year, read through Calendar fields 1 (YEAR) and 2 (MONTH),
                // so month and day do not change it.
                String dob = idNumber.substring(0, 6);
                SimpleDateFormat formatter;
                int months,months_inbetween,years = 0;
                formatter = new SimpleDateFormat("yyMMdd");
                Date date;
                Log.d(TAG, "Date of birth: " + dob);
                try {
                    date = formatter.parse(dob);

                    Calendar calendarDob = Calendar.getInstance();
                    calendarDob.setTimeInMillis(date.getTime());

                    long now = System.currentTimeMillis();
                    Calendar calendarNow = Calendar.getInstance();
                    calendarNow.setTimeInMillis(now);

                    years = calendarNow.get(1) - calendarDob.get(1);
                    months = calendarNow.get(2);
                    months_inbetween = calendarDob.get(2);
                } catch (ParseException e) {
                    // A parse failure hides the loading panel and leaves years at 0. The
                    // submission below still goes ahead.
                    e.printStackTrace();
                    loadingIndicator = (RelativeLayout) findViewById(R.id.loadingPanelonotp);
                    loadingIndicator.setVisibility(View.GONE);
                }

                Log.e(TAG, "AGE: " + years);
                // The keyboard is closed before the request starts, so the loading panel and the
                // status line are not covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                assert imm != null;
                imm.hideSoftInputFromWindow(otpConfirm.getWindowToken(), 0);

                ValidateOTP validateOTP = new ValidateOTP(thisActivity);
                validateOTP.execute(data);
            }
            else
            {
                // Empty input shows the error locally and sends no request.
                statusMessage.setText("Invalid OTP");
                statusMessage.setVisibility(View.VISIBLE);
                loadingIndicator = (RelativeLayout) findViewById(R.id.loadingPanelonotp);
                loadingIndicator.setVisibility(View.GONE);
            }
        });

        // Done on the keyboard goes through the same submit path as the button. Returning false
        // lets the IME carry on with its default handling.
        otp_Text.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                otpConfirm.performClick();
            }
            return false;
        });

        otp_Text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reaching exactly five characters hides the keyboard, enables the button and
                // submits at once. Any other length, such as four while deleting or six after a
                // paste, disables the button again.
                if(s.length() == 5)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    assert imm != null;
                    imm.hideSoftInputFromWindow(otpConfirm.getWindowToken(), 0);
                    otpConfirm.setEnabled(true);

                    otpConfirm.performClick();
                }
                else
                {
                    otpConfirm.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The request link is underlined by adding the underline flag to the paint flags it
        // already has.
        final TextView resendOTP = (TextView) findViewById(R.id.btnRequestOTP);
        resendOTP.setPaintFlags(resendOTP.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
        resendOTP.setOnClickListener(view -> {

            Log.i(TAG,"CLICKED");

            String url,dest="";

            statusMessage.setText("");
            statusMessage.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.invalidate();

            // The base URL is chosen with the same marker rules as for OTP submission.
            String backendURLValue = sharedPreferences.getString("MAIN_URL", this.getResources().getString(R.string.service_baseURL));
            assert backendURLValue != null;
            if(backendURLValue.toLowerCase().contains("dev02."))
            {
                url = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
            }
            else if(backendURLValue.toLowerCase().contains("api-qa."))
            {
                url = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
            }
            else if(backendURLValue.toLowerCase().contains("api."))
            {
                url = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
            }
            else if(backendURLValue.toLowerCase().contains("int01."))
            {
                url = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
            }
            else
            {
                url = backendURLValue;
            }

            // When pairing, the destination is the raw recoveryOptions entry at the spinner
            // position. The two lists were filtered alike, so the positions agree. In the
            // registration flows it is the cell number extra.
            if(getIntent().getAction().equals("za.co.talderex.pair_existing"))
            {
                // Nothing is picked until the pairing has answered with its options.
                if(resendTo.getSelectedItemPosition() != Spinner.INVALID_POSITION)
                {
                    dest= recoveryOptions.get(resendTo.getSelectedItemPosition());
                }
                url += this.getResources().getString(R.string.pairOTPOnPhoenixResend);
            }
            else if(getIntent().getAction().equals("za.co.talderex.pairnewcustomer") || getIntent().getAction().equals("za.co.talderex.from_startup"))
            {
                url += this.getResources().getString(R.string.fstOTPOnPhoenixRequest);
                dest= getIntent().getStringExtra("cellNumber");
            }

            // A request goes out only when both a URL and a destination are present. Otherwise the
            // loading panel is just hidden again.
            if(!url.isEmpty() && !dest.isEmpty())
            {
                Log.i(TAG,"URL     : " + url);
                Log.i(TAG,"CellNo  : " + getIntent().getStringExtra("cellNumber"));
                Log.i(TAG,"Dest    : " + dest);
                Log.i(TAG,"FromConf: " + getIntent().getAction());
                Log.i(TAG,"IDD     : " + idd);
                Log.i(TAG,"IDNo    : " + idNumber);
                Log.i(TAG,"AppId   : " + appId);

                // The order must match RequestOTP.startInBackground, indices 0 to 7. That task
                // does not read index 6, because it works out the app id itself.
                Object[] data =
                        {
                                url,
                                getIntent().getStringExtra("cellNumber"),
                                getIntent().getAction(),
                                getIntent().getStringExtra("idd"),
                                dest,
                                getIntent().getStringExtra("idNumber"),
                                appId,
                                preferredName
                        };

                RequestOTP requestOTP = new RequestOTP(thisActivity);
                requestOTP.execute(data);
            }
            else
            {
                loadingIndicator.setVisibility(View.GONE);
            }
        });

        // Returning false leaves the touch to normal view handling, so the click listener above
        // still fires.
        resendOTP.setOnTouchListener((view, motionEvent) -> false);
    }

    @Override
    protected void onResume() {

        super.onResume();

        Task<Void> task = SmsRetriever.getClient(thisActivity).startSmsRetriever();

        task.addOnSuccessListener(aVoid -> {
            Log.i(TAG , "Do the success bit here...");
        });

        task.addOnFailureListener(e -> {
            Log.i(TAG , "Do the failed but here..." + e.getLocalizedMessage());
        });
    }

    /**
     * Validate the string is a valid email address
     * @param target The string to be check as an Email address
     * @return Returns true or false if the string is a valid eMail address
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Sends or resends an OTP. startInBackground builds the request for the current action and
     * returns the raw response as a StringBuilder. onPostExecute, on the main thread, parses it as
     * a SendOtpResponse and updates the screen.
     */
    private class RequestOTP extends BackgroundTask {

        /**
         * These fields are filled from the parameter array in startInBackground and read again in
         * onPostExecute, so the task instance carries the request details across threads.
         */
        private String dest,startupOpt,cellNumber, idNumber, idd, appId, urlStr,prefName,appKey;

        RequestOTP(Context c) {
            super(c);
        }

        @Override
        protected Object startInBackground(Object... params) {

            // A self-signed key pair is generated under the alias "bzero" before its public key is
            // read, and the encoded key is sent as the app key. java.util.Base64 only exists from
            // API 26, so older devices use android.util.Base64 with NO_WRAP to get the same
            // single-line text.
            CertKeyPairGenerator.generateSelfSigned("bzero");
            // The app id is the first app signature hash, not the value passed in the parameter
            // array.
            appId = new AppHashCalculator(thisActivity).getAppSignatures().get(0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appKey = Base64.getEncoder().encodeToString(CertKeyPairGenerator.getPublicKey("bzero").getEncoded());
            } else {
                appKey = android.util.Base64.encodeToString(CertKeyPairGenerator.getPublicKey("bzero").getEncoded(), android.util.Base64.NO_WRAP);
            }

            urlStr = params[0].toString();
            cellNumber  = params[1].toString();
            startupOpt  = params[2].toString();
            idd         = params[3].toString();
            dest        = params[4].toString();
            idNumber = params[5].toString();
            prefName = params[7].toString();


            Log.v(TAG, "URL         : "+params[0].toString());
            Log.v(TAG, "CellNo      : "+params[1].toString());
            Log.v(TAG, "Cell        : "+params[1].toString());
            Log.v(TAG, "StartOpt    : "+params[2].toString());
            Log.v(TAG, "IDD         : "+params[3].toString());
            Log.v(TAG, "Dest        : "+params[4].toString());
            Log.v(TAG, "ID Number   : "+params[5].toString());
            Log.v(TAG, "App id      : "+appId);
            Log.v(TAG, "PrefName    : "+params[7].toString());
            Log.v(TAG, "App key     : "+appKey);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StringBuilder newData     = new StringBuilder();

            Gson gson    = GsonHelper.customGson;

            try
            {
                String request = "";

                // Pairing sends a RecoveryOTPRequest naming the chosen destination, with no app
                // key. Registration sends a SendOtpRequest that carries the app key. For any other
                // action request stays empty, and the empty string is still compressed and posted.
                if(startupOpt.equals("za.co.talderex.pair_existing"))
                {
                    RecoveryOTPRequest requestOTP = new RecoveryOTPRequest();
                    requestOTP.setRecoveryDestination(dest);
                    requestOTP.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(this.cellNumber,idd,context));

                    requestOTP.setAppId(appId);
                    requestOTP.setIdNumber(idNumber);
                    requestOTP.setPreferredName(prefName);

                    request   = gson.toJson(requestOTP, RecoveryOTPRequest.class);
                }
                else if(startupOpt.equals("za.co.talderex.pairnewcustomer") || startupOpt.equals("za.co.talderex.from_startup"))
                {
                    SendOtpRequest requestOTP = new SendOtpRequest();
                    requestOTP.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(this.cellNumber,idd, thisActivity));

                    requestOTP.setAppId(appId);
                    requestOTP.setAppKey(appKey);
                    requestOTP.setPreferredName(prefName);
                    requestOTP.setIdNumber(idNumber);

                    request   = gson.toJson(requestOTP);
                }

                // The body is compressed in memory first, so Content-Length can carry the
                // compressed size. gzip.close() must come before toByteArray, or the gzip trailer
                // would be missing from the bytes sent.
                GZIPOutputStream gzip = new GZIPOutputStream(out);
                gzip.write(request.trim().getBytes(StandardCharsets.UTF_8));
                gzip.close();

                Log.d(TAG, String.format("Connecting to %s", urlStr));
                Log.w(TAG, request);

                URL url = new URL(urlStr);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                urlConnection.setRequestProperty("X-Environment", "android");
                urlConnection.setRequestProperty("Content-Encoding", "gzip");

                // The verifier passes each check to the platform default and returns its answer.
                // The default is called twice: once for the log line and once for the result.
                HostnameVerifier hnv = (hostname, session) -> {
                    HostnameVerifier defaultHnv = HttpsURLConnection.getDefaultHostnameVerifier();

                    Log.w("HNV", "HostNameVerifier! " + defaultHnv.verify(hostname, session));

                    return defaultHnv.verify(hostname, session);
                };
                urlConnection.setHostnameVerifier(hnv);

                int dataOut = out.toByteArray().length;

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(dataOut));
                // Connect and read each time out after 15 seconds. A timeout lands in the catch
                // below.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.connect();

                DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());

                dos.write(out.toByteArray());
                dos.flush();

                // Only HTTP 200 reads the body. A gzip Content-Encoding is read through a
                // GZIPInputStream and anything else is read directly. Either way the text is
                // copied one char at a time into newData.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    Reader streamReader;

                    if ("gzip".equals(urlConnection.getContentEncoding()))
                    {
                        streamReader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));

                        System.out.println("Reading gzip data.....");

                    }
                    else
                    {
                        System.out.println("Reading not zipped data...");

                        streamReader = new InputStreamReader(urlConnection.getInputStream());
                    }

                    int i;

                    while ((i = streamReader.read()) != -1)
                    {
                        newData.append((char) i);
                    }
                    streamReader.close();
                }
                else
                {
                    // Any other status becomes a SendOtpResponse JSON with NETWORK_ERROR and a
                    // message such as "[500] Internal Server Error", so onPostExecute always
                    // parses the same type.
                    SendOtpResponse       errorResponse = new SendOtpResponse();

                    errorResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    errorResponse.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                    newData = new StringBuilder(gson.toJson(errorResponse));
                }

                urlConnection.disconnect();
            }
            catch (Exception e)
            {
                e.printStackTrace();

                // Any exception becomes the same error shape, with a fixed number and the
                // exception message. Timeouts, unreachable hosts and stream errors all end up
                // here.
                SendOtpResponse       errorResponse = new SendOtpResponse();

                errorResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                errorResponse.setErrorCodeMessage(String.format("[%s] %s", 643, e.getLocalizedMessage()));
                newData = new StringBuilder(gson.toJson(errorResponse));
            }

            return newData;
        }

        @Override
        protected void onPostExecute(Object response)
        {
            Gson gson    = GsonHelper.customGson;

            Log.w(TAG, response.toString());

            ConstraintSet set;

            // In the registration flows a success saves the backend key as the "cert" preference
            // and redraws the message views. MAX_OTP shows its message, phone-in-use opens a
            // dialog, and anything else is shown in a toast with its code.
            if(startupOpt.equals("za.co.talderex.pairnewcustomer") || startupOpt.equals("za.co.talderex.from_startup"))
            {
                SendOtpResponse resultCode = gson.fromJson(response.toString(), SendOtpResponse.class);

                if(resultCode.getErrorCode() == ErrorCode.SUCCESS.ordinal())
                {
                    sharedPreferences.edit().putString("cert", resultCode.getBackendKey()).apply();

                    childRegistration = resultCode.isChildInvite();

                    // The message layout matches onCreate, except that in the money-only case the
                    // money HTML is shown as received instead of being reformatted.
                    if(resultCode.getInvitationMessage() != null && resultCode.getMoneyMessage() != null)
                    {
                        inviteMessage.setVisibility(View.VISIBLE);
                        sendMoneyMessage.setVisibility(View.GONE);
                        inviteMessage.getSettings();
                        inviteMessage.setBackgroundColor(Color.TRANSPARENT);
                        String data = "<html><head><style type=\"text/css\">@font-face {font-family: Roboto-Regular;src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")}body {font-family: Roboto-Regular;font-size: medium;text-align: left; color: #e69442; background-color: transparent;}</style></head><body>"+resultCode.getInvitationMessage().replace("</ol>","")+resultCode.getMoneyMessage().replace("<ol>","") + "</body></html>";
                        inviteMessage.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                        sharedPreferences.edit().putBoolean("sendmoney", true).apply();
                    }
                    else
                    {
                        if( resultCode.getInvitationMessage() != null && !resultCode.getInvitationMessage().isEmpty() && resultCode.isChildInvite())
                        {
                            inviteMessage.setVisibility(View.VISIBLE);
                            inviteMessage.getSettings();
                            inviteMessage.setBackgroundColor(Color.TRANSPARENT);
                            String data = "<html><head><style type=\"text/css\">@font-face {font-family: Roboto-Regular;src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")}body {font-family: Roboto-Regular;font-size: medium;text-align: left; color: #e69442; background-color: transparent;}</style></head><body>"+resultCode.getInvitationMessage() + "</body></html>";
                            inviteMessage.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                        }
                        else if(resultCode.getInvitationMessage() != null && !resultCode.getInvitationMessage().isEmpty())
                        {
                            sendMoneyMessage.setVisibility(View.GONE);
                            inviteMessage.setVisibility(View.VISIBLE);
                            inviteMessage.getSettings();
                            inviteMessage.setBackgroundColor(Color.TRANSPARENT);
                            String data = "<html><head><style type=\"text/css\">@font-face {font-family: Roboto-Regular;src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")}body {font-family: Roboto-Regular;font-size: medium;text-align: left; color: #e69442; background-color: transparent;}</style></head><body>"+resultCode.getInvitationMessage() + "</body></html>";
                            inviteMessage.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                        }
                        else
                        {
                            if(resultCode.getMoneyMessage()!= null)
                            {
                                inviteMessage.setVisibility(View.GONE);
                                sendMoneyMessage.setVisibility(View.VISIBLE);
                                sendMoneyMessage.getSettings();
                                sendMoneyMessage.setBackgroundColor(Color.TRANSPARENT);
                                String data = "<html><head><style type=\"text/css\">@font-face {font-family: Roboto-Regular;src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")}body {font-family: Roboto-Regular;font-size: medium;text-align: left; color: #e69442; background-color: transparent;}</style></head><body>"+resultCode.getMoneyMessage() + "</body></html>";
                                sendMoneyMessage.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                                sharedPreferences.edit().putBoolean("sendmoney", true).apply();
                            }
                            else
                            {
                                sendMoneyMessage.setVisibility(View.GONE);
                                inviteMessage.setVisibility(View.GONE);
                            }
                        }
                    }

                    statusMessage.setText("");
                    statusMessage.setVisibility(View.GONE);
                }
                else if(resultCode.getErrorCode() == ErrorCode.MAX_OTP.ordinal())
                {
                    statusMessage.setText(resultCode.getErrorCodeMessage());
                    statusMessage.setVisibility(View.VISIBLE);
                }
                else if(resultCode.getErrorCode() == ErrorCode.PHONE_ALREADY_INUSE.ordinal() )
                {
                    // The dialog cannot be cancelled. Yes opens PairDevice with this task's
                    // identity values and the user id from the response. No reuses the same
                    // builder to show a second message with only OK, which returns to
                    // StartupActivity and finishes this screen.
                    AlertDialog.Builder builder;

                    builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);

                    builder.setCancelable(false)
                            .setMessage(context.getResources().getString(R.string.REQUEST_NOINUSE_NEW))
                            .setTitle("Number in use")
                            .setPositiveButton("Yes",(dialog, id) -> {

                                dialog.dismiss();
                                Intent i = new Intent(thisActivity, PairDevice.class);

                                i.putExtra("cellNumber",this.cellNumber);
                                i.putExtra("idd",this.idd);
                                i.putExtra("idNumber",this.idNumber);
                                i.putExtra("appId",this.appId);
                                i.putExtra("userId",resultCode.getUserId());
                                thisActivity.startActivity(i);
                            }).setNegativeButton("No",(dialog, id) -> {

                        dialog.dismiss();
                        // Blank labels with null listeners replace the first dialog's Yes and No,
                        // so only the neutral OK carries a label and an action.
                        builder.setMessage(context.getResources().getString(R.string.REQUEST_CANNOT_REGISTER_AGAIN))
                                .setPositiveButton("",null)
                                .setNegativeButton("",null)
                                .setNeutralButton("OK",(dialogInterface, i) ->
                                {
                                    dialogInterface.dismiss();

                                    Intent intent = new Intent(thisActivity, StartupActivity.class);
                                    thisActivity.startActivity(intent);
                                    thisActivity.finish();
                                });
                        AlertDialog connectionDialog = builder.create();
                        connectionDialog.show();

                    });

                    // Any exception from creating or showing the dialog is printed and not passed
                    // on.
                    try
                    {
                        AlertDialog connectionDialog = builder.create();
                        connectionDialog.show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Log.i("ASYNCRESULT", resultCode.getErrorCodeMessage() + ": "+resultCode.getErrorCode());

                    Toast.makeText(context,resultCode.getErrorCodeMessage() + " (" + resultCode.getErrorCode() + ")",Toast.LENGTH_LONG).show();
                }

                // After every registration response, whatever its code, the link and status line
                // are attached under otpSentTo again and the spinner rows hidden, as in onCreate.
                set = new ConstraintSet();
                set.clone(mainLayout);
                set.connect(R.id.btnRequestOTP,ConstraintSet.TOP,R.id.otpSentTo,ConstraintSet.BOTTOM,15);
                set.connect(R.id.otpRequestStatus,ConstraintSet.TOP,R.id.otpSentTo,ConstraintSet.BOTTOM,15);
                set.applyTo(mainLayout);

                findViewById(R.id.resendto_label).setVisibility(View.GONE);
                findViewById(R.id.resentTo_layout).setVisibility(View.GONE);
                findViewById(R.id.pairoptions_text).setVisibility(View.GONE);

                thisActivity.findViewById(R.id.btnRequestOTP).setVisibility(View.VISIBLE);

            }
            else
            {
                // Pairing flow. On success the destination comes from the response, or, if none is
                // returned and the spinner is visible, from the spinner's selected display item.
                SendOtpResponse resultCode = gson.fromJson(response.toString(), SendOtpResponse.class);

                if(resultCode.getErrorCode() == ErrorCode.SUCCESS.getCode())
                {
                    String dest = "";

                    if (resultCode.getOtpDestination() != null)
                    {
                        dest = resultCode.getOtpDestination();
                    }
                    else
                    {
                        if( resendTo.getVisibility() == View.VISIBLE)
                        {
                            dest = resendTo.getSelectedItem().toString();
                        }
                    }

                    // The same comma and "27" normalisation applies, without digit spacing. A
                    // digits-only result is labelled as a cell number, for example "OTP was sent
                    // to Cell 0710000000".
                    if(dest.contains(","))
                    {
                        dest = dest.split(",")[1];
                    }
                    if(dest.startsWith("27"))
                    {
                        dest = String.format("0%s",dest.substring(2));
                    }
                    StringBuilder mask = new StringBuilder(dest);

                    if(TextUtils.isDigitsOnly(dest))
                    {
                        otpSentTo.setText(String.format("OTP was sent to Cell %s", mask));
                        otpSentTo.setTextColor(colorTextTint);
                    }
                    else
                    {
                        otpSentTo.setText(String.format("OTP was sent to %s", mask));
                        otpSentTo.setTextColor(colorTextTint);
                    }

                    thisActivity.getSupportActionBar().setTitle("Pair Device - OTP");

                    // For pairing, the request link and the options text stay visible so another
                    // destination can be picked and requested.
                    if(startupOpt.equals("za.co.talderex.pair_existing"))
                    {
                        thisActivity.findViewById(R.id.btnRequestOTP).setVisibility(View.VISIBLE);
                        thisActivity.findViewById(R.id.pairoptions_text).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        set= new ConstraintSet();
                        set.clone(mainLayout);
                        set.connect(R.id.btnRequestOTP,ConstraintSet.TOP,R.id.otpSentTo,ConstraintSet.BOTTOM,15);
                        set.connect(R.id.otpRequestStatus,ConstraintSet.TOP,R.id.otpSentTo,ConstraintSet.BOTTOM,15);
                        set.applyTo(mainLayout);

                        findViewById(R.id.resendto_label).setVisibility(View.GONE);
                        findViewById(R.id.resentTo_layout).setVisibility(View.GONE);
                        findViewById(R.id.pairoptions_text).setVisibility(View.GONE);

                        thisActivity.findViewById(R.id.btnRequestOTP).setVisibility(View.VISIBLE);
                    }
                }
                else if(resultCode.getErrorCode() == ErrorCode.MAX_OTP.getCode())
                {
                    statusMessage.setText(resultCode.getErrorCodeMessage());
                    statusMessage.setVisibility(View.VISIBLE);
                }
                else if(resultCode.getErrorCode() == ErrorCode.PHONE_ALREADY_INUSE.getCode() )
                {
                    // This dialog matches the one in the registration branch, except that Yes
                    // passes no user id to PairDevice.
                    AlertDialog.Builder builder;

                    builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);

                    builder.setCancelable(false)
                            .setMessage(context.getResources().getString(R.string.REQUEST_NOINUSE_NEW))
                            .setTitle("Number in use")
                            .setPositiveButton("Yes",(dialog, id) -> {

                                dialog.dismiss();
                                Intent i = new Intent(thisActivity, PairDevice.class);

                                i.putExtra("cellNumber",this.cellNumber);
                                i.putExtra("idd",this.idd);
                                i.putExtra("idNumber",this.idNumber);
                                i.putExtra("appId",this.appId);
                                thisActivity.startActivity(i);
                            }).setNegativeButton("No",(dialog, id) -> {

                        dialog.dismiss();
                        builder.setMessage(context.getResources().getString(R.string.REQUEST_CANNOT_REGISTER_AGAIN))
                                .setPositiveButton("",null)
                                .setNegativeButton("",null)
                                .setNeutralButton("OK",(dialogInterface, i) ->
                                {
                                    dialogInterface.dismiss();

                                    Intent intent = new Intent(thisActivity, StartupActivity.class);
                                    thisActivity.startActivity(intent);
                                    thisActivity.finish();
                                });
                        AlertDialog connectionDialog = builder.create();
                        connectionDialog.show();

                    });

                    try
                    {
                        AlertDialog connectionDialog = builder.create();
                        connectionDialog.show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Log.i("ASYNCRESULT", resultCode.getErrorCode() + ": "+resultCode.getErrorCodeMessage());

                    Toast.makeText(context,String.format("[%s] %s",resultCode.getErrorCode(),resultCode.getErrorCodeMessage()),Toast.LENGTH_LONG).show();
                }
            }

            // The loading panel is hidden after every outcome, including the dialog cases.
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Submits the typed OTP. startInBackground posts it and returns the raw response.
     * onPostExecute parses it as a ValidateOTPResponse for registration or a
     * PairValidateOTPResponse for pairing, and on success moves on to RegisterActivity or
     * LoginActivity.
     */
    private class ValidateOTP extends BackgroundTask {

        private String url,otp, cellNumber,cell,idd,startupOpt, idNumber, preferredName;

        ValidateOTP(Context c) { super(c); }

        @Override
        protected Object startInBackground(Object... params) {

            // The index order is set by the submit click handler, where cellNumber and cell
            // receive the same value.
            url = params[0].toString();
            cellNumber  = params[1].toString();
            cell  = params[2].toString();
            startupOpt  = params[3].toString();
            otp  = params[4].toString();
            idd  = params[5].toString();
            idNumber = params[6].toString();
            preferredName = params[7].toString();

            Log.e(TAG, "URL       [0] : "+params[0].toString());
            Log.e(TAG, "cellNumber[1] : "+params[1].toString());
            Log.e(TAG, "cell      [2] : "+params[2].toString());
            Log.e(TAG, "startupOpt[3] : "+params[3].toString());
            Log.e(TAG, "idd       [5] : "+params[5].toString());
            Log.e(TAG, "idNumber  [6] : "+params[6].toString());
            Log.e(TAG, "preferred [7] : "+params[7].toString());

            Gson gson    = GsonHelper.customGson;

            StringBuilder newData        = new StringBuilder();
            ValidateOTPRequest validateOTPRequest = new ValidateOTPRequest();

            validateOTPRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(this.cellNumber,this.idd, thisActivity));
            // Integer.parseInt drops leading zeros, so an OTP typed as "01234" goes out as the
            // number 1234.
            validateOTPRequest.setOtp(Integer.parseInt(otp));

            String request = gson.toJson(validateOTPRequest);

            // Only the registration flows log the submit event. It is tagged with the URL_NAME
            // preference, which defaults to "Production".
            if(startupOpt.equals("za.co.talderex.from_startup") || startupOpt.equals("za.co.talderex.pairnewcustomer"))
            {
                Bundle params_k = new Bundle();
                params_k.putString(FirebaseAnalytics.Param.ITEM_NAME, "Action");
                params_k.putString("content", "Submitted");
                params_k.putString("Environment", sharedPreferences.getString("URL_NAME", "Production"));
                mFirebaseAnalytics.logEvent("app_registration_otp_submit", params_k);
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            try
            {
                GZIPOutputStream gzip = new GZIPOutputStream(out);
                gzip.write(request.trim().getBytes(StandardCharsets.UTF_8));
                gzip.close();

                Log.v(TAG, "Calling " + url);

                URL conn = new URL(url);

                HttpsURLConnection urlConnection = (HttpsURLConnection) conn.openConnection();
                // Redirects are followed, and the connect and read timeouts are 25 seconds,
                // compared with 15 seconds when requesting an OTP.
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                urlConnection.setRequestProperty("X-Environment", "android");
                urlConnection.setRequestProperty("Content-Encoding", "gzip");

                HostnameVerifier hnv = (hostname, session) -> {
                    HostnameVerifier defaultHnv = HttpsURLConnection.getDefaultHostnameVerifier();

                    Log.w("HNV", "HostNameVerifier! " + defaultHnv.verify(hostname, session));

                    return defaultHnv.verify(hostname, session);
                };
                urlConnection.setHostnameVerifier(hnv);

                int dataOut = out.toByteArray().length;

                urlConnection.setRequestMethod("POST");

                urlConnection.setRequestProperty("Content-Length", String.valueOf(dataOut));

                urlConnection.setConnectTimeout(25000);
                urlConnection.setReadTimeout(25000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.connect();

                DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());

                dos.write(out.toByteArray());
                dos.flush();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    Reader streamReader;

                    if ("gzip".equals(urlConnection.getContentEncoding()))
                    {
                        streamReader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));

                        System.out.println("Reading gzip data.....");

                    }
                    else
                    {
                        System.out.println("Reading not zipped data...");
                        streamReader = new InputStreamReader(urlConnection.getInputStream());
                    }

                    int i;
                    while ((i = streamReader.read()) != -1)
                    {
                        newData.append((char) i);
                    }
                    streamReader.close();
                }
                else
                {
                    // The error JSON uses the response type that onPostExecute parses for this
                    // action, so a failure still deserialises into the expected class.
                    if(startupOpt.equals("za.co.talderex.from_startup") || startupOpt.equals("za.co.talderex.pairnewcustomer"))
                    {
                        ValidateOTPResponse       errorResponse = new ValidateOTPResponse();

                        errorResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        errorResponse.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                        newData = new StringBuilder(gson.toJson(errorResponse));
                    }
                    else
                    {
                        PairValidateOTPResponse       errorResponse = new PairValidateOTPResponse();

                        errorResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        errorResponse.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                        newData = new StringBuilder(gson.toJson(errorResponse));
                    }
                }

                urlConnection.disconnect();
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if(startupOpt.equals("za.co.talderex.from_startup") || startupOpt.equals("za.co.talderex.pairnewcustomer"))
                {
                    ValidateOTPResponse errorResponse = new ValidateOTPResponse();

                    errorResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    // Exceptions get the same mode-matched error type, with a fixed number in
                    // front of the exception message.
                    errorResponse.setErrorCodeMessage(String.format("[%s] %s", 1172, e.getLocalizedMessage()));
                    newData = new StringBuilder(gson.toJson(errorResponse));
                }
                else
                {
                    PairValidateOTPResponse errorResponse = new PairValidateOTPResponse();

                    errorResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    errorResponse.setErrorCodeMessage(String.format("[%s] %s", 1177, e.getLocalizedMessage()));
                    newData = new StringBuilder(gson.toJson(errorResponse));
                }
            }

            return newData;
        }

        @Override
        protected void onPostExecute(Object response) {


            try
            {
                String resultVal = response.toString();

                Log.w(TAG, "------------------------------------------");
                Log.w(TAG, resultVal);
                Log.w(TAG, "------------------------------------------");
                Log.w(TAG, "-------------------OTP--------------------");

                Gson gson = GsonHelper.customGson;

                // The intent is built for every registration result but only started on success.
                Intent intent = new Intent();

                if(startupOpt.equals("za.co.talderex.from_startup") || startupOpt.equals("za.co.talderex.pairnewcustomer"))
                {
                    ValidateOTPResponse resultCode = gson.fromJson(resultVal, ValidateOTPResponse.class);

                    intent.setClass(context, RegisterActivity.class);

                    // Fees are kept in two copies: a HashMap passed as a Serializable extra, and a
                    // JsonObject saved as the FEES preference string.
                    Map<String,Double> feeMap = new HashMap<>();
                    JsonObject jsonFeeMap   = new JsonObject();

                    if(resultCode.getErrorCode() == ErrorCode.SUCCESS.ordinal())
                    {
                        Log.e("Confirm OTP 1193", "CERT: "+cert);
                        try
                        {
                            // Each fee name maps to its value as a double. A repeated name keeps
                            // the last value in both maps. A null fee list throws into the catch
                            // and leaves both maps empty.
                            List<FeeInformation> tmpFees = resultCode.getCardDeliveryFees();

                            for(FeeInformation fee : tmpFees)
                            {
                                feeMap.put(fee.getFeeName(), fee.getValue().doubleValue());
                                jsonFeeMap.addProperty(fee.getFeeName(), fee.getValue().doubleValue());
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Both the cellNumber and cell extras end up holding the submitted cell
                    // number, because the two task fields were filled from the same value.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("preferredName",preferredName)
                            .putExtra("cellNumber",this.cell)
                            .putExtra("cell", this.cellNumber)
                            .putExtra("idd",this.idd)
                            .putExtra("idNumber",this.idNumber)
                            .putExtra("cert", cert)
                            .putExtra("fees",(Serializable) feeMap)
                            .putExtra("userDetails",resultCode.getUserDetails())
                            .putExtra("childRegistration",childRegistration);

                    // The action is copied from this screen, so RegisterActivity sees which flow
                    // it was started from.
                    intent.setAction(startupOpt);

                    if(resultCode.getErrorCode() == ErrorCode.SUCCESS.getCode())
                    {
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Status");
                        params.putString("content", "Success");
                        params.putString("Environment", sharedPreferences.getString("URL_NAME", "Production"));
                        mFirebaseAnalytics.logEvent("app_registration_otp_success", params);

                        String oldCell = sharedPreferences.getString("CELL_NUMBER", "");
                        String oldIDNo = sharedPreferences.getString("ID_NUMBER" , "");
                        String oldCompuscanId = sharedPreferences.getString("COMPUSCAN_ID", "");
                        String oldPrefName = sharedPreferences.getString("PREFERRED_NAME", "");


                        // The user is asked whether to continue a partial registration instead of
                        // overwriting saved details when the stored cell number, ID number and
                        // preferred name all equal the ones just validated and the stored
                        // identity-detail ID also equals this ID number.
                        if(oldCell.equals(this.cellNumber) && oldIDNo.equals(this.idNumber) && oldCompuscanId.equals(this.idNumber) && oldPrefName.equals(this.preferredName))
                        {
                            AlertDialog.Builder callDialog;

                            callDialog = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);

                            callDialog.setCancelable(false)
                                    .setMessage(context.getResources().getString(R.string.REQUEST_EXISTING_REGISTRATION))
                                    .setTitle("Partial Registration")
                                    .setPositiveButton("Yes",(dialog, id) -> {

                                        dialog.dismiss();

                                        // Yes keeps every existing preference. It only marks the
                                        // OTP as valid, forces the light theme, turns off the
                                        // startup splash and writes the identity values again
                                        // before moving on.
                                        sharedPreferences.edit().putBoolean("REGISTER_OTP_VALID",true).putString("theme","LIGHT").putBoolean("STARTUP_SPLASH",false)
                                                .putString("CELL_NUMBER",this.cellNumber).putString("IDD",this.idd).putString("PREFERRED_NAME",preferredName)
                                                .putString("ID_NUMBER",this.idNumber)
                                                .apply();

                                        context.startActivity(intent);
                                        thisActivity.finish();
                                    })
                                    .setNegativeButton("No",(dialog, id) -> {

                                        dialog.dismiss();

                                        // No wipes all preferences except FIREBASEID, which is
                                        // read first and written back. It then saves the fresh
                                        // identity values, backend key, user id and fees JSON.
                                        String firebaseId = sharedPreferences.getString("FIREBASEID","");

                                        sharedPreferences.edit().clear().apply();
                                        sharedPreferences.edit().putBoolean("REGISTER_OTP_VALID",true).putString("theme","LIGHT").putString("FIREBASEID", firebaseId).putBoolean("STARTUP_SPLASH",false)
                                                .putString("CELL_NUMBER",this.cellNumber).putString("IDD",this.idd)
                                                .putString("ID_NUMBER",this.idNumber).putString("PREFERRED_NAME",preferredName)
                                                .putString("cert",cert).putLong("USER_ID", resultCode.getUserId()).putString("FEES",jsonFeeMap.toString())
                                                .apply();

                                        context.startActivity(intent);
                                        thisActivity.finish();
                                    });

                            AlertDialog connectionDialog = callDialog.create();
                            connectionDialog.show();

                        }
                        else
                        {
                            // A first-time registration saves the identity values, the user
                            // details returned by the server and the fees JSON. getUserDetails
                            // must be non-null for this step.
                            sharedPreferences.edit().putBoolean("REGISTER_OTP_VALID",true).putString("theme","LIGHT").putBoolean("STARTUP_SPLASH",false)
                                    .putString("CELL_NUMBER",this.cellNumber).putString("IDD",this.idd)
                                    .putString("ID_NUMBER",this.idNumber).putString("PREFERRED_NAME",preferredName)
                                    .putString("COMPUSCAN_ID", resultCode.getUserDetails().getIdNumber())
                                    .putString("COMPUSCAN_SURNAME", resultCode.getUserDetails().getSurname())
                                    .putString("COMPUSCAN_FIRSTNAME", resultCode.getUserDetails().getFirstName())
                                    .putString("COMPUSCAN_MIDDLENAMES", resultCode.getUserDetails().getMiddleName())
                                    .putString("COMPUSCAN_SALUTATION", resultCode.getUserDetails().getSalutation())
                                    .putString("COMPUSCAN_NATIONALITY", resultCode.getUserDetails().getNationality())
                                    .putString("FEES",jsonFeeMap.toString())
                                    .apply();

                            // Geocoding is blocking network I/O, so the addresses are resolved on
                            // a new thread. Once all have been tried, the switch to
                            // RegisterActivity is posted back with runOnUiThread.
                            new Thread(() -> {
                            if(resultCode.getUserDetails().getAddresses() != null)
                            {
                                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                                List<android.location.Address> address = new ArrayList<>();

                                for(int i=0;i<resultCode.getUserDetails().getAddresses().size();i++)
                                {
                                    Address tmpAdd = resultCode.getUserDetails().getAddresses().get(i);

                                    // Complex, street, suburb and province are joined with ", ",
                                    // skipping null or blank parts. A blank street with complex
                                    // "Unit 4", suburb "B" and province "C" gives "Unit 4, B, C".
                                    StringBuilder fullAddress = new StringBuilder();

                                    if (Objects.nonNull(tmpAdd.getComplex()) && tmpAdd.getComplex().trim().length() > 0) {
                                        fullAddress.append(tmpAdd.getComplex().trim());
                                    }

                                    if (Objects.nonNull(tmpAdd.getStreet()) && tmpAdd.getStreet().trim().length() > 0) {
                                        if (fullAddress.length() > 0) {
                                            fullAddress.append(", ");
                                        }

                                        fullAddress.append(tmpAdd.getStreet().trim());
                                    }

                                    if (Objects.nonNull(tmpAdd.getSuburb()) && tmpAdd.getSuburb().trim().length() > 0) {
                                        if (fullAddress.length() > 0) {
                                            fullAddress.append(", ");
                                        }

                                        fullAddress.append(tmpAdd.getSuburb().trim());
                                    }

                                    if (Objects.nonNull(tmpAdd.getProvince()) && tmpAdd.getProvince().trim().length() > 0) {
                                        if (fullAddress.length() > 0) {
                                            fullAddress.append(", ");
                                        }

                                        fullAddress.append(tmpAdd.getProvince().trim());
                                    }
                                    Log.e(TAG, fullAddress.toString());

                                    try
                                    {
                                        // Asks for at most one match. A match is used only when it
                                        // has a thoroughfare and the country code ZA; otherwise
                                        // nothing is stored for that address index.
                                        address = geocoder.getFromLocationName(fullAddress.toString(), 1);

                                        if(!address.isEmpty())
                                        {
                                            Log.e(TAG, address.get(0).toString());

                                            if(address.get(0).getThoroughfare() != null && "ZA".equalsIgnoreCase(address.get(0).getCountryCode()))
                                            {
                                                String street = "";
                                                // If the complex's first word starts with the
                                                // match's feature name, that word is kept: complex
                                                // "12A Court" with feature "12" and thoroughfare
                                                // "Main Road" gives "12A Main Road". Otherwise the
                                                // feature name is used, giving "12 Main Road". With
                                                // a null complex, street stays empty.
                                                if(tmpAdd.getComplex() != null && tmpAdd.getComplex().split("\\s").length > 0)
                                                {
                                                    if(tmpAdd.getComplex().split("\\s")[0].startsWith(address.get(0).getFeatureName()))
                                                    {
                                                        street = tmpAdd.getComplex().split("\\s")[0]+" "+address.get(0).getThoroughfare();
                                                    }
                                                    else
                                                    {
                                                        street = address.get(0).getFeatureName()+" "+address.get(0).getThoroughfare();
                                                    }
                                                }

                                                String suburb = "";

                                                // The suburb is "sublocality, locality" when the
                                                // match has a sublocality, otherwise just the
                                                // locality, which prints as "null" if that is
                                                // missing too.
                                                if(address.get(0).getSubLocality() != null)
                                                {
                                                    suburb = String.format("%s, %s",address.get(0).getSubLocality(),address.get(0).getLocality());
                                                }
                                                else
                                                {
                                                    suburb = String.format("%s",address.get(0).getLocality());
                                                }

                                                String province = address.get(0).getAdminArea();
                                                String postal = address.get(0).getPostalCode();

                                                // Stored for address index i under CS_A{i} and
                                                // CS_A{i} with _LAT, _LNG, _STR, _SUB, _PRO and
                                                // _POS. The combined value is
                                                // "street,suburb,province,postal", and the suburb
                                                // part may itself contain a comma.
                                                String addressFormatted = String.format("%s,%s,%s,%s", street, suburb, province, postal);

                                                sharedPreferences.edit()
                                                        .putString(String.format("CS_A%s", i),addressFormatted)
                                                        .putFloat(String.format("CS_A%s_LAT",i),(float) address.get(0).getLatitude())
                                                        .putFloat(String.format("CS_A%s_LNG",i),(float) address.get(0).getLongitude())
                                                        .putString(String.format("CS_A%s_STR",i),street)
                                                        .putString(String.format("CS_A%s_SUB",i),suburb)
                                                        .putString(String.format("CS_A%s_PRO",i),province)
                                                        .putString(String.format("CS_A%s_POS",i),postal)
                                                        .apply();

                                            }
                                        }
                                    }
                                    catch (IOException e)
                                    {
                                        // A failed lookup is reported to Crashlytics with the
                                        // searched text and the size of the previous result list,
                                        // and the loop moves on to the next address.
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().setCustomKey("address_search", fullAddress.toString());
                                        FirebaseCrashlytics.getInstance().setCustomKey("returned_empty", address.size());
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            }
                            // The deceased and verified flags and the user id are saved after
                            // every address has been tried, including when there are no addresses.
                            sharedPreferences.edit().putString("CS_DECEASED",resultCode.getUserDetails().getDeceasedFlag())
                                    .putString("SC_VERIFIED", resultCode.getUserDetails().getVerifiedFlag())
                                    .putLong("USER_ID", resultCode.getUserId())
                                    .apply();
                            runOnUiThread(() -> {
                            context.startActivity(intent);
                            thisActivity.finish();
                            });
                            }).start();
                            // The loading mask stays up until the next screen starts.
                            return;
                        }
                    }
                    else if(resultCode.getErrorCode() == ErrorCode.INVALID_OTP.getCode() || resultCode.getErrorCode() == ErrorCode.INVALID_INPUT_DATA.ordinal() )
                    {
                        // Either an invalid OTP or invalid input data marks the field and the
                        // status line, hides the loading panel and stays on this screen.
                        Log.w("INVALID", "INSIDE INVALID OTP");

                        statusMessage.setText("Invalid OTP");
                        statusMessage.setVisibility(View.VISIBLE);
                        loadingIndicator.setVisibility(View.GONE);

                        otp_Text.setError("Invalid OTP");
                    }
                    else if(resultCode.getErrorCode() == ErrorCode.CUSTOMER_NOT_FOUND.getCode() )
                    {
                        // CUSTOMER_NOT_FOUND shows a fixed message in the status line and stays on
                        // this screen.
                        statusMessage.setText("This combination does not exist on the Northwind database");
                        statusMessage.setVisibility(View.VISIBLE);
                        loadingIndicator.setVisibility(View.GONE);
                    }
                    else
                    {
                        // Any other registration code is shown in a toast as "[code] message".
                        Toast.makeText(context,String.format("[%s] %s",resultCode.getErrorCode(),resultCode.getErrorCodeMessage()),Toast.LENGTH_LONG).show();
                        loadingIndicator.setVisibility(View.GONE);
                    }
                }
                else if(startupOpt.equals("za.co.talderex.pair_existing"))
                {
                    PairValidateOTPResponse resultCode = gson.fromJson(resultVal, PairValidateOTPResponse.class);

                    if(resultCode.getErrorCode() == ErrorCode.SUCCESS.getCode())
                    {
                        // On a pairing success the paired users go into the local user database,
                        // which is opened with this installation's unique id.
                        List<PairedUser> otpUsers = resultCode.getPairedUsers();

                        String uniqueID = new UniqueInstallID().id(context);
                        UserDataSource db = new UserDataSource(context, uniqueID);

                        try
                        {
                            for(PairedUser user : otpUsers)
                            {
                                // Only paired users missing from the local database are created.
                                // Users already stored are left unchanged.
                                TypeOfUser tmpUser = db.get(user.getUserId());

                                if(tmpUser == null)
                                {
                                    Log.e(TAG, "Creating a new user");

                                    TypeOfUser newUser = new TypeOfUser();

                                    // The phone country code must parse as an integer and the user
                                    // must carry an image. If either fails, the exception goes to
                                    // the catch below.
                                    newUser.setIdd(Integer.parseInt(user.getPhoneCountryCode()));
                                    newUser.setTelNumber(user.getPhoneNumber());
                                    newUser.setUserName(user.getName());
                                    newUser.setUserID(user.getUserId());
                                    newUser.setPrimary(false);
                                    newUser.setImageData(user.getImage().getImageBytes());
                                    newUser.setImageId(user.getImage().getImageId());
                                    newUser.setOtpConfirmed(true);
                                    newUser.setLastActiveDate(System.currentTimeMillis());
                                    newUser.setNickName(user.getName());
                                    newUser.setTaskColour("black");
                                    newUser.setMiddleName("");
                                    newUser.setSurName("");
                                    newUser.setSignData(new byte[]{});

                                    // The saved backend key goes to the first newly created user
                                    // and is then removed, so later new users in the same response
                                    // get no key.
                                    String cert = sharedPreferences.getString("cert", "");

                                    if (!cert.isEmpty())
                                    {
                                        newUser.setcKey(cert);
                                        sharedPreferences.edit().remove("cert").apply();
                                    }

                                    db.createUser(newUser);

                                    Log.e(TAG, "NEW USER CREATED! "+newUser.getNickName());
                                    Log.e(TAG, "User key"+newUser.getcKey());
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // Any failure stops the loop, shows a message and returns before
                            // login. The finally block still runs first.
                            e.printStackTrace();
                            statusMessage.setText("The paired users could not be saved on this device");
                            statusMessage.setVisibility(View.VISIBLE);
                            loadingIndicator.setVisibility(View.GONE);
                            return;
                        }
                        finally
                        {
                            // Whether saving succeeded or not, the whole user list is written as
                            // JSON under a preference key and the database is closed.
                            sharedPreferences.edit().putString("xyr4586", GsonHelper.customGson.toJson(db.getAll())).apply();
                            db.close();
                            Log.w("DATABASE", "Closed in ConfirmRegisterOTP");
                        }
                        Log.e(TAG, "Launching login........");

                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Clears the pending identity values and finishes PairDevice and
                        // StartupActivity if their static references are set. It then opens
                        // LoginActivity in a new, cleared task.
                        sharedPreferences.edit().remove("CELL_NUMBER").remove("ID_NUMBER").remove("IDD").apply();
                        if(PairDevice.thisActivity != null)
                        {
                            PairDevice.thisActivity.finish();
                        }

                        if(StartupActivity.thisActivity != null)
                        {
                            StartupActivity.thisActivity.finish();
                        }
                        thisActivity.finish();

                        context.startActivity(loginIntent);
                    }
                    else if(resultCode.getErrorCode() == ErrorCode.INVALID_OTP.getCode())
                    {
                        // An invalid pairing OTP marks the field and the status line. Any other
                        // pairing code only reaches the panel hiding at the end.
                        Log.w("INVALID", "INSIDE INVALID OTP");

                        statusMessage.setText("Invalid OTP");
                        statusMessage.setVisibility(View.VISIBLE);
                        loadingIndicator.setVisibility(View.GONE);
                        otp_Text.setError("Invalid OTP");
                    }
                }
            }
            catch (IllegalStateException | JsonSyntaxException e)
            {
                Toast.makeText(thisActivity,"Invalid OTP",Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            // Reached on every path except the early returns above.
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Starts pairing this device. It posts a PairDeviceRequest, and on a success, already-paired
     * or OTP-limit reply it fills the resend spinner with the account's recovery destinations.
     */
    private class PairExisting extends BackgroundTask {

        private String  url;
        private PairDeviceRequest request;

        PairExisting(Context c) { super(c); }

        @Override
        protected Object startInBackground(Object... params) {

            request = new PairDeviceRequest();
            url = params[0].toString();
            request.setCardPin(params[5].toString());
            request.setLoginPin(params[4].toString());

            request.setIdNumber(params[3].toString());
            request.setAppId(params[6].toString());
            request.setAppKey(params[7].toString());
            // The idd at index 2 goes through String.valueOf, so a null arrives as "null" instead
            // of throwing as toString would.
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(params[1].toString(),String.valueOf(params[2]),context));

            Gson gson    = GsonHelper.customGson;
            String request = gson.toJson(this.request);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StringBuilder newData     = new StringBuilder();
            HttpsURLConnection urlConnection = null;

            try
            {
                GZIPOutputStream gzip = new GZIPOutputStream(out);
                gzip.write(request.trim().getBytes(StandardCharsets.UTF_8));
                gzip.close();

                Log.v(TAG, String.format("Connecting to %s", url));

                Log.i(TAG, request);

                int dataOut = out.toByteArray().length;

                URL conn = new URL(url);
                urlConnection = (HttpsURLConnection) conn.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                urlConnection.setRequestProperty("X-Environment", "android");

                HostnameVerifier hnv = (hostname, session) -> {
                    HostnameVerifier defaultHnv = HttpsURLConnection.getDefaultHostnameVerifier();

                    Log.w("HNV", "HostNameVerifier! " + defaultHnv.verify(hostname, session));

                    return defaultHnv.verify(hostname, session);
                };
                urlConnection.setHostnameVerifier(hnv);

                urlConnection.setRequestProperty("Content-Encoding", "gzip");
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(dataOut));
                // The connect and read timeouts come from integer resources, not fixed numbers.
                urlConnection.setConnectTimeout(getResources().getInteger(R.integer.std_conn_timeout));
                urlConnection.setReadTimeout(getResources().getInteger(R.integer.std_req_timeout));
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.connect();

                DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());

                dos.write(out.toByteArray());
                dos.flush();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    Reader streamReader;

                    if ("gzip".equals(urlConnection.getContentEncoding()))
                    {
                        streamReader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));

                        Log.d(TAG, "Reading gzip data.....");

                    }
                    else
                    {
                        Log.d(TAG, "Reading not zipped data...");
                        streamReader = new InputStreamReader(urlConnection.getInputStream());
                    }

                    int i;
                    while ((i = streamReader.read()) != -1)
                    {
                        newData.append((char) i);
                    }
                    streamReader.close();
                }
                else
                {
                    SendOtpResponse errorResponse = new SendOtpResponse();

                    errorResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    errorResponse.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                    newData = new StringBuilder(gson.toJson(errorResponse));
                }
            }
            catch (IOException e)
            {
                // Only IOExceptions become the error JSON here, with a fixed number before the
                // message. The connection is closed in finally either way.
                e.printStackTrace();

                SendOtpResponse errorResponse = new SendOtpResponse();

                errorResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                errorResponse.setErrorCodeMessage(String.format("[%s] %s", 932, e.getLocalizedMessage()));
                newData = new StringBuilder(gson.toJson(errorResponse));
            }
            finally
            {
                if(urlConnection != null)
                {
                    urlConnection.disconnect();
                }
            }

            return newData;
        }

        @Override
        protected void onPostExecute(Object response) {

            try
            {
                String resultVal = response.toString();
                Gson gson    = GsonHelper.customGson;

                Log.i(TAG, resultVal);

                PairDeviceResponse resultCode = gson.fromJson(resultVal, PairDeviceResponse.class);
                RelativeLayout spinner = thisActivity.findViewById(R.id.loadingPanelonpair);

                // The numeric code is used as an index into ErrorCode.values(), so it must equal
                // the constant's ordinal. An out-of-range value throws and lands in the catch,
                // which only logs.
                switch (ErrorCode.values()[resultCode.getErrorCode()])
                {
                    case SUCCESS:
                    case DEVICE_ALREADY_PAIRED:
                    case MAX_OTP:
                        if(thisActivity.getIntent().getAction().equals("za.co.talderex.pair_existing"))
                        {
                            // The raw options replace recoveryOptions. The backend public key is
                            // saved as the "cert" preference, which the pairing OTP validation
                            // later attaches to the first new user.
                            recoveryOptions = resultCode.getRecoveryOptions();

                            String cert = resultCode.getBackendPublicKey();
                            Log.e(TAG, "cert: "+cert);
                            sharedPreferences.edit().putString("cert", cert).apply();

                            // The first option, before filtering, is shown as the destination,
                            // normalised and spaced the same way as the startup value.
                            if(!recoveryOptions.isEmpty())
                            {
                                String dest = recoveryOptions.get(0);
                                if(dest.contains(","))
                                {
                                    dest = dest.split(",")[1];
                                }

                                if(dest.startsWith("27"))
                                {
                                    dest = String.format("0%s", dest.substring(2));
                                }
                                StringBuilder mask = new StringBuilder(dest);

                                if(TextUtils.isDigitsOnly(dest))
                                {
                                    mask.insert(3,  " ").insert(7,  " ");
                                }
                                otpSentTo.setText("was sent to " +mask);
                            }

                            thisActivity.getSupportActionBar().setTitle("Pair Device - OTP");

                            options           = new ArrayList<>();

                            for(String test : recoveryOptions)
                            {
                                if(isValidEmail(test))
                                {
                                    options.add(test);
                                }
                                else if(test.contains(","))
                                {
                                    options.add(test.split(",")[1].trim());
                                }
                            }
                            // The spinner lists only these, so its position picks the same option here.
                            recoveryOptions.removeIf(test -> !isValidEmail(test) && !test.contains(","));

                            String[] items = new String[options.size()];

                            // Each display item turns a leading "27" into "0", so "27710000000"
                            // becomes "0710000000". Emails pass through unchanged, and no digit
                            // spacing is added here.
                            for(int i=0;i<options.size();i++)
                            {
                                String tmp = options.get(i);
                                if(tmp.contains(","))
                                {
                                    tmp = tmp.split(",")[1];
                                }

                                if(tmp.startsWith("27"))
                                {
                                    tmp = String.format("0%s", tmp.substring(2));
                                }
                                StringBuilder mask = new StringBuilder(tmp);

                                if(!tmp.contains("@"))
                                {
                                    tmp.contains(".");
                                }

                                items[i] = mask.toString();
                                Log.w("OTP", mask.toString());
                            }
                            // The adapter is set up from the finished array, so the spinner's
                            // positions follow the filtered order exactly.
                            optionsArray = new ArrayAdapter<>(thisActivity, R.layout.layout_custom_spinner, items);

                            resendTo.setAdapter(optionsArray);
                            resendTo.setPopupBackgroundResource(R.drawable.spinner_popup_background);

                            thisActivity.findViewById(R.id.btnRequestOTP).setVisibility(View.VISIBLE);
                            thisActivity.findViewById(R.id.pairoptions_text).setVisibility(View.VISIBLE);

                            resendTo.invalidate();
                        }

                        // Success clears the status line. An already-paired or MAX_OTP reply shows
                        // its message there instead.
                        if(resultCode.getErrorCode() == ErrorCode.SUCCESS.getCode())
                        {
                            statusMessage.setText("");
                            statusMessage.setVisibility(View.GONE);
                        }
                        else
                        {
                            statusMessage.setText(resultCode.getErrorCodeMessage());
                            statusMessage.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Hides the pairing panel if this layout has one. It then returns RESULT_OK
                    // with the code's name as "result" and closes this screen.
                    case POSSIBLE_INVALID_PHONE:
                        if(spinner != null)
                        {
                            spinner.setVisibility(View.GONE);
                        }
                        Intent i = new Intent();
                        i.putExtra("result",ZeroErrorCodes.POSSIBLE_INVALID_PHONE.toString());

                        Toast.makeText(thisActivity, ZeroErrorCodes.POSSIBLE_INVALID_PHONE.toString(),Toast.LENGTH_LONG).show();

                        thisActivity.setResult(RESULT_OK,i);
                        thisActivity.finish();
                        break;
                    // Returns RESULT_OK with "CUSTOMER_NOT_FOUND" as "result", finishes this
                    // screen and shows a toast.
                    case CUSTOMER_NOT_FOUND:
                        if(spinner != null)
                        {
                            spinner.setVisibility(View.GONE);
                        }
                        i = new Intent();
                        i.putExtra("result","CUSTOMER_NOT_FOUND");

                        thisActivity.setResult(RESULT_OK,i);
                        thisActivity.finish();
                        Toast.makeText(thisActivity, "Customer does not exist",Toast.LENGTH_LONG).show();
                        break;
                    default:
                        // Any other code is shown in a toast as "Error: [code] message" and the
                        // screen stays open.
                        Toast.makeText(thisActivity, String.format("Error: [%s] %s", resultCode.getErrorCode(), resultCode.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
                        break;
                }
            }
            catch (Exception e)
            {
                Log.e("getWeb", "Error during get body");
                e.printStackTrace();
            }
            // The loading panel is hidden after every outcome, including the exception path.
            loadingIndicator.setVisibility(View.GONE);
        }
    }
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Log.w(TAG, "Back pressed on 835");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything, so the toolbar shows no menu items. The submit
        // button is part of the toolbar layout instead.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // All three home ids act as back. Every item, handled or not, returns true.
        switch (item.getItemId())
        {
            case android.R.id.home:
            case R.id.home:
            case R.id.homeAsUp:
                Log.w("PAIRDEVICE", "Home selected");

                onBackPressed();

                break;
        }
        Log.w("PAIRDEVICE", "Item selected: "+item.getItemId());

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returns false, so no navigation item is marked as selected.
        return false;
    }
}
