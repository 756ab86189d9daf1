/*
 * Lets the signed-in customer change app display settings: whether the transaction list is shown,
 * the daily email summary, biometric login, which accounts appear in the canvas, and per-customer
 * notification, pay and buy menu flags. onCreate applies the stored theme and reads the
 * CustomerProfile held by BZApplication. It groups the profile's ProfileAccounts into one
 * TypeOfAppSettingsRow per customer id and hands these rows to a tiles adapter and a menu adapter.
 * The toolbar submit button reads the checkboxes and adapter rows back into a
 * CanvasSettingsUpdateRequest and, unless the profile's isSafeMode flag is set, posts it through
 * SubmitSettingsUpdate. A successful reply finishes this activity and WhoAmIOptionsActivity, while
 * the biometric choice lives only in default SharedPreferences under "use_biometrics".
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.TypeOfAppSettingsRow;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.customerprofile.CanvasSettingsResponse;
import za.co.torbeto.phoenix.common.global.customerprofile.CanvasSettingsUpdateRequest;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.canvas.CanvasAccount;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.canvas.CanvasSettings;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/*
This activity is used to customize things like the accounts shown and the items shown in the drawer.
 */

public class AppSettingsActivity extends AppCompatActivity implements TaskRunner.Callback<Object> {

    /**
     * Set in onCreate so that the background task, its dialogs and other activities can reach or
     * finish the current instance.
     */
    public static AppSettingsActivity thisActivity;
    private Context context;
    /**
     * Toolbar tint colours chosen from the theme in onCreate; colorImgTintDisabled takes the light
     * icon colour in both theme branches.
     */
    private int colorImgTint;
    private int colorTextTint;
    private int colorImgTintDisabled;
    /**
     * Copied from AccountsActivity.loggedInUser in onCreate and used for the header logo's image
     * id.
     */
    private static TypeOfUser loggedInUser;
    private Button submitButton;
    private SharedPreferences sharedPreferences;
    /**
     * One row per distinct customer id, later reordered so that non-friend customers come before
     * friends.
     */
    private List<TypeOfAppSettingsRow> accRowData;
    private CustomerProfile customerProfile;
    private ProfileAccount selectedProfile;
    private CheckBox showTransactions, dailyemail;
    private CheckBox biometricsLogin;
    private LinearLayout biometricsView;
    /**
     * Static so that SubmitSettingsUpdate.onPostExecute can hide it after the request finishes,
     * whatever the outcome.
     */
    private static RelativeLayout loadingMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        context = this;
        // The default preferences hold the theme, the optional MAIN_URL override and the
        // use_biometrics flag read below.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        //DARK & LIGHT SETTINGS
        String prefTheme = sharedPreferences.getString("theme","DARK");
        // Any stored value other than "LIGHT", including the "DARK" default, selects the dark
        // theme; setTheme must run before setContentView so that the inflated views pick up the
        // theme's attributes.
        if (prefTheme.equals("LIGHT")) {
            this.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(this,R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(this,R.color.colorToolbarTextLight);
            colorImgTintDisabled = ContextCompat.getColor(this,R.color.colorToolbarIconsLight);
        } else {
            this.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(this,R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(this,R.color.colorToolbarTextDark);
            colorImgTintDisabled = ContextCompat.getColor(this,R.color.colorToolbarIconsLight);
        }

        setContentView(R.layout.layout_appsettings);

        Toolbar toolbar = findViewById(R.id.appsettings_toolbar);
        setSupportActionBar(toolbar);
        ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText("App Settings");
        // The back arrow drawable is tinted with the theme's icon colour so it matches the toolbar
        // icons.
        Drawable myDrawable = ContextCompat.getDrawable(context, R.drawable.ic_backopen_white);
        DrawableCompat.wrap(myDrawable);
        DrawableCompat.setTint(myDrawable, colorImgTint);
        getSupportActionBar().setHomeAsUpIndicator(myDrawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Relies on the application object being a BZApplication that already holds a loaded
        // CustomerProfile; every later read of the profile assumes it is non-null.
        customerProfile = ((BZApplication)getApplicationContext()).getCustomerProfile();
        loggedInUser = AccountsActivity.loggedInUser;

        showTransactions = findViewById(R.id.show_account_transactions);
        biometricsLogin = findViewById(R.id.biometrics_login);
        biometricsView = findViewById(R.id.view_biometrics);
        dailyemail = findViewById(R.id.suppress_daily_mail);

        submitButton = toolbar.findViewById(R.id.btnSubmit);
        loadingMask = findViewById(R.id.loadingPanel);

        // Counts the users remembered for this install id; the count decides which biometric
        // option is offered below, and the data source is closed once it has been read.
        UniqueInstallID installID = new UniqueInstallID();
        String idHash = installID.id(this);
        UserDataSource uds = new UserDataSource(this, idHash);
        int userCnt = uds.getAll().size();
        uds.close();

        // Load the existing settings
        showTransactions.setChecked(customerProfile.isViewTransactionList());
        // The listener only swaps the label text, and it is attached after the initial setChecked,
        // so the first label shown is the layout's own.
        dailyemail.setChecked(customerProfile.isDailyEmailSummaryEnabled());
        dailyemail.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) dailyemail.setText(getResources().getString(R.string.appsettings_dailymail_checkenabled));
            else dailyemail.setText(getResources().getString(R.string.appsettings_dailymail_checkdisabled));
        });

