/*
 * Runs a three-step invite flow on one screen: an entry form, a confirmation view and a thank-you
 * view, each a fragment swapped into the content area. A single toolbar button drives the flow.
 * onClick reads currentFragment to decide whether to validate, submit or finish, and onBackPressed
 * uses the same field to go back or close. One shared Bundle, data, carries the entered name and
 * number plus the layout id each fragment inflates. SubmitInvite posts the invite as JSON over
 * HTTPS in the background and, on a success code, loads the thank-you step.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.external.pojo.invite.SendInviteRequest;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffQueryResponse;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class InviteSomeoneActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bundle key under which each fragment finds the layout resource it inflates; the confirm
     * fragment reads the same key.
     */
    private static String PARAM_CONTENT_VIEW = "content_view";
    final static String TAG = "Friends";
    static final String SECURITY_REFRESH_ONE = "za.co.talderex.refreshtoken";

    private InviteSomeoneFragment inviteFragment;
    private Bundle data;
    private TextView toolbarTitle;

    private LinearLayout content;

    private TileImageView accountImage;
    private TextView entityName;
    private TextView accountName;
    private TextView accountBalance;

    /**
     * Static so code outside this instance can reach the toolbar action button. Its text
     * ("Invite", "Confirm", "Finish") also serves as a check in onClick.
     */
    public static Button confirmButton;

    private Long accessExpiry;
    private Context context;

    /**
     * Layout id of the step now on screen. onClick and onBackPressed branch on it, so it must
     * change whenever a step's fragment is loaded.
     */
    private int currentFragment;

    /**
     * Overlay shown while the invite request is in flight and hidden when the task finishes.
     */
    private RelativeLayout mask;

    private static CustomerProfile userProfile;
    /**
     * Sending account picked in onCreate. It stays null when no profile account matches, which the
     * header code guards against.
     */
    private static ProfileAccount fromAccount;
    static private ImageView formLogo;

    private int colorImgTint;
    private int colorTextTint;
    private int colorImgTintDisabled;
    private InviteSomeoneConfirmFragment confirmFragment;

    private static SharedPreferences sharedPreferences;

    /**
     * Set in onCreate so the static loadFragment and backToFragment can reach the fragment
     * manager. Calling them before any instance is created would dereference null.
     */
    private static InviteSomeoneActivity thisActivity;

    private InviteSomeoneThankYouFragment thankYouFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "Starting Friends Activity");

        thisActivity = this;
        context = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // The theme is applied before setContentView so the inflated layout uses its attributes;
        // an unset preference falls back to "DARK". The disabled tint is the light icon colour in
        // both branches.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            this.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            colorImgTintDisabled = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        } else {
            this.setTheme(R.style.AppTheme_Dark);

            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            colorImgTintDisabled = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        }
        setContentView(R.layout.layout_invite_someone);

        Drawable upArrow;
        // The back arrow is tinted through a wrapped drawable so it matches the toolbar icon
        // colour of the chosen theme.
        upArrow = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        Drawable wrapDrawable = DrawableCompat.wrap(upArrow);
        DrawableCompat.setTint(wrapDrawable, colorImgTint);

        Toolbar toolbar = this.findViewById(R.id.generic_toolbar);
        this.toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        this.confirmButton = (Button)toolbar.findViewById(R.id.btnConfirm);

        this.formLogo = (ImageView)toolbar.findViewById(R.id.logo);
        this.entityName = this.findViewById(R.id.entity_name);
        this.accountName = this.findViewById(R.id.account_name);
        this.accountImage = this.findViewById(R.id.entity_logo);
        this.mask = this.findViewById(R.id.popup_mask);
        this.content = this.findViewById(R.id.content);


        //set the logged in user
        userProfile = ((BZApplication)this.getApplicationContext()).getCustomerProfile();

        // Takes the first profile account that is primary, held by a mandated official and of type
        // CHECK; the break stops at that first match. It is wrapped with an empty image byte array
        // and the logged-in user's id.
        for(za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account:userProfile.getProfileAccounts()) {
            if ((account.isPrimaryAccount()) &&(account.isMandatedOfficial())) {
                if (account.getAccountTypeType().equals(AccountType.CHECK)) {
                    fromAccount = new ProfileAccount(account, new byte[0], AccountsActivity.loggedInUser.getUserID());
                    break;
                }
            }
        }

        mask.setVisibility(View.GONE);
        this.setSupportActionBar(toolbar);
        this.toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        if (this.toolbarTitle != null ){
            this.toolbarTitle.setText("Invite someone");
        }

        this.getSupportActionBar().setHomeAsUpIndicator(upArrow);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The avatar is only requested when the account has an image with a non-empty id.
        if ((fromAccount != null) && (fromAccount.getImage() != null ) && (!fromAccount.getImage().getImageId().isEmpty())) {
            this.accountImage.setImageURL(thisActivity, fromAccount.getImage().getImageId(), fromAccount.getImage().isFace(), true, null);
        }
        if (fromAccount != null) {
            entityName.setText(fromAccount.getCustomerName());
        }

        /*
          Start the first fragment
         */
        data = new Bundle();
        // A single Bundle is reused for every step, so each fragment sees the name, number and
        // layout id written so far.
        data.putString("fromActivity", "InviteSomeoneActivity");
        this.currentFragment = R.layout.fragment_invitesomeone;
        data.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_invitesomeone);
        inviteFragment = InviteSomeoneFragment.create(data);

        //Open the first fragment
        loadFragment(inviteFragment);

        confirmButton.setText("Invite");

        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
    }


    /**
     * Replaces the content area and pushes the transaction under the fragment's class name, which
     * is the name backToFragment pops to. A null fragment is ignored. commit is asynchronous, so
     * the swap happens after this returns.
     */
    public static void loadFragment(Fragment fragment) {
        // load fragment
        if (fragment != null) {
            FragmentManager fragmentManager = thisActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content, fragment);
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        }
    }

    /**
     * With flag 0, popBackStackImmediate removes the entries above the named one and leaves it on
     * top. For example, with the form then the confirm step on the stack, popping to the form
     * removes only the confirm entry.
     */
    public static void backToFragment(Fragment fragment) {
        // return to named fragment
        thisActivity.getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName(), 0);
    }

    @Override
    public void onBackPressed() {
        // On the form or thank-you step, back closes the activity. On the confirm step it returns
        // to the form and restores the "Invite" label. Any other value of currentFragment does
        // nothing.
        int backView = currentFragment;

        if (this.currentFragment == R.layout.fragment_invitesomeone) {
            super.onBackPressed();
            finish();
        } else if (this.currentFragment == R.layout.fragment_thankyou) {
            super.onBackPressed();
            finish();
        } else if (backView == R.layout.fragment_invitesomeone_confirm) {
            currentFragment = R.layout.fragment_invitesomeone;
            data.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_invitesomeone);
            backToFragment(inviteFragment);
            confirmButton.setText("Invite");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed so it behaves like system back.
            // Every item reports as handled.
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }

    @Override
    public void onClick(View v) {

         if (currentFragment == R.layout.fragment_invitesomeone) {
             EditText cellContact = findViewById(R.id.invite_friend_cellno);
             EditText cellName = findViewById(R.id.invite_friend_name);
             boolean isReadyToConfirm = true;
             // The entries are stored before validation so the confirm fragment can show them once
             // it is created from data.
             data.putString("name", cellName.getText().toString());
             data.putString("cellphoneNumber",cellContact.getText().toString());

             /*
                 Lets do some checks before confirming
             */
             if (!(cellName.getText().toString().length() > 1)) {
                 isReadyToConfirm = false;
             }
             if (!(cellContact.getText().toString().length() == 10)) {
                 isReadyToConfirm = false;
             }

             /*
                 Do we have all the information?
              */
             if (isReadyToConfirm) {
                 currentFragment = R.layout.fragment_invitesomeone_confirm;
                 data.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_invitesomeone_confirm);
                 confirmFragment = InviteSomeoneConfirmFragment.create(data);
                 loadFragment(confirmFragment);
                 confirmButton.setText("Confirm");
             } else {
                 cellContact.setError("Please validate!");
                 cellContact.requestFocus();
             }
         } else if (currentFragment == R.layout.fragment_invitesomeone_confirm) {
             // On the confirm step the submit happens only while the button reads "Confirm". The
             // thank-you step falls to the final else and closes.
             if (confirmButton.getText().equals("Confirm")) {
                 //send it
                 mask.setVisibility(View.VISIBLE);
                 // The mask goes up before the task starts, and onPostExecute hides it again
                 // whatever the outcome.
                 SubmitInvite submit = new SubmitInvite(thisActivity) ;
                 submit.execute("");
             } else {
                 finish();
             }
         } else {
             finish();
         }
    }

    /**
     * Builds and posts the invite off the UI thread and returns the response body as a String.
     * onPostExecute then parses it on the UI thread and advances the flow on success.
     */
    private class SubmitInvite extends BackgroundTask {

        private Context context;
        private SendInviteRequest mRequest;

        SubmitInvite(Context context) {
            super(context);
            this.context = context;


        }


        @Override
        protected Object startInBackground(Object... strings) {
            // The base URL comes from the MAIN_URL preference, or the string resource if none is
            // stored. A substring match swaps it for one of four configured service URLs, tested
            // in the order shown. If none match, the stored URL is used unchanged. The invite path
            // is then appended.
            String beaconURL = sharedPreferences.getString("MAIN_URL",getResources().getString(R.string.service_baseURL));
            if (beaconURL.contains("dev02.")){
                beaconURL = getResources().getString(R.string.service_phoenix_baseURL);
            } else if (beaconURL.contains("api-qa.")){
                beaconURL = getResources().getString(R.string.service_phoenix_qaURL);
            } else if (beaconURL.contains("api.")){
                beaconURL = getResources().getString(R.string.service_phoenix_prodURL);
            } else if (beaconURL.contains("int01.")) {
                beaconURL = getResources().getString(R.string.service_phoenix_intURL);
            }
            beaconURL = beaconURL + getResources().getString(R.string.url_phoenix_invite_someone);

            mRequest = new SendInviteRequest();
            mRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(
                    AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            // The name and number come from the shared data bundle filled in onClick. The country
            // code is always 27, regardless of the user's stored dialling code.
            mRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            mRequest.setName(data.getString("name"));
            mRequest.setPhoneNumber(data.getString("cellphoneNumber"));
            mRequest.setPhoneCountryCode(String.valueOf(27));

            Log.w(TAG, "Connecting to " + beaconURL);
            String payLoad = GsonHelper.customGson.toJson(mRequest);

            StringBuilder response = new StringBuilder();
            Log.d(TAG, "Submitting: " + payLoad);
            try {
                URL url = new URL(beaconURL);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                conn.setRequestProperty("accept-encoding", "gzip,deflate");
                conn.setRequestProperty("X-Environment", "android");

                conn.setRequestProperty("Content-Encoding", "gzip");
                // Content-Length is the byte count of the trimmed payload in the default charset,
                // the same bytes written below, not the character count.
                int payloadLength = payLoad.trim().getBytes().length;

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Length", String.valueOf(payloadLength));

                String bearerAccess = "Bearer " + AccountsActivity.accessToken;

                conn.setRequestProperty("Authorization", bearerAccess);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The body is written after connect. getResponseCode then completes the exchange
                // and blocks for at most the 15-second read timeout.
                conn.connect();

                DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
                outputStream.write(payLoad.trim().getBytes());
                outputStream.flush();

                // There are three outcomes. 200 reads the body, un-gzipping it when the server
                // reports gzip. 502 synthesises an error JSON with BAD_GATEWAY. Any other code is
                // only logged and leaves response empty.
                int HttpResult = conn.getResponseCode();
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    Reader in;
                    if ("gzip".equals(conn.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                        Log.i(TAG, "Reading gzip data.....");
                    } else {
                        Log.i(TAG, "Reading not zipped data...");
                        in = new InputStreamReader((conn.getInputStream()));
                    }
                    int ch;
                    // The body is read one char at a time until end of stream at -1.
                    while((ch = in.read())!=-1){
                        response.append((char)ch);
                    }
                    in.close();
                } else if (HttpResult == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    SupportStaffQueryResponse qr = new SupportStaffQueryResponse();
                    qr.setErrorCode(ErrorCode.BAD_GATEWAY);
                    qr.setErrorCodeMessage(conn.getResponseMessage());
                    response = new StringBuilder(GsonHelper.customGson.toJson(qr));

                } else {
                    Log.e(TAG, conn.getResponseMessage() + " (" + conn.getResponseCode() + ")");

                }
                conn.disconnect();

            }
            catch (IOException io)
            {
                // An I/O failure becomes a StandardResponse JSON with IO_ERROR. Its message is
                // prefixed with a bracketed number, so onPostExecute still receives parseable
                // text.
                io.printStackTrace();
                StandardResponse standardResponse = new StandardResponse();
                standardResponse.setErrorCode(ErrorCode.IO_ERROR);
                standardResponse.setErrorCodeMessage(String.format("[%s] %s" ,
                        2185, io.getMessage()));
                response = new StringBuilder(GsonHelper.customGson.toJson(standardResponse));
            }

            // An empty string is returned for status codes other than 200 and 502.
            return response.toString();
        }

        @Override
        protected void onPostExecute(Object s) {

            Log.v ("RELATIONSHIPBANKER", s.toString());
            Gson gson = GsonHelper.customGson;
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            /*
                Check the response!
            */
            StandardResponse sr = gson.fromJson(s.toString(), StandardResponse.class);

            // Only a success error code advances to the thank-you step. Anything else leaves the
            // confirm step showing with "Confirm", so the user can press it again. That includes
            // an empty response, which Gson parses to null.
            if (sr != null && sr.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                currentFragment = R.layout.fragment_thankyou;
                data.putInt(PARAM_CONTENT_VIEW, currentFragment);
                thankYouFragment = InviteSomeoneThankYouFragment.create(data);
                loadFragment(thankYouFragment);
                confirmButton.setText("Finish");
                // The up arrow is hidden on the thank-you step, so the "Finish" button (the final
                // else in onClick) or system back closes the activity.
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                toolbarTitle.setText("  Thank you!");
            }

            // The overlay is looked up again and hidden in every outcome, success or not.
            RelativeLayout mask = findViewById(R.id.popup_mask);
            mask.setVisibility(View.GONE);
        }

    }

}
