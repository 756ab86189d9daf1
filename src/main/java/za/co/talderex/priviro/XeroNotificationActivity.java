/*
 * Lets a user enter a 5-digit PIN to restart linking an account to an accounting service, then
 * hands off to XeroLinkActivity. onCreate applies the saved theme, shows the account number from
 * the intent and the user's name from the local user store, and hides the PIN area when
 * AccountsActivity.loaded is set. With a PIN, activateLink runs LoginAsync; its success starts
 * GetProfile with the new token, and GetProfile's success stores the profile, token and user in
 * shared session state before opening XeroLinkActivity. With a loaded session, activateLink
 * instead finds the account in the session's profile and opens XeroLinkActivity directly. Both
 * background tasks post JSON over HttpURLConnection and turn HTTP failures and exceptions into a
 * JSON error response, so onPostExecute always has something to parse.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.external.pojo.auth.LoginRequest;
import za.co.torbeto.phoenix.common.external.pojo.auth.LoginResponse;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfileRequest;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfileResponse;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/**
 * This activity allows users to enter their pin to
 * link their accounts to Xero accounting.
 */
public class XeroNotificationActivity extends AppCompatActivity {
    private TextView forAccount, forUser;
    private Button mCloseButton, mLinkButton;
    private SharedPreferences sharedPreferences;
    private PinView pin;
    /**
     * Set by LoginAsync.onPostExecute from the login token. GetProfile sends it as the bearer
     * token and later copies it into AccountsActivity.accessToken.
     */
    private String accessToken;
    private XeroNotificationActivity thisActivity;
    /**
     * Parsed in onCreate from the "userId" string extra and later used by GetProfile.onPostExecute
     * to reload the user.
     */
    private long userId;
    /**
     * userPhone and userIDD come from the stored user in onCreate and stay null when the local
     * store has no user with that id.
     */
    private String userPhone;
    private String userIDD;
    private TextView message;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        this.thisActivity = this;
        // The window flags and the no-title feature are set before super.onCreate and
        // setContentView, because requestWindowFeature must come before any content is added.
        thisActivity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        thisActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(thisActivity.getApplicationContext());
        // The theme must be set before super.onCreate so the layout inflates with it; any value
        // but "LIGHT" gives the dark theme.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
        } else {
            setTheme(R.style.AppTheme_Dark);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_xero);

        forAccount = findViewById(R.id.accText);
        forUser = findViewById(R.id.userText);
        message = findViewById(R.id.message);
        pin = findViewById(R.id.appPIN);
        message.setText("We could not transfer your data to Xero Accounting from the account below. Please provide your pin and click on the Activate button below to initiate the activation process again.");

        forAccount.setText(getIntent().getStringExtra("accountNumber"));

        // The local user store is opened with this install's id and is closed straight after the
        // single lookup.
        String installID = new UniqueInstallID().id(thisActivity);
        UserDataSource udds = new UserDataSource(XeroNotificationActivity.this, installID);
        // A missing or non-numeric "userId" extra makes parseLong throw NumberFormatException
        // here, and onCreate fails.
        userId = Long.parseLong(getIntent().getStringExtra("userId"));
        TypeOfUser theUser = udds.get(Long.parseLong(getIntent().getStringExtra("userId")));
        udds.close();
        // When no user is found, the name field stays empty and the phone and IDD stay unset.
        if (null != theUser) {
            forUser.setText(String.format("%s %s", theUser.getUserName(), theUser.getSurName()));
            userPhone = theUser.getTelNumber();
            userIDD = String.valueOf(theUser.getIdd());
        }

        Bundle data = getIntent().getExtras();
        if (data != null) {
            // Logs every extra with its key for diagnostics; null values print as "NULL".
            for (String key : data.keySet()) {
                Object value = data.get(key);
                Log.i("XERO", key + " : " + (value != null ? value : "NULL"));
            }
        }

        // With a session already loaded, the PIN area is hidden and activateLink relies on the
        // loaded session instead of a login.
        if (AccountsActivity.loaded)
            findViewById(R.id.pin_layout).setVisibility(View.GONE);
    }

    /**
     * Click handler. With a visible PIN of exactly 5 characters it logs in. Otherwise it acts only
     * when a session is loaded, by looking up the account and opening the link screen. In any
     * other case it does nothing.
     */
    public void activateLink(View view) {
        if (pin.getVisibility() == View.VISIBLE && pin.getPin().length() == 5) {
            // Picks the base URL by testing the saved MAIN_URL (default service_baseURL),
            // lower-cased, for "dev02.", then "api-qa.", then "api.", then "int01."; the first
            // match wins. If none matches, the prefix is empty and only the login endpoint path
            // from resources is used.
            String loginURL =
                    (sharedPreferences.getString("MAIN_URL",
                            getResources().getString(R.string.service_baseURL))
                            .toLowerCase().contains("dev02.") ?
                            getResources().getString(R.string.service_phoenix_baseURL) :
                            sharedPreferences.getString("MAIN_URL",
                                    getResources().getString(R.string.service_baseURL))
                                    .toLowerCase().contains("api-qa.") ?
                                    getResources().getString(R.string.service_phoenix_qaURL) :
                                    sharedPreferences.getString("MAIN_URL",
                                            getResources().getString(R.string.service_baseURL))
                                            .toLowerCase().contains("api.") ?
                                            getResources().getString(R.string.service_phoenix_prodURL) :
                                            sharedPreferences.getString("MAIN_URL",
                                                    getResources().getString(R.string.service_baseURL))
                                                    .toLowerCase().contains("int01.") ?
                                                    getResources().getString(R.string.service_phoenix_intURL) :
                                                    "")
                            + getResources().getString(R.string.url_getPLoginToken);

            // Hide keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any view's window token in this activity works for hiding the soft keyboard before
            // the request starts.
            imm.hideSoftInputFromWindow(forAccount.getWindowToken(), 0);
            // The arguments are read by position in startInBackground: index 0 is the URL and
            // index 1 is the PIN.
            new LoginAsync(thisActivity).execute(loginURL, pin.getPin());
        } else {
            if (AccountsActivity.loaded) {
                ProfileAccount pa;
                za.co.talderex.priviro.types.ProfileAccount profileAccount = null;
                // Searches the session profile for the account whose id equals the "accountNumber"
                // extra parsed as a Long. A missing or non-numeric extra makes Long.valueOf throw.
                for (ProfileAccount acc : ((BZApplication) thisActivity.getApplicationContext())
                        .getCustomerProfile().getProfileAccounts()) {
                    if (acc.getAccountid().equals(Long.valueOf(getIntent().getStringExtra("accountNumber")))) {
                        pa = acc;
                        // Wraps the match in the app's own ProfileAccount type, with an empty byte
                        // array and the intent's user id; only its account id is read below.
                        profileAccount = new za.co.talderex.priviro.types.ProfileAccount(
                                pa, new byte[]{}, Long.parseLong(getIntent().getStringExtra("userId")));
                        break;
                    }
                }

                // If no account matches, nothing happens and the activity stays open.
                if (null != profileAccount ) {
                    // Do the activation
                    Intent data = new Intent(thisActivity, XeroLinkActivity.class);
                    // The token and user details come from the loaded session in AccountsActivity,
                    // not from this intent's user.
                    data
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setAction("za.co.priviro.linkxeroreverse")
                            .putExtra("profileAccount", profileAccount.getAccountid())
                            .putExtra("token", AccountsActivity.accessToken)
                            .putExtra("phone", AccountsActivity.loggedInUser.getTelNumber())
                            .putExtra("idd", String.valueOf(AccountsActivity.loggedInUser.getIdd()))
                            .putExtra("userId", AccountsActivity.loggedInUser.getUserID())
                            .putExtra("linkdelink", "xero link");
                    startActivity(data);
                    // Finishing here means Back from the link screen does not return to this
                    // prompt.
                    finish();
                    return;
                }
            }

        }

    }

    /**
     * Close button handler; it closes the screen without sending any request.
     */
    public void cancelNotification(View view) {
        finish();
    }

    /**
     * Posts the PIN login in the background and, on success, chains GetProfile. The background
     * step hands onPostExecute a StringBuilder holding JSON.
     */
    class LoginAsync extends BackgroundTask {
        private LoginRequest request;
        Context context;
        private String pw;
        final int REQUEST_NOTAUTH = 3;
        final int REQUEST_BADGWAY = 502;
        final int REQUEST_NOINTN = 600;

        LoginAsync(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object[] args) {
            StringBuilder stringBuilder = new StringBuilder();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                URL theNextURL = new URL(args[0].toString());
                // Builds the "Last Login" value from the app's date format plus a time of day, in
                // the US locale.
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat(getResources().getString(R.string.date_format) + " HH:mm:ss", Locale.US);
                Calendar lastAccount = Calendar.getInstance();
                lastAccount.setTimeInMillis(System.currentTimeMillis());

                // Tags crash reports with the phone, the displayed name and this attempt's time
                // before the request is sent.
                FirebaseCrashlytics.getInstance().setUserId(userPhone);
                FirebaseCrashlytics.getInstance().setCustomKey("Username", forUser.getText().toString());
                FirebaseCrashlytics.getInstance().setCustomKey("Last Login", simpleDateFormat.format(lastAccount.getTime()));

                request = new LoginRequest();
                request.setUserId(getIntent().getStringExtra("userId"));
                request.setPassword(args[1].toString());
                request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(userPhone, userIDD, thisActivity));
                pw = args[1].toString();

                // The body is built in memory first, so Content-Length can be set to its exact
                // UTF-8 byte count; an empty JSON string leaves the body empty.
                String dataString = GsonHelper.customGson.toJson(request, LoginRequest.class);

                try {
                    if (!dataString.isEmpty())
                        baos.write(dataString.trim().getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpURLConnection urlConnection = (HttpURLConnection) theNextURL.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                int datalength = baos.toByteArray().length;
                urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Language", "en-US");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(datalength));
                // Allows 15 seconds to connect and 15 seconds per read. A timeout throws and ends
                // in the catch below as THROWN_ERROR.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // All request properties are set above because they cannot be changed once the
                // connection is open.
                urlConnection.connect();
                DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                out.write(baos.toByteArray());
                out.flush();
                out.close();
                int responseCode = urlConnection.getResponseCode();
                // Only HTTP 200 is read as a server reply; any other status is turned into a local
                // error response.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Reader reader = null;
                    // Because the request sets Accept-Encoding itself, the body arrives still
                    // compressed when the server uses gzip and must be unwrapped here.
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        reader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        reader = new InputStreamReader(urlConnection.getInputStream());
                    }

                    int c = 0;
                    // Reads one character at a time until read returns -1 at the end of the
                    // stream.
                    while ((c = reader.read()) != -1) {
                        stringBuilder.append((char) c);
                    }
                    reader.close();
                } else {
                    // Serializes a NETWORK_ERROR LoginResponse whose message is "[status] reason",
                    // so onPostExecute parses it like a server reply. No token is set on it.
                    LoginResponse loginResponse = new LoginResponse();
                    loginResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    loginResponse.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                    stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(loginResponse));
                }
            } catch (Exception e) {
                // Create response object
                LoginResponse loginResponse = new LoginResponse();
                // Any exception, such as a bad URL, a timeout or an I/O failure, becomes a
                // THROWN_ERROR response that carries the exception message.
                loginResponse.setErrorCode(ErrorCode.THROWN_ERROR);
                loginResponse.setErrorCodeMessage(String.format("[%s] %s", 240, e.getMessage()));
                stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(loginResponse));
            }

            return stringBuilder;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                LoginResponse response = GsonHelper.customGson.fromJson(result.toString(), LoginResponse.class);

                // An error code of 3 or a missing token is shown as a wrong PIN, and this includes
                // the local failure responses above, which set no token. With a token but a code
                // other than SUCCESS's ordinal, nothing is shown.
                if (response.getErrorCode() != 3 && response.getToken() != null) {
                    if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                        // Success, so get the user profile
                        CustomerProfileRequest customerProfileRequest = new CustomerProfileRequest();

                        accessToken = response.getToken().getAccessToken();
                        // Stores the token lifetime in shared static state, where other screens
                        // can read it.
                        AccountsActivity.accessTokenExpiry = response.getToken().getSecondsBeforeExpiry();
                        long userId = Long.parseLong(getIntent().getStringExtra("userId"));
                        String profileURL = "";
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        // Uses the same MAIN_URL selection as activateLink, this time with the
                        // customer profile endpoint path.
                        profileURL =
                                (sharedPreferences.getString("MAIN_URL",
                                        getResources().getString(R.string.service_baseURL))
                                        .toLowerCase().contains("dev02.") ?
                                        getResources().getString(R.string.service_phoenix_baseURL) :
                                        sharedPreferences.getString("MAIN_URL",
                                                getResources().getString(R.string.service_baseURL))
                                                .toLowerCase().contains("api-qa.") ?
                                                getResources().getString(R.string.service_phoenix_qaURL) :
                                                sharedPreferences.getString("MAIN_URL",
                                                        getResources().getString(R.string.service_baseURL))
                                                        .toLowerCase().contains("api.") ?
                                                        getResources().getString(R.string.service_phoenix_prodURL) :
                                                        sharedPreferences.getString("MAIN_URL",
                                                                getResources().getString(R.string.service_baseURL))
                                                                .toLowerCase().contains("int01.") ?
                                                                getResources().getString(R.string.service_phoenix_intURL) :
                                                                "")
                                        + getResources().getString(R.string.url_phoenix_customer_profile);

                        DeviceInfo deviceInfo =
                                ZeroPreferences.getPhoenixDeviceInfo(userPhone, userIDD, thisActivity);
                        customerProfileRequest.setUserId(userId);
                        // Images are left out of the profile request.
                        customerProfileRequest.setIncludeImages(false);
                        customerProfileRequest.setDeviceInfo(deviceInfo);
                        GetProfile getProfile = new GetProfile(thisActivity);
                        // GetProfile reads its arguments by position: 0 is the URL, 1 is the
                        // request object and 2 is the bearer token.
                        getProfile.execute(profileURL, customerProfileRequest, accessToken);
                    }
                } else {
                    pin.setError("Invalid PIN.");
                    pin.setErrorEnabled(true);
                    pin.requestFocus();
                }
            } catch (Exception e) {
                // Parse or UI failures, such as a non-JSON body, are only printed, and the screen
                // stays as it is.
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the customer profile with the bearer token; on success it fills the shared session
     * state and opens the link screen.
     */
    private class GetProfile extends BackgroundTask {
        CustomerProfileRequest request;
        Context context;
        private String pw;

        GetProfile(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object[] args) {
            StringBuilder stringBuilder = new StringBuilder();

            // The second argument must be a CustomerProfileRequest, or this cast throws before the
            // try block.
            request = (CustomerProfileRequest) args[1];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                URL theNextURL = new URL(args[0].toString());
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat(getResources().getString(R.string.date_format) + " HH:mm:ss", Locale.US);
                Calendar lastAccount = Calendar.getInstance();
                lastAccount.setTimeInMillis(System.currentTimeMillis());

                String dataString = GsonHelper.customGson.toJson(request, CustomerProfileRequest.class);
                Log.w("GETPROFILE", dataString);

                try {
                    if (!dataString.isEmpty())
                        baos.write(dataString.trim().getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpURLConnection urlConnection = (HttpURLConnection) theNextURL.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                int datalength = baos.toByteArray().length;
                urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                urlConnection.setRequestMethod("POST");
                // The token passed as the third argument authorizes the profile request.
                urlConnection.setRequestProperty("Authorization", "Bearer " + args[2].toString());
                urlConnection.setRequestProperty("Content-Language", "en-US");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(datalength));
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.connect();
                DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                out.write(baos.toByteArray());
                out.flush();
                out.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Reader reader = null;
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        reader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                    } else {
                        reader = new InputStreamReader(urlConnection.getInputStream());
                    }

                    int c = 0;
                    while ((c = reader.read()) != -1) {
                        stringBuilder.append((char) c);
                    }
                    reader.close();
                } else {
                    CustomerProfileResponse profileResponse = new CustomerProfileResponse();
                    profileResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    profileResponse.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                    stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(profileResponse));
                }
            } catch (Exception e) {
                // Create response object
                CustomerProfileResponse profileResponse = new CustomerProfileResponse();
                // Exceptions here become IO_ERROR, unlike LoginAsync, which uses THROWN_ERROR.
                profileResponse.setErrorCode(ErrorCode.IO_ERROR);
                profileResponse.setErrorCodeMessage(String.format("[%s] %s", 387, e.getMessage()));
                stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(profileResponse));
            }

            // Returns a String where LoginAsync returns a StringBuilder; both onPostExecute
            // methods call toString, so either works.
            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(Object result) {
            Log.e("PROFILE", result.toString());
            try {
                CustomerProfileResponse response = GsonHelper.customGson.fromJson(result.toString(), CustomerProfileResponse.class);

                // Any code other than SUCCESS leaves the screen unchanged and shows no message.
                if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    // XeroLinkActivity reads the session's profile, user and token
                    ((BZApplication) getApplicationContext()).setCustomerProfile(response.getCustomerProfile());
                    AccountsActivity.accessToken = accessToken;
                    // userId is the activity field set in onCreate; the user is reloaded from the
                    // local store into AccountsActivity.loggedInUser.
                    UserDataSource udds = new UserDataSource(thisActivity, new UniqueInstallID().id(thisActivity));
                    AccountsActivity.loggedInUser = udds.get(userId);
                    udds.close();
                    // Here the account extra is the "accountNumber" extra parsed as a long, and
                    // the phone, IDD and user id come from this activity rather than from a loaded
                    // session.
                    startActivity(new Intent(thisActivity, XeroLinkActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setAction("za.co.priviro.linkxeroreverse")
                            .putExtra("profileAccount", Long.parseLong(getIntent().getStringExtra("accountNumber")))
                            .putExtra("token", accessToken)
                            .putExtra("phone", userPhone)
                            .putExtra("idd", userIDD)
                            .putExtra("userId", userId)
                            .putExtra("linkdelink", "xero link"));
                    // Finishing here means Back from the link screen does not return to this
                    // prompt.
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
