/*
 * Shows the users paired to one device and lets the logged-in user unpair themselves from a device
 * other than the one running the app. The device comes from the deviceSerial, deviceName and
 * deviceStatus intent extras. onCreate applies the saved theme, builds the toolbar and starts
 * GetPairedUsersAsync, which POSTs a DeviceUserRequest and fills the list from the JSON reply.
 * Tapping a row stores selectedUser and decides whether the unpair icon appears. Confirming its
 * dialog runs UnpairDevice, whose success reloads the list through GetPairedUsersAsync. Both tasks
 * hand back JSON text, either the server body or an error built on the device, so their
 * onPostExecute methods always parse one shape.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.external.pojo.device.DeviceUser;
import za.co.torbeto.phoenix.common.external.pojo.device.DeviceUserRequest;
import za.co.torbeto.phoenix.common.external.pojo.device.DeviceUserResponse;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.device.dto.DevicePairingRequest;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class PairedUsersActivity extends AppCompatActivity {

    /**
     * Copied from the static AccountsActivity.loggedInUser in onCreate and passed to the first
     * list request; the click listener and UnpairDevice read the static field directly instead.
     */
    private TypeOfUser loggedInUser;
    /**
     * Profile held by the application object; its primary check account supplies the name and logo
     * shown in the header.
     */
    private CustomerProfile userProfile;

    /**
     * Both context and thisActivity are set to this activity in onCreate, so lambdas and inner
     * classes can reach it without qualifying this.
     */
    private Context context;
    private PairedUsersActivity thisActivity;
    private RelativeLayout loadingPanel;
    private Toolbar toolbar;
    private Button submitButton;

    /**
     * Static so the static GetPairedUsersAsync task can set the adapter on it directly; onCreate
     * reassigns it each time the activity is created.
     */
    private static ListView pairedUsersList;

    private String TAG = "PAIREDUSERS";

    private SharedPreferences sharedPreferences;

    private TextView greyBarText;
    private CheckBox showSplash;
    private ImageView unpair;

    /**
     * Set by onUserClick on every tap and read later by the unpair dialog and the UnpairDevice
     * constructor, so those only work after a row has been tapped.
     */
    private DeviceUser selectedUser;

    private long tokenExpiry;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setTheme below runs before setContentView, because a theme chosen after the layout is
        // inflated would not apply to the views.
        super.onCreate(savedInstanceState);
        context = this;
        thisActivity = this;

        int drawableColor = 0;
        int textColor = 0;
        int imageColor = 0;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Any stored value other than LIGHT, including a missing key, which defaults to DARK,
        // selects the dark theme and its toolbar colours.
        if(sharedPreferences.getString("theme", "DARK").equals("LIGHT"))
        {
            setTheme(R.style.AppTheme_Light);
            drawableColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            textColor = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            imageColor =  ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        }
        else
        {
            setTheme(R.style.AppTheme_Dark);
            drawableColor = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            textColor = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            imageColor =  ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        }

        final Drawable upArrow = ContextCompat.getDrawable(context, R.drawable.ic_backopen_white);
        final Drawable trashCan = ContextCompat.getDrawable(context, R.drawable.ic_delete_wc_bin);

        // The back arrow and bin icon are tinted with the toolbar icon colour of the chosen theme
        // so they match the toolbar in both themes.
        DrawableCompat.wrap(upArrow).setTint(drawableColor);
        DrawableCompat.wrap(trashCan).setTint(drawableColor);

        setContentView(R.layout.layout_paired_devices_users);

        toolbar = findViewById(R.id.paired_devices_users_toolbar);

        loggedInUser = AccountsActivity.loggedInUser;
        userProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();

        TileImageView imageView = findViewById(R.id.entity_logo);
        TextView profileName = findViewById(R.id.entity_name);
        // Throws if the application has no customer profile or no primary check account, so this
        // screen expects them to be loaded before it opens.
        profileName.setText(userProfile.getIndividualPrimaryCheckAccount().getCustomerName());

        imageView.setImageURL(thisActivity, userProfile.getIndividualPrimaryCheckAccount().getImage().getImageId(), userProfile.getIndividualPrimaryCheckAccount().getImage().isFace(), true, null);

        // The serial picks the device whose users are listed; the click listener compares the same
        // extra with this phone's own serial.
        String deviceSerial = getIntent().getStringExtra("deviceSerial");

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The built-in title is hidden; the device name goes into the layout's own toolbar_title
        // view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getIntent().getStringExtra("deviceName"));

        loadingPanel = findViewById(R.id.loadingPanelonPairedUsers);
        pairedUsersList = findViewById(R.id.paired_devices_users_list);

        submitButton = toolbar.findViewById(R.id.submit_btn);
        unpair = toolbar.findViewById(R.id.unpair_device);

        pairedUsersList.setOnItemClickListener(onUserClick);

        submitButton.setText("Finish");
        submitButton.setEnabled(true);
        // Finish only closes the screen; unpairing happens through the separate bin icon.
        submitButton.setOnClickListener(v -> finish());

        unpair.setImageDrawable(trashCan);

        Log.w(TAG, "STATUS: " + getIntent().getStringExtra("deviceStatus"));

        // Hidden at start; only onUserClick makes it visible, and only for the logged-in user's
        // own row on another, active device.
        unpair.setVisibility(View.GONE);
        unpair.setOnClickListener(v ->
        {
            AlertDialog.Builder builder;

            String newTheme = sharedPreferences.getString("theme", "DARK");

            if (newTheme.equals("LIGHT"))
                builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
            else
                builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);

            // The second setCancelable(false) overrides the first, so back presses and outside
            // taps do not close the dialog; only Confirm or Cancel do.
            builder.setCancelable(true)
                    .setMessage(String.format(getResources().getString(R.string.paireduser_unpairalert), selectedUser.getName(), getIntent().getStringExtra("deviceName")))
                    .setTitle("Unpair")
                    .setIcon(R.drawable.ic_question_amber)
                    .setCancelable(false)
                    .setPositiveButton("Confirm", (dialog, which) ->
                    {
                        // Same environment mapping as onCreate, redone when Confirm is pressed so
                        // a URL setting changed meanwhile is picked up. The first matching
                        // substring wins; a URL matching none is kept, lowercased, as the base.
                        String baseURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase();

                        if (baseURL.contains("dev02.")) {
                            baseURL = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                        } else if (baseURL.contains("api-qa.")) {
                            baseURL = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                        } else if (baseURL.contains("api.")) {
                            baseURL = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                        } else if (baseURL.contains("int01.")) {
                            baseURL = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                        }

                        String url = baseURL + getResources().getString(R.string.url_unpair_device);
                        // UnpairDevice's constructor builds its request from selectedUser and
                        // shows the loading panel on the UI thread before the network call starts.
                        new UnpairDevice(thisActivity).execute(url);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    });

            AlertDialog alert = builder.create();
            alert.show();
        });

        // map the configured main URL onto the matching phoenix environment
        String baseURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase();
        if (baseURL.contains("dev02."))
        {
            baseURL = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
        }
        else if (baseURL.contains("api-qa.")) {
            baseURL = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
        }
        else if (baseURL.contains("api.")) {
            baseURL = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
        }
        else if (baseURL.contains("int01.")) {
            baseURL = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
        }
        String url = baseURL + getResources().getString(R.string.url_phoenix_users_get_paired);

        // The panel stays visible until GetPairedUsersAsync.onPostExecute hides it in its finally
        // block.
        loadingPanel.setVisibility(View.VISIBLE);

        // Arguments are read by position: index 0 is the URL, 2 the TypeOfUser whose details fill
        // the request, 3 the device serial.
        new GetPairedUsersAsync(thisActivity).execute(url, AccountsActivity.accessToken, loggedInUser, deviceSerial);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key press stamps the current time into both static lastUserActivity
        // fields, so code reading either one sees activity on this screen.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Both the app's home id and the platform's android.R.id.home go back; the method returns
        // false in every case.
        switch (item.getItemId())
        {
            case R.id.home:
            case android.R.id.home:
                onBackPressed();
                return false;

        }

        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Decides per tap whether the unpair icon may appear. On this phone's own device nothing can
     * be unpaired, and the snackbar text differs for the user's own row and another user's. On
     * another device only the logged-in user's own row is selected, and then only if it can still
     * be unpaired.
     */
    AdapterView.OnItemClickListener onUserClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            Log.e(TAG, "CLicked on list item...");

            PairedUsersAdapter adapter = (PairedUsersAdapter) adapterView.getAdapter();

            // Stored before any checks, so selectedUser holds the last tapped row even when the
            // tap is refused.
            selectedUser = (DeviceUser) adapterView.getItemAtPosition(i);

            // Throws if the deviceSerial extra is missing; a case-insensitive match means the
            // listed device is the phone running the app.
            if (getIntent().getStringExtra("deviceSerial").equalsIgnoreCase(ZeroPreferences.getDeviceSerial())) // selected device is this device
            {
                // A row is the logged-in user when the phone number matches and the country code
                // matches the numeric idd as text, e.g. idd 27 must equal phoneCountry "27"; both
                // compares ignore case.
                if (selectedUser.getPhoneNumber().equalsIgnoreCase(AccountsActivity.loggedInUser.getTelNumber()) && selectedUser.getPhoneCountry().equalsIgnoreCase(String.valueOf(AccountsActivity.loggedInUser.getIdd()))) {

                    // Selection -1 clears any highlight; the adapter is notified and reattached so
                    // the list redraws without it.
                    adapter.setSelectedItem(-1);
                    adapter.notifyDataSetChanged();
                    pairedUsersList.setAdapter(adapter);

                    unpair.setVisibility(View.GONE);
                    String text = thisActivity.getResources().getString(R.string.paireduser_ownunpair);

                    Snackbar snack = Snackbar.make(pairedUsersList, text, Snackbar.LENGTH_LONG);

                    // The snackbar is restyled in place: orange background, pinned to the top with
                    // margins of 10, 50, 10 and 0, white text and the Roboto font from assets. The
                    // same steps recur in the two other refusal branches below.
                    snack.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                    // The cast expects the snackbar view's layout params to be FrameLayout params.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snack.getView().getLayoutParams();
                    params.gravity = Gravity.TOP;

                    params.setMargins(10, 50, 10, 0);
                    snack.getView().setLayoutParams(params);

                    snack.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));

                    TextView tv = snack.getView().findViewById(R.id.snackbar_text);
                    tv.setTypeface(Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf"));

                    snack.show();
                }
                else // another user selected on this device
                {
                    // Another user on this phone: the selection is cleared and the icon hidden as
                    // in the branch above, with a different message.
                    adapter.setSelectedItem(-1);
                    adapter.notifyDataSetChanged();
                    pairedUsersList.setAdapter(adapter);

                    unpair.setVisibility(View.GONE);
                    String text = thisActivity.getResources().getString(R.string.paireduser_otherunpairactive);

                    Snackbar snack = Snackbar.make(pairedUsersList, text, Snackbar.LENGTH_LONG);

                    snack.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snack.getView().getLayoutParams();
                    params.gravity = Gravity.TOP;

                    params.setMargins(10, 50, 10, 0);
                    snack.getView().setLayoutParams(params);

                    snack.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));

                    TextView tv = snack.getView().findViewById(R.id.snackbar_text);
                    tv.setTypeface(Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf"));

                    snack.show();
                }
            }
            else
            {
                // Same identity test as above, now for a device other than this phone.
                if (selectedUser.getPhoneNumber().equalsIgnoreCase(AccountsActivity.loggedInUser.getTelNumber()) && selectedUser.getPhoneCountry().equalsIgnoreCase(String.valueOf(AccountsActivity.loggedInUser.getIdd()))) {

                    // Only in this branch is the tapped row highlighted.
                    adapter.setSelectedItem(i);
                    adapter.notifyDataSetChanged();
                    pairedUsersList.setAdapter(adapter);

                    Log.e("USER", selectedUser.getName());

                    // The icon stays hidden when the device's status is Inactive, ignoring case,
                    // or when this user's pairing already has a deactivation date; both mean there
                    // is nothing to unpair.
                    if (getIntent().getStringExtra("deviceStatus").equalsIgnoreCase("Inactive") || selectedUser.getDeActivatedDate() != null)
                        unpair.setVisibility(View.GONE);
                    else
                        unpair.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Another user's pairing on another device cannot be removed here, so the
                    // selection is cleared and a message explains why.
                    adapter.setSelectedItem(-1);
                    adapter.notifyDataSetChanged();
                    pairedUsersList.setAdapter(adapter);

                    unpair.setVisibility(View.GONE);
                    String text = thisActivity.getResources().getString(R.string.paireduser_otherunpair);

                    Snackbar snack = Snackbar.make(pairedUsersList, text, Snackbar.LENGTH_LONG);

                    snack.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snack.getView().getLayoutParams();
                    params.gravity = Gravity.TOP;

                    params.setMargins(10, 50, 10, 0);
                    snack.getView().setLayoutParams(params);

                    snack.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));

                    TextView tv = snack.getView().findViewById(R.id.snackbar_text);
                    tv.setTypeface(Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf"));

                    snack.show();
                }
            }
        }
    };

    /**
     * Posts a DeviceUserRequest for one device serial and shows the returned users. It is static
     * and reaches the activity only through its thisActivity field and the static list view.
     */
    static private class GetPairedUsersAsync extends BackgroundTask {
        private String TAG = "DEVICES_ASYNC";

        private DeviceUserRequest request;
        Context context;
        private PairedUsersActivity thisActivity;

        GetPairedUsersAsync(PairedUsersActivity context) {
            super(context);
            this.context = context;
            this.thisActivity = context;
        }

        /**
         * Runs off the UI thread and always returns a StringBuilder of JSON, either the reply body
         * on HTTP 200 or a serialized DeviceUserResponse describing the error, so onPostExecute
         * can parse every outcome the same way.
         */
        @Override
        protected Object startInBackground(Object... params) {

            Log.e("POPULATE_FEES", "URL: " + params[0].toString());

            TypeOfUser selectedUser = (TypeOfUser) params[2];

            request = new DeviceUserRequest();

            // Device info is built from the given user's phone number and idd, the idd turned into
            // text.
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(selectedUser.getTelNumber(), String.valueOf(selectedUser.getIdd()), context));
            request.setUserId(selectedUser.getUserID());
            request.setDeviceSerialNumber(params[3].toString());

            StringBuilder stringBuffer = new StringBuilder();

            String jsonString;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            jsonString = GsonHelper.customGson.toJson(request);

            try {
                int responseCode = 0;

                // The body buffer is filled only for non-empty JSON; the text is trimmed and
                // encoded as UTF-8.
                if (jsonString.length() > 0) {
                    bos.write(jsonString.trim().getBytes(StandardCharsets.UTF_8));
                }

                URL httpsUrl = new URL(params[0].toString());

                System.out.println("Connecting to: " + params[0].toString());
                System.out.println("Submitting   : " + jsonString);

                HttpsURLConnection conn = (HttpsURLConnection) httpsUrl.openConnection();

                conn.setInstanceFollowRedirects(true);

                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                conn.setRequestProperty("accept-encoding", "gzip,deflate");
                conn.setRequestProperty("X-Environment", "android");

                conn.setRequestProperty("Content-Encoding", "gzip");
                // Content-Length is taken from the same trimmed JSON text that is written to the
                // stream.
                byte[] outputInBytes = jsonString.trim().getBytes();
                conn.setRequestMethod("POST");

                conn.setRequestProperty("Content-Length", String.valueOf(outputInBytes.length));
                // The bearer token is read from the static AccountsActivity.accessToken when the
                // request is sent.
                conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);

                // Connect and read each time out after 15000 ms; a timeout raises an IOException
                // and ends in the catch below.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(bos.toByteArray());
                wr.flush();

                responseCode = conn.getResponseCode();

                switch (responseCode) {
                    case HttpsURLConnection.HTTP_OK:
                        InputStreamReader streamReader;
                        // The reply is unzipped only when the server's Content-Encoding is exactly
                        // "gzip"; any other value is read as plain text.
                        if ("gzip".equals(conn.getContentEncoding())) {
                            streamReader = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                        } else {
                            streamReader = new InputStreamReader(conn.getInputStream());
                        }

                        int responseByte;
                        // Reads one char at a time until the stream returns -1, so the whole reply
                        // is held in memory before parsing.
                        while ((responseByte = streamReader.read()) != -1) {
                            stringBuffer.append((char) responseByte);
                        }
                        streamReader.close();
                        break;

                    case HttpsURLConnection.HTTP_BAD_GATEWAY:
                        DeviceUserResponse gatewayError = new DeviceUserResponse();
                        gatewayError.setErrorCode(ErrorCode.BAD_GATEWAY);
                        // The message has the form "[code] reason", e.g. a 502 gives "[502] Bad
                        // Gateway" if the server sends that reason.
                        gatewayError.setErrorCodeMessage(String.format("[%s] %s", responseCode, conn.getResponseMessage()));
                        stringBuffer.append(GsonHelper.customGson.toJson(gatewayError));
                        break;

                    default:
                        // Every status other than 200 and 502, such as 401 or 500, is reported as
                        // IO_ERROR with the same "[code] reason" message.
                        DeviceUserResponse ioError = new DeviceUserResponse();
                        ioError.setErrorCode(ErrorCode.IO_ERROR);
                        ioError.setErrorCodeMessage(String.format("[%s] %s", responseCode, conn.getResponseMessage()));
                        stringBuffer.append(GsonHelper.customGson.toJson(ioError));
                        break;
                }

                conn.disconnect();

            } catch (IOException ioException) {
                ioException.printStackTrace();

                // Connection, write and read failures become IO_ERROR JSON carrying the
                // exception's message, so the UI can show it like any server error.
                DeviceUserResponse operationResponse = new DeviceUserResponse();

                operationResponse.setErrorCode(ErrorCode.IO_ERROR);
                operationResponse.setErrorCodeMessage(String.format("[%s] %s", 398, ioException.getLocalizedMessage()));

                stringBuffer.append(GsonHelper.customGson.toJson(operationResponse));

            }
            return stringBuffer;

        }

        /**
         * Runs on the UI thread. On success it replaces the list's adapter with a new one, which
         * also drops any earlier selection; otherwise it shows the error message in a long toast.
         */
        @Override
        protected void onPostExecute(Object result) {

            Log.e(TAG, result.toString());

            // Parsing happens before the try, so JSON that fails to parse throws here and skips
            // the finally that hides the panel.
            DeviceUserResponse response = GsonHelper.customGson.fromJson(result.toString(), DeviceUserResponse.class);

            try
            {
                // The error code is compared with the ordinal of SUCCESS; any other value,
                // including the codes built in startInBackground, goes to the toast branch.
                if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal())
                {
                    List<DeviceUser> userList = response.getDeviceUsers();

                    PairedUsersAdapter adapter = new PairedUsersAdapter(thisActivity, R.layout.layout_paired_devices_users_item, userList);
                    adapter.notifyDataSetChanged();
                    pairedUsersList.setAdapter(adapter);
                    pairedUsersList.invalidateViews();
                }
                else
                    {
                        Toast.makeText(thisActivity, response.getErrorCodeMessage(), Toast.LENGTH_LONG).show();
                    }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs after both branches and after any exception caught above, so the spinner
                // started by onCreate or UnpairDevice is hidden.
                thisActivity.findViewById(R.id.loadingPanelonPairedUsers).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Inner, not static, so it reads the activity's selectedUser, loadingPanel, sharedPreferences
     * and intent. On success it reloads the list; on failure it only hides the loading panel.
     */
    class UnpairDevice extends BackgroundTask
    {
        private Context context;
        private String url;

        private StandardResponse response;

        private DevicePairingRequest request;

        /**
         * Builds the request on the UI thread from the logged-in user, the current device serial
         * and the selected user's phone number; selectedUser must be set before this runs or it
         * throws.
         */
        public UnpairDevice(Context context)
        {
            super(context);

            this.context = context;
            this.response = new StandardResponse();

            request = new DevicePairingRequest();

            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
            request.setUserId(AccountsActivity.loggedInUser.getUserID());
            request.setDeviceSerialNumber(getIntent().getStringExtra("deviceSerial"));
            request.setPhoneNumber(selectedUser.getPhoneNumber());

            // The panel is shown here and hidden either by this task on failure or by the
            // follow-up GetPairedUsersAsync on success.
            loadingPanel.setVisibility(View.VISIBLE);
        }

        /**
         * Same request, status and error handling as GetPairedUsersAsync, but the reply and any
         * error are StandardResponse JSON, and params[0] is the only argument read.
         */
        @Override
        protected Object startInBackground(Object... params) {

            url = params[0].toString();

            URL transferUrl = null;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            String jsonString = GsonHelper.customGson.toJson(request);

            StringBuilder stringBuffer = new StringBuilder();

            try {

                if (jsonString.length() > 0) {
                    bos.write(jsonString.trim().getBytes(StandardCharsets.UTF_8));
                }

                System.out.println("Connecting to: " + url);
                System.out.println("Submitting   : " + jsonString);

                HttpsURLConnection conn = null;
                transferUrl = new URL(url);
                conn = (HttpsURLConnection) transferUrl.openConnection();

                conn.setInstanceFollowRedirects(true);

                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                conn.setRequestProperty("accept-encoding", "gzip,deflate");
                conn.setRequestProperty("X-Environment", "android");

                conn.setRequestProperty("Content-Encoding", "gzip");
                // Here Content-Length is the byte count of the buffer written below, so header and
                // body agree even for non-ASCII text.
                int length = bos.size();
                conn.setRequestMethod("POST");

                conn.setRequestProperty("Content-Length", String.valueOf(length));
                conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);

                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(bos.toByteArray());
                wr.flush();

                int responseCode = conn.getResponseCode();

                // As in the other task: 200 keeps the body, 502 becomes BAD_GATEWAY, any other
                // status becomes IO_ERROR with "[code] reason".
                switch (responseCode) {
                    case HttpsURLConnection.HTTP_OK:
                        InputStreamReader streamReader;
                        if ("gzip".equals(conn.getContentEncoding())) {
                            streamReader = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                        } else {
                            streamReader = new InputStreamReader(conn.getInputStream());
                        }

                        int responseByte;
                        while ((responseByte = streamReader.read()) != -1) {
                            stringBuffer.append((char) responseByte);
                        }
                        streamReader.close();

                        break;

                    case HttpsURLConnection.HTTP_BAD_GATEWAY:
                        response = new StandardResponse();
                        response.setErrorCode(ErrorCode.BAD_GATEWAY);
                        response.setErrorCodeMessage(String.format("[%s] %s", responseCode, conn.getResponseMessage()));
                        stringBuffer.append(GsonHelper.customGson.toJson(response));

                        break;

                    default:
                        response = new StandardResponse();
                        response.setErrorCode(ErrorCode.IO_ERROR);
                        response.setErrorCodeMessage(String.format("[%s] %s", responseCode, conn.getResponseMessage()));
                        stringBuffer.append(GsonHelper.customGson.toJson(response));

                        break;

                }

                conn.disconnect();

            } catch (IOException ioException) {
                ioException.printStackTrace();

                // The response field is also overwritten on each error path, though onPostExecute
                // replaces it with the parsed result anyway.
                response = new StandardResponse();

                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 516, ioException.getLocalizedMessage()));

                stringBuffer.append(GsonHelper.customGson.toJson(response));
            }

            return stringBuffer;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            String response = result.toString();

            Log.e(TAG, response);

            // The local String named response hides the field, so this.response is needed to
            // assign the parsed StandardResponse.
            this.response = GsonHelper.customGson.fromJson(response, StandardResponse.class);

            // On success the list is fetched again so the unpaired user's new state shows; the
            // loading panel stays up until that fetch finishes.
            if (this.response.getErrorCode() == ErrorCode.SUCCESS.ordinal())
            {
                // Same environment mapping as in onCreate, reread here so the reload uses the
                // current MAIN_URL setting.
                String baseURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase();
                if (baseURL.contains("dev02."))
                {
                    baseURL = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                }
                else if (baseURL.contains("api-qa.")) {
                    baseURL = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                }
                else if (baseURL.contains("api.")) {
                    baseURL = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                }
                else if (baseURL.contains("int01.")) {
                    baseURL = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                }
                String url = baseURL + getResources().getString(R.string.url_phoenix_users_get_paired);

                loadingPanel.setVisibility(View.VISIBLE);

                // Passes the static logged-in user and the intent's serial, matching the argument
                // order onCreate uses for the first fetch.
                new GetPairedUsersAsync(thisActivity).execute(url, AccountsActivity.accessToken, AccountsActivity.loggedInUser, getIntent().getStringExtra("deviceSerial"));
            }
            else
            {
                // On any failure only the spinner is removed; the list and the unpair icon keep
                // their current state.
                loadingPanel.setVisibility(View.GONE);
            }
        }
    }
}