        Log.w("BIOMETRICS", "SUPPORTED? "+BiometricUtils.isStrongHardwareSupported(thisActivity));
        Log.w("BIOMETRICS", "IS_CHECKED? "+sharedPreferences.getBoolean("use_biometrics",false));

        // Detect "Strongbox" hardware unavailability.  No multiple remembered profiles supported.
        if (userCnt == 1 && BiometricUtils.isStrongHardwareSupported(thisActivity).equals("NotEnrolled")) {
            biometricsLogin.setEnabled(true);
            biometricsLogin.setText("enable & enroll");
            sharedPreferences.edit().putBoolean("use_biometrics",false).apply();
            biometricsLogin.setChecked(false);
        } else if (userCnt == 1 && BiometricUtils.isStrongHardwareSupported(thisActivity).equals("NotSupported")) {
            biometricsLogin.setEnabled(false);
            biometricsLogin.setText("device not supported");
            sharedPreferences.edit().putBoolean("use_biometrics",false).apply();
            biometricsLogin.setChecked(false);
        } else if (userCnt > 1) {
            biometricsLogin.setEnabled(false);
            biometricsLogin.setText("multiple profiles not supported");
            sharedPreferences.edit().putBoolean("use_biometrics",false).apply();
            biometricsLogin.setChecked(false);
        } else if (sharedPreferences.getBoolean("use_biometrics",false) && userCnt == 1) {
            biometricsLogin.setEnabled(true);
            biometricsLogin.setText("enabled - use for secure login");
            biometricsLogin.setChecked(true);
        } else if (userCnt == 1) {
            biometricsLogin.setEnabled(true);
            biometricsLogin.setText("tap to enable");
            biometricsLogin.setChecked(false);
        }
        // Checking the box stores use_biometrics true and unchecking stores false; the enrolment
        // dialog is only a prompt.
        biometricsLogin.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Check again here to ensure that the biometric login can be activated
                if (!BiometricUtils.isStrongHardwareSupported(thisActivity).equals("Supported")) {
                    Log.w("SETTINGS", "Show & enroll fingerprints and face");
                    Drawable fingerprintDrawable = ContextCompat.getDrawable(thisActivity,R.drawable.ic_fingerprint);
                    DrawableCompat.wrap(fingerprintDrawable).setTint(colorImgTint);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                    builder.setCancelable(false)
                            .setIcon(fingerprintDrawable)
                            .setMessage("You don't have fingerprint or face biometrics enrolled on this device.  Do you want to enroll it now?")
                            .setTitle("Enable biometric login")
                            .setPositiveButton("Yes", (dialog, id) -> {

                                Intent fingerprintIntent;
                                // From Android 11 (API R) the biometric enrolment screen is opened
                                // with BIOMETRIC_STRONG as the allowed authenticator; older
                                // versions fall back to the general security settings screen.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    fingerprintIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                                    fingerprintIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                                            BiometricManager.Authenticators.BIOMETRIC_STRONG);
                                } else {
                                    fingerprintIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                }

                                // A null resolveActivity means no installed activity handles the
                                // intent; calling startActivity then would throw
                                // ActivityNotFoundException, so a second dialog asks the user to
                                // open settings by hand.
                                if (fingerprintIntent.resolveActivity(context.getPackageManager()) != null) {
                                    // Launch FingerPrint Intent
                                    Log.e("BIO_UTIL","Trying to launch fingerprint intent.");
                                    context.startActivity(fingerprintIntent);
                                } else {
                                    // NO INTENT AVAILABLE
                                    Log.e("BIO_UTIL","There is no intent available to enroll fingerprints");
                                    final AlertDialog.Builder ab = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                                    ab.setCancelable(false)
                                            .setIcon(fingerprintDrawable)
                                            .setMessage("Cannot launch your device security settings.  Please start it manually to enroll and enable biometrics")
                                            .setTitle("Enable biometrics")
                                            .setNeutralButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
                                    ab.create().show();
                                }

                                // The first dialog is dismissed on both paths, after the intent is
                                // launched or the fallback dialog is shown.
                                dialog.dismiss();

                            })
                            .setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());
                    builder.create().show();
                }

                sharedPreferences.edit().putBoolean("use_biometrics",true).apply();
                biometricsLogin.setText("secure login enabled");
            } else {
                Log.w("SETTINGS", "Disable login action");
                sharedPreferences.edit().putBoolean("use_biometrics",false).apply();
                biometricsLogin.setText("tap to enable");
            }
        });

        TileImageView userLogo = findViewById(R.id.entity_logo);
        TextView userName = findViewById(R.id.entity_name);
        RecyclerView accList = findViewById(R.id.account_list);
        RecyclerView profilesList = findViewById(R.id.profile_list);
        userLogo.setImageURL(thisActivity, loggedInUser.getImageId(), true, true, null);
        // Assumes the profile has an individual primary check account; its holder's full name is
        // used as the header name.
        userName.setText(customerProfile.getIndividualPrimaryCheckAccount().getCustomerFullName());

        accList.removeAllViewsInLayout();
        profilesList.removeAllViewsInLayout();

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        LinearLayoutManager layoutManagerProfiles = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        accList.setLayoutManager(layoutManager);
        profilesList.setLayoutManager(layoutManagerProfiles);

        accRowData = new ArrayList<>();

        //region INSERT THE ACCOUNTS AND PROFILE INTO A SPARSE ARRAY FOR EASIER REFERENCE AND SORTING ORDER
        LongSparseArray<ProfileAccount> profileSparseArray = new LongSparseArray<>();
        Log.w("ACC_SETTINGS","Profile Accounts size: "+customerProfile.getProfileAccounts().size());
        for (ProfileAccount pa : customerProfile.getProfileAccounts()) {
            // A negative indexOfKey means the customer id is not stored yet. Later accounts of the
            // same customer are skipped, so the first one supplies the row's name, image and menu
            // and notification flags.
            if (profileSparseArray.indexOfKey(pa.getCustomerid()) < 0) {
                //doesn't exist.
                profileSparseArray.append(pa.getCustomerid(), pa);
            }
        }
        //endregion

        //go through the sparse array to create the data source
        for (int a=0; a<profileSparseArray.size(); a++) {
            long cid = profileSparseArray.keyAt(a);
            ProfileAccount pa = profileSparseArray.get(cid);
            Log.e("PROFILE", pa.getCustomerName()+" "+ pa.getFriendUserId() + " " + pa.getCustomerid() + " " + cid + " "+pa.isFriend()+" "+pa.isPrimaryAccount());
            Log.e("PROFILE", pa.getAccountid() + " owner: " + pa.isOwner() + " mo: " + pa.isMandatedOfficial());

            // Customer-level flags come from that representative account; the full account list is
            // attached further down.
            TypeOfAppSettingsRow rowEntry = new TypeOfAppSettingsRow();
            rowEntry.setCustomerId(cid);
            rowEntry.setName(pa.getCustomerName());
            new Image();
            rowEntry.setImage(pa.getImage());
            rowEntry.setFriend(pa.isFriend());
            rowEntry.setShowPayMenu(pa.isViewPayMenuItem());
            rowEntry.setShowBuyMenu(pa.isViewBuyMenuItem());
            rowEntry.setNotifyOn(pa.isMayReceiveNotifications());

            accRowData.add(rowEntry);
        }


        //region FIRST MAKE SURE THAT THE ACCOUNTS ARE ORDERED WITH FRIENDS AT THE END
        List<TypeOfAppSettingsRow> orderedData = new ArrayList<>();
        for (TypeOfAppSettingsRow tos : accRowData) { if (!tos.isFriend()) orderedData.add(tos); }
        // The second pass runs only when at least one friend row exists, and it appends every row
        // the first pass did not take.
        if (accRowData.size() != orderedData.size()) {
            for (TypeOfAppSettingsRow tos: accRowData) { if (!orderedData.contains(tos)) orderedData.add(tos); }
        }
        accRowData = orderedData;
        //endregion

        //region BUILD THE TILES TO BE DISPLAYED
        for (TypeOfAppSettingsRow tos : accRowData) {
            tos.setAccounts(new ArrayList<>());

            // collect the accounts belonging to this customer
            for (ProfileAccount pa : customerProfile.getProfileAccounts()) {
                if (pa.getCustomerid().equals(tos.getCustomerId())) tos.getAccounts().add(pa);
            }
        }

        // Put the primary account first for every profile that is not a friend
        for (TypeOfAppSettingsRow tos : accRowData) {
            if (!tos.isFriend()) {
                List<ProfileAccount> orderedProfiles = new ArrayList<>();
                for (ProfileAccount pa : tos.getAccounts()) {
                    if (pa.isPrimaryAccount()) {
                        orderedProfiles.add(pa);
                        tos.setImage(pa.getImage());
                    }
                }
                for (ProfileAccount pa : tos.getAccounts()) {
                    if (!orderedProfiles.contains(pa)) orderedProfiles.add(pa);
                }

                tos.setAccounts(orderedProfiles);
            }
        }
        //endregion


        AppSettingsTilesAdapter atsAdapter = new AppSettingsTilesAdapter(this, R.layout.layout_appsettings_tile_row, accRowData);

        //region ONLY KEEP PROFILES THAT ARE NOT OF TYPE FRIEND FOR THE MENU MODIFICATIONS
        List<TypeOfAppSettingsRow> menuData = new ArrayList<>();
        for (TypeOfAppSettingsRow tos : accRowData) { if (!tos.isFriend()) menuData.add(tos); }
        //endregion

        AppSettingsMenuAdapter amsAdapter = new AppSettingsMenuAdapter(this, R.layout.layout_appsettings_menu_row, menuData);

        accList.setAdapter(atsAdapter);
        profilesList.setAdapter(amsAdapter);

        //region SUBMIT THE CHANGES MADE BY THE USER
        submitButton.setOnClickListener (clickedView -> {

            CanvasSettingsUpdateRequest canvasSettingsUpdate = new CanvasSettingsUpdateRequest();

            CanvasSettings settings = new CanvasSettings();
            settings.setViewTransactionList(showTransactions.isChecked());
            settings.setDailyEmailSummaryEnabled(dailyemail.isChecked());
            ((BZApplication) getApplicationContext()).getCustomerProfile().setDailyEmailSummaryEnabled(dailyemail.isChecked());

            List<CanvasAccount> resAccounts = new ArrayList<>();

            // Produces one CanvasAccount per ProfileAccount of every tile row, reading the rows
            // through the static AppSettingsTilesAdapter.getItem.
            for (int a=0; a<Objects.requireNonNull(accList.getAdapter()).getItemCount(); a++) {
                TypeOfAppSettingsRow rowEntry = AppSettingsTilesAdapter.getItem(a);
                for (ProfileAccount pa : rowEntry.getAccounts()) {
                    Log.i("UPDATE_ACCOUNT","Account name: "+pa.getName());
                    CanvasAccount ca = new CanvasAccount();

                    ca.setAccountId(pa.getAccountid());
                    ca.setCustomerId(pa.getCustomerid());
                    // A non-friend individual's primary check account is always sent as visible in
                    // the canvas, whatever its own isViewInCanvas toggle says; every other account
                    // sends its toggle as is.
                    if (!pa.isFriend() && pa.getCustomerTypeType().equals(CustomerType.INDIVIDUAL) &&
                            pa.getAccountTypeType().equals(AccountType.CHECK) && pa.isPrimaryAccount()) {
                        // Force the enabling of primary account
                        ca.setViewInCanvas(true);
                    } else ca.setViewInCanvas(pa.isViewInCanvas());
                    // Only non-friend accounts carry the row's notification flag; friend accounts
                    // leave it unset.
                    if (!pa.isFriend()) ca.setMayReceiveNotifications(rowEntry.isNotifyOn());
                    Log.i("UPDATE_ACCOUNT", "Acc: "+ca.getAccountId() + " View? " +ca.isViewInCanvas());

                    resAccounts.add(ca);
                }
            }
            // For each non-friend row, the pay and buy menu flags are copied onto the first
            // CanvasAccount with a matching customer id; the break means later accounts of that
            // customer do not get these flags.
            for (int a=0; a< Objects.requireNonNull(profilesList.getAdapter()).getItemCount(); a++) {
                TypeOfAppSettingsRow rowEntry = AppSettingsTilesAdapter.getItem(a);
                if (!rowEntry.isFriend()) {
                    for (int c=0; c<resAccounts.size(); c++) {
                        if (resAccounts.get(c).getCustomerId() == rowEntry.getCustomerId()) {
                            //Update the viewable menu item in the canvas account
                            resAccounts.get(c).setViewBuyMenuItem(rowEntry.isShowBuyMenu());
                            resAccounts.get(c).setViewPayMenuItem(rowEntry.isShowPayMenu());
                            break;      //jump to next row
                        }
                    }
                }
            }

            settings.setCanvasAccounts(resAccounts);

            canvasSettingsUpdate.setCanvasSettings(settings);
            // The user id is set again in the background task, together with the device info, just
            // before sending.
            canvasSettingsUpdate.setUserId(AccountsActivity.loggedInUser.getUserID());

            //region FORM THE URI TO THE ENDPOINT TO WORK ON
            //check to see if the safemode is on
            if (!((BZApplication)getApplicationContext()).getCustomerProfile().isSafeMode()) {

                loadingMask.setVisibility(View.VISIBLE);

                String phoenixUrl;
                // A non-empty MAIN_URL preference overrides the base URL resource.
                String baseUrl = sharedPreferences.getString("MAIN_URL","").length()>0 ? sharedPreferences.getString("MAIN_URL","") : thisActivity.getResources().getString(R.string.service_baseURL);
                // The first substring found in the lowercased base URL picks the matching service
                // URL resource; for example, a base containing "int01." selects
                // service_phoenix_intURL. With no match the base URL itself is used, and the
                // settings-update path is appended in every case.
                if (baseUrl.toLowerCase().contains("dev02.")) {
                    phoenixUrl = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                } else if (baseUrl.toLowerCase().contains("api-qa.")) {
                    phoenixUrl = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                } else if (baseUrl.toLowerCase().contains("api.")) {
                    phoenixUrl = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                } else if (baseUrl.toLowerCase().contains("int01.")) {
                    phoenixUrl = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                } else phoenixUrl = baseUrl;        //Safety incase it was a static uri
                phoenixUrl += getResources().getString(R.string.url_application_settings_update);
                //endregion

                //region SUBMIT THE USER UPDATE DETAILS
                new SubmitSettingsUpdate(thisActivity).execute(phoenixUrl, canvasSettingsUpdate);
                //endregion

            } else {
                // Do not perform the action, but show a message to the user that the action cannot be performed while in safemode
                Snackbar snackbar = Snackbar.make(accList, context.getResources().getString(R.string.safemode_blurp), Snackbar.LENGTH_LONG);
                // The snackbar is recoloured, moved to the top with 10px margins and given the
                // asset Roboto font; the cast assumes its layout params are
                // FrameLayout.LayoutParams.
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)snackbar.getView().getLayoutParams();
                params.gravity = Gravity.TOP;
                params.setMargins(10,10,10,0);
                snackbar.getView().setLayoutParams(params);
                snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf"));
                snackbar.show();
            }
        });
        //endregion
    }

    /**
     * Sends the update as JSON over HTTPS off the UI thread. startInBackground always returns JSON
     * text: the server body on HTTP 200, or a serialized CanvasSettingsResponse built locally on
     * any error, so onPostExecute can parse a single type.
     */
    private class SubmitSettingsUpdate extends BackgroundTask {

        String url;
        private String TAG = "ACCSETTINGS_UPDATE";
        private CanvasSettingsUpdateRequest uRequest;
        private CanvasSettingsResponse uResponse;

        SubmitSettingsUpdate(Context context) {
            super(context);
        }

        @Override
        protected Object startInBackground(Object... objects) {

            // objects[0] is the endpoint URL and objects[1] the CanvasSettingsUpdateRequest,
            // matching the execute call in onCreate.
            url = objects[0].toString();
            uRequest = (CanvasSettingsUpdateRequest)objects[1];
            // User id and device info come from the static AccountsActivity.loggedInUser at send
            // time.
            uRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            uRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));

            StringBuilder result = new StringBuilder();
            // The request is serialized once; the same string, trimmed, gives both the
            // Content-Length and the body.
            String submissionString = GsonHelper.customGson.toJson(uRequest);
            try {
                Log.i("APPSETTINGS", "Connecting to: " + url);
                Log.i("APPSETTINGS", "Submitting   : " + submissionString);
                URL urlRef = new URL(url);
                HttpsURLConnection conn = (HttpsURLConnection) urlRef.openConnection();

                // The accept-encoding header allows a gzip reply, which is unwrapped below when
                // the response says so.
                conn.setInstanceFollowRedirects( true );
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                conn.setRequestProperty("accept-encoding", "gzip,deflate");
                conn.setRequestProperty("X-Environment","android");

                // FORCE HOSTNAME VERIFICATION
                conn.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(hostname, session);
                    Log.w("HNV", "HostNameVerifier! " + verified);

                    return verified;
                });

                // The length is counted from the default-charset bytes, which on Android is UTF-8,
                // the same encoding used when the body is written below.
                final byte[] postData = submissionString.trim().getBytes();
                int postDataLength = postData.length;
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                // The bearer token is read from the static AccountsActivity.accessToken.
                conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);

                // give it 15 seconds to respond
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Send the POST out
                conn.connect();
                // Opening the output stream and writing the body must happen before
                // getResponseCode, which completes the request and reads the status.
                DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
                printout.write(submissionString.trim().getBytes(StandardCharsets.UTF_8));
                printout.flush();

                // Start the connection
                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    // This means we should have received our reply from the server
                    InputStreamReader in;

                    // The body is gunzipped only when Content-Encoding is exactly "gzip"; the
                    // reader then decodes with the default charset.
                    if ("gzip".equals(conn.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(conn.getInputStream());
                    }

                    // Scan the response and record all input until EOF
                    for (int data = in.read(); data != -1; data = in.read()) {
                        result.append((char) data);
                    }
                    in.close();

                } else {
                    // The calling failed here
                    uResponse = new CanvasSettingsResponse();
                    uResponse.setErrorCode(ErrorCode.BAD_GATEWAY);
                    uResponse.setErrorCodeMessage(String.format("[%s] %s", conn.getResponseCode(), conn.getResponseMessage()));
                    result = new StringBuilder(GsonHelper.customGson.toJson(uResponse));
                }
                conn.disconnect();
            } catch (IOException io) {

                io.printStackTrace();

                // Most likely the device is offline
                uResponse = new CanvasSettingsResponse();
                uResponse.setErrorCode(ErrorCode.IO_ERROR);
                uResponse.setErrorCodeMessage(String.format("[%s] %s", HttpURLConnection.HTTP_CLIENT_TIMEOUT, io.getLocalizedMessage()));

                result = new StringBuilder(GsonHelper.customGson.toJson(uResponse));
            }

            // A StringBuilder is returned; onPostExecute turns it into a String with toString.
            return result;
        }

        @Override
        protected void onPostExecute(Object submissionResult) {
            String rawResult = submissionResult.toString();

            Log.e("UPDATEREQUEST", rawResult);
            // Parses either the server body or the locally built error JSON into a
            // CanvasSettingsResponse.
            uResponse = GsonHelper.customGson.fromJson(rawResult,CanvasSettingsResponse.class);

            // Success is decided by comparing the numeric error code with ErrorCode.SUCCESS's
            // code.
            if (uResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                ((BZApplication) thisActivity.getApplicationContext()).shouldExecuteOnResume = true;
                WhoAmIOptionsActivity.thisActivity.finish();
                AppSettingsActivity.thisActivity.finish();
            } else {
                // Failures show the code and message in a long toast, and the user stays on this
                // screen.
                Toast.makeText(thisActivity, String.format("[%s] %s", uResponse.getErrorCode(), uResponse.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
            }
            // The loading mask shown on submit is hidden on both outcomes.
            AppSettingsActivity.loadingMask.setVisibility(View.GONE);
        }
    }

    /*
     *  Implementation of the TaskRunner.Callback interface.
     *  UNUSED
     *  */
    @Override
    public void onComplete(Object result) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Both the app's own R.id.home and the platform's android.R.id.home go back, and the event
        // is still passed to the superclass afterwards.
        if( menuItem.getItemId() == R.id.home ) {
            onBackPressed();
        } else if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key event stamps the current time into the shared last-activity fields of
        // AccountsActivity and LocationService.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }


}
