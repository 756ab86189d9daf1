/*
 * Loads and shows the devices paired to the logged-in user, and opens a detail screen for a device
 * when its row is tapped. onCreate must run first: it applies the stored theme before inflating
 * the layout and fills the header from the customer profile. Each onResume picks a device-service
 * base URL from the stored "MAIN_URL" setting and starts GetDevicesAsync. That task posts the user
 * ID and device info as JSON and always produces JSON text, either the server's body or a
 * DeviceListResponse error built locally. onPostExecute parses that text, puts active devices
 * first with each group ordered newest first, and hands the combined list to
 * PairedDevicesRecyclerAdapter.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceListResponse;
import za.co.torbeto.phoenix.common.global.device.dto.UserDevice;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

public class PairedDevicesActivity extends AppCompatActivity {

    private TextView saveBtn;
    private CustomerProfile userProfile;

    private Toolbar toolbar;
    private SharedPreferences sharedPreferences;

    private String TAG = "PAIREDDEVS";

    private TextView greyBarText;
    private ImageView showDevices;
    private CheckBox showTileDetail;
    private CheckBox showSplash;
    /**
     * Static, so it is shared by every instance of this activity. It is copied from
     * AccountsActivity in onCreate and read again by the background task.
     */
    private static TypeOfUser loggedInUser;

    private RecyclerView pairedDevicesList;

    private PairedDevicesRecyclerAdapter adapter;
    /**
     * Replaced with a new list on each successful load. The adapter holds this same list, so the
     * click handler can read a device's status by its adapter position.
     */
    private List<UserDevice> devices = new ArrayList<>();
    private PairedDevicesActivity thisActivity;

    private RelativeLayout loadingPanel;

    private DeviceInfo deviceInfo;

    private String key;
    private Context context;

    /**
     * Set from the theme in onCreate and used to tint the toolbar's back arrow.
     */
    private int colorImgTint;

    private TileImageView entityLogo;
    private TextView entityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        thisActivity = this;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Any stored value other than exactly "LIGHT", including a missing setting, which defaults
        // to "DARK", selects the dark theme.
        String mode = sharedPreferences.getString("theme", "DARK");

        if (mode.equals("LIGHT"))
        {
            // setTheme has to come before setContentView so that the inflated views pick up this
            // theme's attributes.
            setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(PairedDevicesActivity.this, R.color.colorToolbarIconsLight);
            int colorTextTint = ContextCompat.getColor(PairedDevicesActivity.this, R.color.colorToolbarTextLight);
            int colorMenuTint = ContextCompat.getColor(PairedDevicesActivity.this, R.color.colorToolbarIconsLight);
        }
        else
        {
            setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(PairedDevicesActivity.this, R.color.colorToolbarIconsDark);
            int colorTextTint = ContextCompat.getColor(PairedDevicesActivity.this, R.color.colorToolbarTextDark);
            int colorMenuTint = ContextCompat.getColor(PairedDevicesActivity.this, R.color.colorToolbarIconsLight);
        }

        setContentView(R.layout.layout_paired_devices);

        toolbar = findViewById(R.id.paired_devices_toolbar);
        setSupportActionBar(toolbar);

        // The back arrow is tinted with the icon colour of the chosen theme, so it matches the
        // toolbar in both light and dark mode.
        Drawable arrowBack = ContextCompat.getDrawable(context, R.drawable.ic_backopen_white);
        DrawableCompat.wrap(arrowBack);
        DrawableCompat.setTint(arrowBack, colorImgTint);
        getSupportActionBar().setHomeAsUpIndicator(arrowBack);



        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView pageTitle = findViewById(R.id.toolbar_title);
        pageTitle.setText("Paired Devices");

        // loggedInUser and accessToken are static fields of AccountsActivity and must already be
        // set, because onResume and the background task dereference the user without a null check.
        loggedInUser = AccountsActivity.loggedInUser;
        userProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();

        pairedDevicesList = findViewById(R.id.paired_devices_list);
        loadingPanel = findViewById(R.id.loadingPanelonPairedDevices);

        entityLogo = findViewById(R.id.entity_logo);
        entityName = findViewById(R.id.entity_name);

        pairedDevicesList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        entityName.setText(userProfile.getIndividualPrimaryCheckAccount().getCustomerName());
        entityLogo.setImageURL(thisActivity, userProfile.getIndividualPrimaryCheckAccount().getImage().getImageId(),
                userProfile.getIndividualPrimaryCheckAccount().getImage().isFace(), true, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // REMOTE BASE URL
        String baseURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

        // The stored URL only chooses an environment, by substring. For example, a URL containing
        // "api-qa." is replaced by the QA service URL resource. If none of the four markers
        // appears, the stored URL itself is used as the base.
        if (baseURL.contains("dev02."))
            baseURL = getResources().getString(R.string.service_phoenix_baseURL);
        else if (baseURL.contains("api-qa."))
            baseURL = getResources().getString(R.string.service_phoenix_qaURL);
        else if (baseURL.contains("api."))
            baseURL = getResources().getString(R.string.service_phoenix_prodURL);
        else if (baseURL.contains("int01."))
            baseURL = getResources().getString(R.string.service_phoenix_intURL);

        // The same paired-devices path is appended whichever base was chosen.
        baseURL += getResources().getString(R.string.url_phoenix_device_get_paired);

        // This runs on every resume, so the list reloads after returning from PairedUsersActivity.
        // startInBackground reads only args[0] and takes the token from AccountsActivity itself.
        // The loading panel shown here is hidden in the finally block of onPostExecute.
        new GetDevicesAsync(context).execute(baseURL, AccountsActivity.accessToken, loggedInUser.getUserID(), deviceInfo);
        loadingPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both the app's own home id and the platform's up-button id go back.
        if (id == R.id.home || id == android.R.id.home)
            onBackPressed();

        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key event stamps the current time into the static lastUserActivity fields
        // of both AccountsActivity and LocationService.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    @SuppressWarnings("unchecked")
    private class GetDevicesAsync extends BackgroundTask {
        private String TAG = "DEVICES_ASYNC";
        private Context context;
        private GenericUserRequest request;

        GetDevicesAsync(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Every path returns JSON text. A 200 response returns the server body, and any other
         * status or an IOException returns a serialised DeviceListResponse with an error code, so
         * onPostExecute has one parsing path.
         */
        @Override
        protected Object startInBackground(Object[] args) {
            StringBuilder result = new StringBuilder();
            Log.e("GetDevicesAsync", "URL: " + args[0].toString());

            request = new GenericUserRequest();
            // Device info is built from the logged-in user's phone number and idd, then serialised
            // with the shared custom Gson.
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()), thisActivity));
            request.setUserId(loggedInUser.getUserID());
            String requestData = GsonHelper.customGson.toJson(request);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try
            {
                if (requestData.length() > 0)
                    bos.write(requestData.trim().getBytes(StandardCharsets.UTF_8));

                URL url = new URL(args[0].toString());

                System.out.println("Connecting to: " + args[0].toString());
                System.out.println("Submitting   : " + requestData);

                HttpsURLConnection cnn = (HttpsURLConnection) url.openConnection();
                cnn.setInstanceFollowRedirects(true);
                cnn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                cnn.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                cnn.setRequestProperty("accept-encoding", "gzip,deflate");
                cnn.setRequestProperty("X-Environment", "android");

                cnn.setRequestProperty("Content-Encoding", "gzip");

                int postDataLength = requestData.getBytes(StandardCharsets.UTF_8).length;

                cnn.setRequestMethod("POST");
                cnn.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                cnn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);

                // A connect or read that takes longer than 15 seconds throws an IOException and
                // ends in the IO_ERROR branch.
                cnn.setConnectTimeout(15000);
                cnn.setReadTimeout(15000);
                cnn.setUseCaches(false);
                cnn.setDoInput(true);
                cnn.setDoOutput(true);

                // The body can only be written after the connection is opened and the method and
                // headers are set.
                cnn.connect();

                DataOutputStream wr = new DataOutputStream(cnn.getOutputStream());
                wr.write(bos.toByteArray());
                wr.flush();

                if(cnn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    // The body is read one char at a time through a reader with the platform
                    // default charset.
                    Reader in = "gzip".equals(cnn.getContentEncoding()) ? new InputStreamReader(new GZIPInputStream(cnn.getInputStream())) : new InputStreamReader(cnn.getInputStream());

                    int ch;
                    while ((ch = in.read()) != -1)
                        result.append((char) ch);

                    in.close();
                }
                else if (cnn.getResponseCode() == HttpURLConnection.HTTP_BAD_GATEWAY)
                {
                    int code = cnn.getResponseCode();
                    DeviceListResponse response = new DeviceListResponse();
                    response.setErrorCode(ErrorCode.BAD_GATEWAY);
                    response.setErrorCodeMessage(String.format("[%s] %s", code, cnn.getResponseMessage()));

                    result = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                else
                {
                    int code = cnn.getResponseCode();
                    DeviceListResponse response = new DeviceListResponse();
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", code, cnn.getResponseMessage()));

                    result = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                cnn.disconnect();
            }
            catch(IOException ex)
            {
                DeviceListResponse resp = new DeviceListResponse();
                resp.setErrorCode(ErrorCode.IO_ERROR);
                resp.setErrorCodeMessage(String.format("[%s] %s", 249, ex.getMessage()));

                result = new StringBuilder(GsonHelper.customGson.toJson(resp));
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object json) {
            Log.e(TAG, json.toString());
            // An empty body, possible only from a 200 with no content, parses to null. The
            // following dereference then throws inside the try, so the list is left unchanged and
            // the panel is still hidden.
            DeviceListResponse response = GsonHelper.customGson.fromJson(json.toString(), DeviceListResponse.class);

            try
            {
                if(response.getErrorCode() == ErrorCode.SUCCESS.getCode())
                {
                    // Only a status exactly equal to "Active" counts as active; any other value,
                    // including a different case, goes to the inactive group. A null status throws
                    // and is caught below.
                    devices = new ArrayList<>();
                    List<UserDevice> inactiveDevices = new ArrayList<>();

                    for (UserDevice device : response.getDeviceList())
                    {
                        if (device.status.equals("Active"))
                            devices.add(device);
                        else
                            inactiveDevices.add(device);
                    }

                    // The comparator returns 1 when itemFrom is earlier, so later status dates
                    // come first. If either date fails to parse, it falls back to an ascending
                    // string comparison.
                    Collections.sort(devices, (itemFrom, itemTo) -> {
                        try
                        {
                            SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.date_transaction_format), Locale.getDefault());
                            Date fromDate = format.parse(itemFrom.statusDate);
                            Date toDate = format.parse(itemTo.statusDate);

                            return fromDate.getTime() < toDate.getTime() ? 1 : -1;
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }

                        return itemFrom.statusDate.compareTo(itemTo.statusDate);
                    });

                    // Empty status dates skip parsing and use the string comparison, where an
                    // empty string sorts before any non-empty one.
                    Collections.sort(inactiveDevices, (itemFrom, itemTo) -> {
                        try
                        {
                            SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.date_transaction_format), Locale.getDefault());

                            if (!itemFrom.statusDate.isEmpty() && !itemTo.statusDate.isEmpty())
                            {
                                Date fromDate = format.parse(itemFrom.statusDate);
                                Date toDate = format.parse(itemTo.statusDate);

                                return fromDate.getTime() < toDate.getTime() ? 1 : -1;
                            }
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }

                        return itemFrom.statusDate.compareTo(itemTo.statusDate);
                    });

                    // Active devices come first, then inactive ones. Adapter positions index into
                    // this combined order.
                    devices.addAll(inactiveDevices);

                    adapter = new PairedDevicesRecyclerAdapter(devices);
                    // The listener must be set before setAdapter, because each DeviceViewHolder
                    // reads it once in its constructor.
                    adapter.setItemClickListener(v -> {
                        // The view's tag is the holder that DeviceViewHolder stored on its own
                        // row.
                        PairedDevicesRecyclerAdapter.DeviceViewHolder holder = (PairedDevicesRecyclerAdapter.DeviceViewHolder) v.getTag();
                        Log.w(TAG, "Item clicked position: " + holder.getBindingAdapterPosition());

                        TextView deviceSerial = holder.itemView.findViewById(R.id.itemID);
                        TextView devieName = holder.itemView.findViewById(R.id.titleText);

                        // The serial and name are read back from the row's text views, which
                        // onBindViewHolder filled from the device.
                        if (deviceSerial != null)
                        {
                            Intent intent = new Intent(PairedDevicesActivity.this, PairedUsersActivity.class);
                            Log.d(TAG, "Device status: " + devices.get(holder.getBindingAdapterPosition()).status);

                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    .putExtra("deviceSerial", deviceSerial.getText().toString())
                                    .putExtra("deviceName", devieName.getText().toString())
                                    .putExtra("deviceStatus", devices.get(holder.getBindingAdapterPosition()).status);

                            startActivity(intent);
                        }
                    });

                    pairedDevicesList.setAdapter(adapter);
                }
                else
                    Toast.makeText(context, String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                ((PairedDevicesActivity) context).findViewById(R.id.loadingPanelonPairedDevices).setVisibility(View.GONE);
            }
        }
    }
}
