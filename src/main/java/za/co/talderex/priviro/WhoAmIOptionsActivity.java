/*
 * Shows a themed list of five profile options (personal details, identity documents, app settings,
 * paired devices and contacting support by email) and opens the matching screen or email chooser
 * when a row is tapped. onCreate builds the rows, then starts two independent network requests: an
 * asynchronous OkHttp post that fetches the document list, and a background task that fetches
 * paired devices. Each reply rewrites one row's subtitle in the shared static options list and
 * binds a fresh adapter to the static list view, so the rows must exist before either reply
 * arrives. Only the document request's callbacks hide the loading mask shown in onCreate.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import za.co.talderex.priviro.types.TypeOfUser;
import za.co.talderex.priviro.types.TypeOfWhoAmIOption;
import za.co.torbeto.phoenix.common.external.pojo.registration.document.DocumentListRequest;
import za.co.torbeto.phoenix.common.external.pojo.registration.document.DocumentListResponse;
import za.co.torbeto.phoenix.common.external.pojo.registration.document.DocumentVO;
import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceListResponse;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Static fields are shared with the nested device task and the document callback, so each new
 * instance overwrites them and late replies update whichever list was set last.
 */
public class WhoAmIOptionsActivity extends AppCompatActivity {
    /**
     * Row positions in the options list. They must match the order of the whoami_options string
     * array, because the click handler switches on the same positions and the network callbacks
     * index options with OPTION_FICA_DOCUMENTS and OPTION_PAIRED_DEVICES.
     */
    private static final int OPTION_MY_DETAILS = 0;
    private static final int OPTION_FICA_DOCUMENTS = 1;
    private static final int OPTION_APP_SETTINGS = 2;
    private static final int OPTION_PAIRED_DEVICES = 3;
    private static final int OPTION_CONTACT_EMAIL = 4;
    /**
     * Newest instance, read by the document request and the static device task to build device
     * info where no instance is in scope.
     */
    public static Activity thisActivity;
    private static ListView formList;
    /**
     * Paired device count from the last successful device reply; it is only written in
     * onPostExecute.
     */
    private static int deviceCount;
    /**
     * Copy of AccountsActivity.loggedInUser taken in onCreate; GetDevicesAsync reads its
     * getTelNumber, getIdd and getUserID values from this copy.
     */
    private static TypeOfUser loggedInUser;
    /**
     * Customer profile from the application object; its primary check account supplies the
     * customer id for the document request and the extras and email subject for rows 1 and 4, so a
     * null profile or account throws when those are used.
     */
    private static CustomerProfile userProfile;
    /**
     * Row models backing the adapter; both network replies mutate one entry's subtitle and then
     * rebind.
     */
    private static List<TypeOfWhoAmIOption> options;
    private String TAG = "WHOAMI_OPTIONS";
    private Intent thisIntent;
    private Context context;
    private TextView toolbarTitle;
    private TextView entityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        context = this;
        // Keeps the launching intent when one is present; it is only stored here.
        if (getIntent() != null) {
            thisIntent = getIntent();
        }

        // The theme is read before setContentView because setTheme only affects views inflated
        // afterwards; any stored value other than "LIGHT", including the "DARK" default, selects
        // the dark theme.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(thisActivity.getApplicationContext());
        String selectedTheme = sharedPref.getString("theme", "DARK");

        int colorToolbarIconsColor;
        int colorToolbarTextColor;
        int colorToolbarHintColor;

        if (selectedTheme.equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);

            colorToolbarIconsColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorToolbarTextColor = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            colorToolbarHintColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);

        } else {


            setTheme(R.style.AppTheme_Dark);

            colorToolbarIconsColor = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorToolbarTextColor = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            colorToolbarHintColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        }
        setContentView(R.layout.layout_whoami_options);

        // User and profile come from state set elsewhere before this screen opens; nothing here
        // loads them.
        loggedInUser = AccountsActivity.loggedInUser;
        userProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();

        Toolbar toolbar = findViewById(R.id.generic_toolbar);
        setSupportActionBar(toolbar);

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Who am I");

        // Toolbar and row icons are loaded and each is tinted with the theme's toolbar icon
        // colour, so they contrast with the chosen light or dark background.
        Drawable dBackIcon = ContextCompat.getDrawable(context, R.drawable.ic_backopen_white);
        Drawable notificationIcon = ContextCompat.getDrawable(context, R.drawable.ic_notification_envelope);
        Drawable devicesIcon = ContextCompat.getDrawable(context, R.drawable.ic_mydevices_white);
        Drawable documentsIcon = ContextCompat.getDrawable(context, R.drawable.ic_paperclip_white);
        Drawable settingsIcon = ContextCompat.getDrawable(context, R.drawable.ic_gear_settings);
        Drawable emailIcon = ContextCompat.getDrawable(context, R.drawable.ic_email);
        Drawable whatsappIcon = ContextCompat.getDrawable(context, R.drawable.ic_whatsapp);


        DrawableCompat.wrap(dBackIcon);
        DrawableCompat.wrap(notificationIcon);
        DrawableCompat.wrap(devicesIcon);
        DrawableCompat.wrap(documentsIcon);
        DrawableCompat.wrap(settingsIcon);
        DrawableCompat.wrap(emailIcon);
        DrawableCompat.wrap(whatsappIcon);

        DrawableCompat.setTint(dBackIcon, colorToolbarIconsColor);
        DrawableCompat.setTint(notificationIcon, colorToolbarIconsColor);
        DrawableCompat.setTint(devicesIcon, colorToolbarIconsColor);
        DrawableCompat.setTint(documentsIcon, colorToolbarIconsColor);
        DrawableCompat.setTint(settingsIcon, colorToolbarIconsColor);
        DrawableCompat.setTint(whatsappIcon, colorToolbarIconsColor);
        DrawableCompat.setTint(emailIcon, colorToolbarIconsColor);

        // The tinted arrow replaces the default up indicator, and the home and up flags make it
        // visible and send its taps to onOptionsItemSelected.
        getSupportActionBar().setHomeAsUpIndicator(dBackIcon);
        getSupportActionBar().setTitle("Who am I");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View buttonPanel = findViewById(R.id.buttonPanel);
        // The shared layout's button panel is hidden because this screen acts only through list
        // taps.
        buttonPanel.setVisibility(View.GONE);

        // The first row shows the user's own picture by image id rather than a drawable; the id is
        // logged for tracing.
        String imageId = AccountsActivity.loggedInUser.getImageId();
        Log.w(TAG, "ImageID: " + imageId);

        String[] optionsList;
        String[] subTitlesSet;

        // Titles and subtitles come from two parallel string arrays, and the loop indexes the
        // subtitle array with each title index, so a shorter subtitle array throws
        // ArrayIndexOutOfBoundsException.
        optionsList = getResources().getStringArray(R.array.whoami_options);
        subTitlesSet = getResources().getStringArray(R.array.whoami_suboptions);

        options = new ArrayList<>();

        for (int i = 0; i < optionsList.length; i++) {
            TypeOfWhoAmIOption option = new TypeOfWhoAmIOption();
            option.setTitle(optionsList[i]);
            option.setSubTitle(subTitlesSet[i]);

            // Only positions 0 to 4 get an image; any extra title becomes a row without one.
            switch (i) {
                case 0: {
                    option.setImageId(imageId);
                    break;
                }
                case 1:{
                    option.setImage(documentsIcon);
                    break;
                }
                case 2:{
                    option.setImage(settingsIcon);
                    break;
                }
                case 3:{
                    option.setImage(devicesIcon);
                    break;
                }
                case 4:{
                    option.setImage(emailIcon);
                }
            }

            options.add(option);
        }

        WhoAmIItemsAdapter adapter = new WhoAmIItemsAdapter(context, R.layout.list_whoami_items, options);
        formList = (ListView) findViewById(R.id.whoami_options);
        formList.setAdapter(adapter);
        // Taps are dispatched by row position, so reordering the string arrays changes which
        // screen each row opens.
        formList.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0: {
                    // My details opens with a zero account id and an action string the target
                    // screen can check to see where it was launched from.
                    Intent intent = new Intent(context, WhoAmINewActivity.class);
                    intent.putExtra("taskAccountId", 0L)
                    .setAction("za.co.talderex.fromaccount");
                    startActivity(intent);
                    break;
                }
                case 1: {
                    // The documents screen receives the primary check account's image, customer
                    // name and account name, so it can draw its header without loading the profile
                    // again.
                    Intent intent = new Intent(context, FICADocsActivity.class);
                    intent.putExtra("taskAccountId", 0L)
                            .putExtra("image", userProfile.getIndividualPrimaryCheckAccount().getImage())
                            .putExtra("entityName", userProfile.getIndividualPrimaryCheckAccount().getCustomerName())
                            .putExtra("accountName", userProfile.getIndividualPrimaryCheckAccount().getName())
                        .setAction("za.co.talderex.fromwhoamiOptions");
                    startActivity(intent);
                    break;
                }
                case 2: {
                    // The settings and paired devices screens receive only an action string that
                    // identifies the caller.
                    Intent intent = new Intent(context, AppSettingsActivity.class);
                    intent.setAction("za.xo.talderex.frommenuatwhoami");
                    startActivity(intent);
                    break;
                }
                case 3: {
                    Intent intent = new Intent(context, PairedDevicesActivity.class);
                    intent.setAction("za.co.talderex.fromwhoamiOptions");
                    startActivity(intent);
                    break;
                }
                case 4:{
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The
                    // subject joins the customer name and id, for example name N and id 42 give "N
                    // 42 app contact".
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", "chat@support.example", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s %s app contact", userProfile
                            .getIndividualPrimaryCheckAccount()
                            .getCustomerName(), userProfile
                            .getIndividualPrimaryCheckAccount()
                            .getCustomerid()));
                    startActivity(Intent.createChooser(intent, "email Acme Support"));
                }
            }
        });

        // The mask stays up until the document request succeeds, fails or throws while reading;
        // the device request never touches it.
        View loadingMask = findViewById(R.id.loadingMask);
        loadingMask.setVisibility(View.VISIBLE);

        // The service base URL is chosen by matching the stored main URL, or the string resource
        // default, against host fragments checked in order. For example, a main URL containing
        // "dev02." selects service_phoenix_baseURL; if no fragment matches, baseUrl keeps its
        // initial value and the request URL is just the path resource.
        String baseURL = sharedPref.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
        String baseUrl = "";

        if(baseURL.toLowerCase().contains("dev02.")) {
            baseUrl = getResources().getString(R.string.service_phoenix_baseURL);
        } else if(baseURL.toLowerCase().contains("api-qa.")) {
            baseUrl = getResources().getString(R.string.service_phoenix_qaURL);
        }else if(baseURL.toLowerCase().contains("api.")) {
            baseUrl = getResources().getString(R.string.service_phoenix_prodURL);
        }else if(baseURL.toLowerCase().contains("int01.")) {
            baseUrl = getResources().getString(R.string.service_phoenix_intURL);
        }
        String url = baseUrl + getResources().getString(R.string.url_phoenix_device_get_paired);

        // The device task gets the URL as its first argument and the access token as its second.
        GetDevicesAsync devicesAsync = new GetDevicesAsync(context);
        devicesAsync.execute(url, AccountsActivity.accessToken);

        // url is reused for the document list endpoint under the same base, and the request is
        // made for the primary check account's customer id.
        url = baseUrl + getResources().getString(R.string.url_whoami_phoenix_kycdocumentList);
        getDocumentsList(url, userProfile.getIndividualPrimaryCheckAccount().getCustomerid());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // R.id.home falls through into android.R.id.home, so either id goes back; the method
        // returns false in every case, including after handling the tap.
        switch (item.getItemId()) {
            case R.id.home: {
            }
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Posts a document list request for one customer and, on success, updates the documents row
     * subtitle. Everything before enqueue runs on the caller's thread. Replies arrive on an OkHttp
     * worker thread, so UI work is posted with runOnUiThread, and every path out of the response
     * handler hides the loading mask.
     */
    private void getDocumentsList(String url, long customerId) {
        DocumentListRequest request = new DocumentListRequest();
        // Device info combines the logged-in user's phone number and getIdd value with the
        // activity; includeThumbnails is false, so thumbnails are not requested.
        request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
        request.setCustomerId(customerId);
        request.setUserId(AccountsActivity.loggedInUser.getUserID());
        request.setIncludeThumbnails(false);

        String jsonRequest = GsonHelper.customGson.toJson(request);
        try {
            Log.w(TAG, jsonRequest);

            Log.d(TAG, "Connecting to " + url);

            // The request is sent only for non-empty JSON; otherwise nothing is posted and the
            // mask stays visible.
            if (!jsonRequest.isEmpty()) {
                // The headers declare a gzip request body, accept gzip or deflate replies and
                // carry the bearer token; the two interceptors added below apply to every call of
                // this client.
                Request request1 = new Request.Builder()
                        .url(url)
                        .addHeader("accept-encoding", "gzip,deflate")
                        .addHeader("content-type", "application/json; charset=UTF-8")
                        .addHeader("content-encoding", "gzip")
                        .addHeader("content-language", "en-US")
                        .addHeader("Authorization", "Bearer " + AccountsActivity.accessToken)
                        .post(RequestBody.create(jsonRequest.getBytes()))
                        .build();

                GZipRequestInterceptor gZipRequestInterceptor = new GZipRequestInterceptor();
                GZipResponseInterceptor gZipResponseInterceptor = new GZipResponseInterceptor();

                // A new client is built for each call: 15 s to connect and to write, 90 s to read,
                // so a slow listing can wait up to a minute and a half.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(90, TimeUnit.SECONDS)
                        .addInterceptor(gZipRequestInterceptor)
                        .addInterceptor(gZipResponseInterceptor)
                        .build();

                // enqueue returns at once; the callbacks run later off the UI thread, which is why
                // each UI change goes through runOnUiThread.
                client.newCall(request1).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failures such as timeouts or refused connections show the exception
                        // message and hide the mask.
                        runOnUiThread(() -> {
                            final String errTxt = e.getLocalizedMessage();
                            Log.e("getWeb", "Failure!!");
                            Toast.makeText(thisActivity, errTxt, Toast.LENGTH_LONG).show();
                            findViewById(R.id.loadingMask).setVisibility(View.GONE);
                            e.printStackTrace();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // The whole body is read into a string before Gson parses it; a reply
                            // whose error code is not the SUCCESS ordinal changes nothing on
                            // screen except hiding the mask.
                            String bodyStr = new String(response.body().bytes());
                            Log.e("GETDOCS", bodyStr);
                            final DocumentListResponse documentListResponse = GsonHelper.customGson.fromJson(bodyStr, DocumentListResponse.class);

                            if(documentListResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                                runOnUiThread(() -> {
                                    // Walks the returned documents once. Upload placeholders for
                                    // proof of address, affidavit and ID are relabelled with the
                                    // DocumentType text and flagged as errors, with an "Attention
                                    // required" status, one instruction message and an empty
                                    // image, and are kept. A voice document is held aside and left
                                    // out; every other document is kept unchanged. Objects are
                                    // edited in place, so the response's own list holds the same
                                    // changes.
                                    DocumentVO proofOfResidence = null;
                                    DocumentVO affidavit = null;
                                    DocumentVO idDocument = null;
                                    // Starting from an empty DocumentVO keeps voiceMessage
                                    // non-null when no voice document is returned, so the status
                                    // test below can call it directly.
                                    DocumentVO voiceMessage = new DocumentVO();

                                    List<DocumentVO> temp = new ArrayList<>();

                                    List<DocumentVO> documentVOList = documentListResponse.getDocumentVOList();

                                    // An empty list skips all relabelling and the voice check.
                                    if(!documentVOList.isEmpty()) {
                                        Log.w(TAG, "DOCUMENTS SIZE: " + documentVOList.size());
                                        for (DocumentVO document : documentVOList) {
                                            Log.d("DOCUMENT ON 419", document.getDocumentType());
                                            if (document.getDocumentType().equalsIgnoreCase("DOCUMENT_UPLOAD_POA")) {
                                                proofOfResidence = document;
                                                proofOfResidence.setDocumentType(DocumentType.POA.getText());
                                                proofOfResidence.setDescription("POA");
                                                proofOfResidence.setStatus("Attention required");
                                                proofOfResidence.setInvalidList(new ArrayList<>());
                                                proofOfResidence.getInvalidList().add("Please upload a valid proof of address");

                                                Image image = new Image();
                                                image.setImageBytes(new byte[0]);
                                                image.setImageId("");
                                                image.setFace(false);

                                                proofOfResidence.setImage(image);
                                                proofOfResidence.setError(true);
                                                temp.add(proofOfResidence);
                                            } else if (document.getDocumentType().equalsIgnoreCase("DOCUMENT_UPLOAD_AFFIDAVIT")) {
                                                affidavit = document;
                                                affidavit.setDocumentType(DocumentType.POA_AFFIDAVIT.getText());
                                                affidavit.setDescription("POA affidavit");
                                                affidavit.setStatus("Attention required");
                                                affidavit.setInvalidList(new ArrayList<>());
                                                affidavit.getInvalidList().add("Please upload an affidavit supporting your residency");

                                                Image image = new Image();
                                                image.setImageBytes(new byte[0]);
                                                image.setImageId("");
                                                image.setFace(false);

                                                affidavit.setImage(image);
                                                affidavit.setError(true);
                                                temp.add(affidavit);
                                            } else if (document.getDocumentType().equalsIgnoreCase("DOCUMENT_UPLOAD_ID")) {
                                                idDocument = document;
                                                idDocument.setDocumentType(DocumentType.ID_DOCUMENT.getText());
                                                idDocument.setDescription("ID document");
                                                idDocument.setStatus("Attention required");
                                                idDocument.setInvalidList(new ArrayList<>());
                                                idDocument.getInvalidList().add("Please upload a valid ID document");

                                                Image image = new Image();
                                                image.setImageBytes(new byte[0]);
                                                image.setImageId("");
                                                image.setFace(false);

                                                idDocument.setImage(image);
                                                idDocument.setError(true);
                                                temp.add(idDocument);
                                            } else if (document.getDocumentType().equalsIgnoreCase(DocumentType.VOICE.getText())) {
                                                voiceMessage = document;
                                            } else {
                                                temp.add(document);
                                            }
                                        }
                                        // The new list holds every document except the voice one,
                                        // in server order.
                                        documentVOList = new ArrayList<>();
                                        documentVOList.addAll(temp);

                                        // A voice document that is rejected, needs attention or
                                        // carries the error flag also flags the first smiling
                                        // profile image with a request for new profiles and a
                                        // recording; the break leaves any later image of that type
                                        // unchanged.
                                        if (voiceMessage.getStatus() != null) {
                                            if (voiceMessage.getStatus().equalsIgnoreCase("rejected") ||
                                                    voiceMessage.getStatus().equalsIgnoreCase("attention required") ||
                                                    voiceMessage.isError()) {
                                                for (DocumentVO doc : documentVOList) {
                                                    if (doc.getDocumentType().equalsIgnoreCase(DocumentType.PROFILE_IMAGE_SMILE.getText())) {
                                                        doc.setStatus("Attention required");
                                                        doc.setError(true);
                                                        doc.setInvalidList(new ArrayList<>());
                                                        doc.getInvalidList().add("Please upload new profiles and a voice recording");
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    Log.w(TAG, "Documents: " + documentVOList.size());
                                    if (documentListResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                                        // The subtitle counts the unfiltered server list minus
                                        // one; for example, 5 returned documents give "4 docs
                                        // uploaded by you". A new adapter is bound instead of
                                        // notifying the old one, so the list redraws from the
                                        // updated options.
                                        options.get(OPTION_FICA_DOCUMENTS).setSubTitle(String.format("%s docs uploaded by you", (documentListResponse.getDocumentVOList().size() - 1)));
                                        WhoAmIItemsAdapter adapter = new WhoAmIItemsAdapter(context, R.layout.list_whoami_items, options);
                                        formList.setAdapter(adapter);
                                        formList.invalidate();
                                    } else {
                                        Toast.makeText(context, documentListResponse.getErrorCodeMessage() + " (" + documentListResponse.getErrorCode() + ")", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Read or parse errors are only logged; the finally block still hides
                            // the mask, and the response is closed afterwards.
                            Log.e("getWeb", "Error during get body");
                            e.printStackTrace();
                        } finally {
                            // Posted on every response path and after any success update posted
                            // above, so the mask is removed once the subtitle change is queued.
                            runOnUiThread(() -> ((Activity) context).findViewById(R.id.loadingMask).setVisibility(View.GONE));
                        }
                        response.close();
                    }
                });
            }
        } catch (Exception e) {
            // Errors while building or enqueuing the request are shown in a toast on the calling
            // thread, and the mask is not hidden here.
            e.printStackTrace();
            Toast.makeText(thisActivity, "Problem encountered: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Sets the application's shouldExecuteOnResume flag when this screen is destroyed;
        // whatever reads that flag decides what runs again.
        super.onDestroy();
        ((BZApplication) getApplicationContext()).shouldExecuteOnResume = true;
    }

    /**
     * Fetches paired devices through BackgroundTask: startInBackground turns every outcome into
     * DeviceListResponse JSON, and onPostExecute parses it and updates the devices row. The class
     * is static, so it reaches shared state only through the outer static fields.
     */
    private static class GetDevicesAsync extends BackgroundTask {
        private String TAG = "DEVICES_ASYNC";

        private GenericUserRequest request;
        private Context context;

        /**
         * The context is kept so onPostExecute can build the adapter.
         */
        GetDevicesAsync(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object[] objects) {
            request = new GenericUserRequest();

            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(
                    WhoAmIOptionsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(WhoAmIOptionsActivity.loggedInUser.getIdd()), thisActivity));

            request.setUserId(WhoAmIOptionsActivity.loggedInUser.getUserID());

            HttpsURLConnection conn;
            URL url;
            StringBuilder body = new StringBuilder();

            ByteArrayOutputStream requestBody = new ByteArrayOutputStream();
            String json = GsonHelper.customGson.toJson(request);
            try {
                url = new URL(objects[0].toString());
                System.out.println("Connecting to: " + objects[0].toString());
                System.out.println("Submitting   : " + json);

                conn = (HttpsURLConnection) url.openConnection();
                conn.setInstanceFollowRedirects(true);

                // The headers mark a UTF-8 JSON body, accept gzip and add an android environment
                // tag; Content-Length is the UTF-8 byte count, so a 120-byte body sends "120".
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                conn.setRequestProperty("accept-encoding", "gzip,deflate");
                conn.setRequestProperty("X-Environment", "android");
                // Certificates are checked against the requested host by the platform's default verifier
                conn.setHostnameVerifier((hostName, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(hostName, session);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });
                conn.setRequestProperty("Content-Encoding", "gzip");

                byte[] postData = json.getBytes(StandardCharsets.UTF_8);
                int postDataLength = postData.length;

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);

                // Connect and read timeouts are 15 s each; a timeout is raised as an IOException
                // and becomes an IO_ERROR reply.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.connect();
                conn.setInstanceFollowRedirects(true);

                // The body is written and flushed before getResponseCode, which waits for the
                // server's status line.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(postData);
                wr.flush();

                int responseCode = conn.getResponseCode();
                switch (responseCode) {
                    case 200: {
                        Reader reader;
                        // The reply is decompressed only when the server reports gzip content
                        // encoding, then decoded with the platform default charset and appended
                        // one character at a time until end of stream.
                        if ("gzip".equals(conn.getContentEncoding())) {
                            reader = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                        } else
                            reader = new InputStreamReader(conn.getInputStream());

                        int ln = 0;
                        while ((ln = reader.read()) != -1) {
                            body.append((char) ln);
                        }
                        reader.close();
                        break;
                    }
                    // Non-200 statuses become a DeviceListResponse with BAD_GATEWAY for 502 and
                    // NETWORK_ERROR otherwise, with the message formatted as "[code] reason", e.g.
                    // "[404] Not Found", so onPostExecute always receives JSON of one shape.
                    case 502: {
                        DeviceListResponse httpResponse = new DeviceListResponse();
                        httpResponse.setErrorCode(ErrorCode.BAD_GATEWAY);
                        httpResponse.setErrorCodeMessage(String.format("[%s] %s", responseCode, conn.getResponseMessage()));
                        body = new StringBuilder(GsonHelper.customGson.toJson(httpResponse));
                        break;
                    }
                    default: {
                        DeviceListResponse httpResponse = new DeviceListResponse();
                        httpResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        httpResponse.setErrorCodeMessage(String.format("[%s] %s", responseCode, conn.getResponseMessage()));
                        body = new StringBuilder(GsonHelper.customGson.toJson(httpResponse));
                        break;
                    }
                }
                conn.disconnect();
            } catch (IOException e) {
                // I/O failures become an IO_ERROR reply whose message is the exception text after
                // a fixed bracketed number.
                DeviceListResponse httpResponse = new DeviceListResponse();
                httpResponse.setErrorCode(ErrorCode.IO_ERROR);
                httpResponse.setErrorCodeMessage(String.format("[%s] %s", 249, e.getMessage()));
                body = new StringBuilder(GsonHelper.customGson.toJson(httpResponse));
                e.printStackTrace();
            }
            // Returns the StringBuilder itself, which onPostExecute reads through toString.
            return body;
        }

        @Override
        protected void onPostExecute(Object result) {
            Log.e(TAG, result.toString());
            // Success is tested against SUCCESS.getCode(), while the document request compares
            // with SUCCESS.ordinal(), so each reply type must carry its matching form. On success
            // the count is stored and the row rebinds, e.g. three devices give "you use 3
            // devices"; any other code leaves the row unchanged and shows nothing.
            DeviceListResponse httpResponse = GsonHelper.customGson.fromJson(result.toString(), DeviceListResponse.class);
            if (httpResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                deviceCount = httpResponse.getDeviceList().size();
                options.get(OPTION_PAIRED_DEVICES).setSubTitle(String.format("you use %s devices", deviceCount));
                WhoAmIItemsAdapter adapter = new WhoAmIItemsAdapter(context, R.layout.list_whoami_items, options);
                formList.setAdapter(adapter);
                formList.invalidate();
            }
        }
    }
}
