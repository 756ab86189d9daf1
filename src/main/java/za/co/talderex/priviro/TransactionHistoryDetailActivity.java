/*
 * Shows one transaction passed from the history list and asks the server for its details. onCreate
 * fills the amount and lines from the intent, then the GetDetails background task posts the
 * request; on success showDetails lists the filled-in fields and, when files are attached, starts
 * DownloadAttachmentsIntentService. The finished list arrives in the static documents field,
 * signalled by the IMAGES_DOWNLOADED broadcast or found in onResume, and showAttachments turns it
 * into AttachmentFile entries read from files/downloads. Tapping an attachment calls view, which
 * opens the matching file in another app.
 */
package za.co.talderex.priviro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.overviewproject.mime_types.MimeTypeDetector;

import za.co.talderex.priviro.datastructure.TransactionHistoryDetail;
import za.co.talderex.priviro.types.AttachmentFile;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageId;
import za.co.torbeto.phoenix.common.external.pojo.tran_history.TransactionHistory;
import za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail.PersonDetails;
import za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail.TransactionDetailsRequest;
import za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail.TransactionDetailsResponse;
import za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail.TransactionSpecificDetails;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * The details of one transaction from the history list, with its attached files. The files are
 * fetched by DownloadAttachmentsIntentService, which leaves them in documents and in files/downloads.
 */
public class TransactionHistoryDetailActivity extends AppCompatActivity {

    private static final String TAG = "TRAN_DETAIL";
    private static final String IMAGES_DOWNLOADED = "ATTACHMENTS_DONE_LOADED";

    // Filled by DownloadAttachmentsIntentService before it broadcasts IMAGES_DOWNLOADED
    public static List<Image> documents;

    private TransactionHistoryDetailActivity thisActivity;
    private View loadingPanel;
    private View loadingDocs;
    private ListView detailList;
    private RecyclerView attachmentsView;
    /**
     * Rebuilt by showAttachments and searched by view, so an image id can be opened only after its
     * attachment appears in this list.
     */
    private final List<AttachmentFile> attachments = new ArrayList<>();

    private final BroadcastReceiver documentsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check skips a broadcast that arrives while documents is still unset.
            if (IMAGES_DOWNLOADED.equals(intent.getAction()) && documents != null) {
                showAttachments(documents);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        int colorImgTint;
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        } else {
            setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
        }
        setContentView(R.layout.activity_transaction_history_detail);

        Toolbar toolbar = findViewById(R.id.transactions_history_toolbar);
        setSupportActionBar(toolbar);
        Drawable arrowBack = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        DrawableCompat.wrap(arrowBack);
        DrawableCompat.setTint(arrowBack, colorImgTint);
        getSupportActionBar().setHomeAsUpIndicator(arrowBack);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra("name"));

        // The TransactionHistory that the history list puts in as a Serializable extra.
        TransactionHistory transaction = (TransactionHistory) getIntent().getSerializableExtra("transaction");

        Locale locale = Locale.getDefault();
        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            locale = new Locale("en", "ZA");
        }
        // A number format rather than a currency one, fixed at two decimals, with the locale's
        // decimal separator then changed to '.': in a locale using a comma, 12.5 becomes "12,50"
        // and then "12.50".
        NumberFormat currencyFormat = NumberFormat.getNumberInstance(locale);
        currencyFormat.setMaximumFractionDigits(2);
        currencyFormat.setMinimumFractionDigits(2);
        ((TextView) findViewById(R.id.history_line_1)).setText(transaction.getLineOne());
        ((TextView) findViewById(R.id.history_line_2)).setText(transaction.getDateAndAdditional());
        ((TextView) findViewById(R.id.transaction_amount)).setText(currencyFormat.format(transaction.getAmount()).replace(DecimalFormatSymbols.getInstance(locale).getDecimalSeparator(), '.'));

        loadingPanel = findViewById(R.id.loadingPanelonTransactions);
        loadingDocs = findViewById(R.id.loadingdocs);
        detailList = findViewById(R.id.transaction_details);
        attachmentsView = findViewById(R.id.attachments_view);
        attachmentsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Same host-marker mapping of MAIN_URL as on the history screen; an unmatched value is
        // used as is.
        String baseURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
        if (baseURL.contains("dev02."))
            baseURL = getResources().getString(R.string.service_phoenix_baseURL);
        else if (baseURL.contains("api-qa."))
            baseURL = getResources().getString(R.string.service_phoenix_qaURL);
        else if (baseURL.contains("api."))
            baseURL = getResources().getString(R.string.service_phoenix_prodURL);
        else if (baseURL.contains("int01."))
            baseURL = getResources().getString(R.string.service_phoenix_intURL);

        TransactionDetailsRequest request = new TransactionDetailsRequest();
        request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
        // The details are looked up by the transaction's id from the history row.
        request.setAccountHistoryId(transaction.getId().longValue());
        loadingPanel.setVisibility(View.VISIBLE);
        // GetDetails reads args[0] as the URL and args[1] as the request body.
        new GetDetails(thisActivity).execute(baseURL + getResources().getString(R.string.url_transaction_details), request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and marked not exported, so only broadcasts from inside
        // the app are received; one sent while paused is missed, which the check below covers.
        ContextCompat.registerReceiver(this, documentsReceiver, new IntentFilter(IMAGES_DOWNLOADED), ContextCompat.RECEIVER_NOT_EXPORTED);
        // A visible loadingDocs means a download was started and not yet shown, so documents that
        // arrived while paused are shown now.
        if (loadingDocs.getVisibility() == View.VISIBLE && documents != null) {
            showAttachments(documents);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(documentsReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    /**
     * Opens the downloaded attachment with this image id in a viewer app, through the app's
     * FileProvider.
     */
    public void view(String imageId) {
        // A null or empty id opens nothing.
        if (TextUtils.isEmpty(imageId)) {
            return;
        }
        for (AttachmentFile attachment : attachments) {
            // Only the first attachment with this id whose file exists is used, and the method
            // returns after it whether or not a viewer opened.
            if (imageId.equals(attachment.getImageId()) && attachment.getFile().exists()) {
                try {
                    // getUriForFile throws when the file is not under a path the provider shares;
                    // that lands in the catch below and nothing opens.
                    Uri uri = FileProvider.getUriForFile(thisActivity, "za.co.talderex.priviro.fileprovider", attachment.getFile());
                    // The MIME type is detected from the file itself so the viewer intent matches
                    // apps by content type.
                    String mimeType = new MimeTypeDetector().detectMimeType(attachment.getFile().getAbsoluteFile());
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    viewIntent.setDataAndType(uri, mimeType);
                    PackageManager manager = getPackageManager();
                    // API 33 and later need the ResolveInfoFlags overload; older versions use the
                    // int flags form.
                    List<ResolveInfo> infos = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                            manager.queryIntentActivities(viewIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY)) :
                            manager.queryIntentActivities(viewIntent, 0);
                    // startActivity would throw with no app to handle the intent, so the query is
                    // checked first.
                    if (!infos.isEmpty()) {
                        startActivity(viewIntent);
                    } else {
                        Toast.makeText(thisActivity, "No viewer available to view file...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    private void showDetails(TransactionDetailsResponse response) {
        // Missing who or specifics parts are replaced with empty objects so the getters below can
        // be called without null checks.
        PersonDetails who = response.getWho() != null ? response.getWho() : new PersonDetails();
        TransactionSpecificDetails specifics = response.getSpecifics() != null ? response.getSpecifics() : new TransactionSpecificDetails();
        // A null value date leaves settledOn null, which drops the "Settled on" row below.
        String settledOn = response.getValueDate() == null ? null :
                new SimpleDateFormat(getResources().getString(R.string.date_transaction_format), Locale.getDefault()).format(response.getValueDate());

        TransactionHistoryDetail detail = new TransactionHistoryDetail(who.getPreferredName(), who.getSuburbOrCountry(),
                who.getNumber(), specifics.getReference(), settledOn, specifics.getStatus(), response.getDeviceName(),
                specifics.getAuthTrail(), specifics.getNotify(), specifics.getAdditionalFeesPaid(),
                specifics.getForeignAmount(), null, specifics.getReason(), specifics.getBankReferenceNumber());

        // Only the details the server filled in are listed
        String[][] rows = {
                {"Recipient", detail.getRecipientName()},
                {"Address", detail.getAddress()},
                {"Contact number", detail.getContactTelNo()},
                {"Reference", detail.getContactRefNo()},
                {"Settled on", detail.getDatenSettledOn()},
                {"Status", detail.getStatus()},
                {"Device", detail.getDevice()},
                {"Authorised by", detail.getAuthedBy()},
                {"Alerts", detail.getAlerts()},
                {"Bank fees", detail.getBankFees()},
                {"Foreign amount", detail.getForeignAmount()},
                {"Exchange rate", detail.getExchangeRate()},
                {"Other", detail.getOther()},
                {"Bank reference", detail.getBankRefNo()}};
        List<Map<String, String>> items = new ArrayList<>();
        for (String[] row : rows) {
            // TextUtils.isEmpty treats null and "" alike, so both leave the row out.
            if (!TextUtils.isEmpty(row[1])) {
                Map<String, String> item = new HashMap<>();
                item.put("label", row[0]);
                item.put("value", row[1]);
                items.add(item);
            }
        }
        // Each map's "label" goes to text1 and "value" to text2 of the two-line system row.
        detailList.setAdapter(new SimpleAdapter(thisActivity, items, android.R.layout.simple_list_item_2,
                new String[]{"label", "value"}, new int[]{android.R.id.text1, android.R.id.text2}));

        // With no attached files nothing is downloaded and loadingDocs stays as it was.
        if (response.getAttachedFiles() != null && !response.getAttachedFiles().isEmpty()) {
            ArrayList<ImageId> imageIds = new ArrayList<>();
            for (String attachedFile : response.getAttachedFiles()) {
                imageIds.add(new ImageId(attachedFile, true));
            }
            // documents is cleared before starting so a list left from an earlier transaction
            // isn't shown by onResume or the receiver.
            documents = null;
            loadingDocs.setVisibility(View.VISIBLE);
            Intent download = new Intent(thisActivity, DownloadAttachmentsIntentService.class);
            download.putExtra("attachments", imageIds)
                    .putExtra("fullImages", true);
            // The image ids and the fullImages flag tell the service what to fetch; its result
            // comes back through documents.
            startService(download);
        }
    }

    private void showAttachments(List<Image> images) {
        attachments.clear();
        // Each file is looked up in files/downloads by the name the Image reports.
        File downloads = new File(getFilesDir(), "downloads");
        for (Image image : images) {
            File file = new File(downloads, image.getFileName());
            AttachmentFile attachment = new AttachmentFile();
            attachment.setImageId(image.getImageId());
            attachment.setDisplayName(image.getFileName());
            attachment.setFile(file);
            attachment.setSize(file.length());
            // Above 1024 bytes the size is shown in kb with two decimals, else in bytes: 2048
            // gives "2.00kb", 1024 gives "1024bytes".
            attachment.setDisplaySize(file.length() > 1024 ? String.format(Locale.US, "%.2fkb", file.length() / 1024f) : file.length() + "bytes");
            try {
                // The whole file is read into memory; a file that can't be read gets empty data
                // but stays in the list.
                attachment.setImageData(readFile(file));
            } catch (IOException e) {
                attachment.setImageData(new byte[0]);
            }
            attachments.add(attachment);
        }
        loadingDocs.setVisibility(View.GONE);
        // A new adapter is set each time, so a later call replaces what is shown.
        attachmentsView.setAdapter(new PaymentsAttachmentAdapter(thisActivity, attachments));
    }

    /**
     * Reads the whole file at its current length; the length is cast to int, and the finally
     * closes the file even if the read fails.
     */
    private static byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            byte[] data = new byte[(int) f.length()];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    /**
     * Posts the detail request. Every outcome is returned as TransactionDetailsResponse JSON.
     */
    private class GetDetails extends BackgroundTask {

        GetDetails(Context context) {
            super(context);
        }

        /**
         * Every path returns JSON in the TransactionDetailsResponse shape: a non-200 status
         * becomes NETWORK_ERROR and an IOException becomes IO_ERROR, so onPostExecute has one type
         * to parse.
         */
        @Override
        protected Object startInBackground(Object[] args) {
            StringBuilder result = new StringBuilder();
            String requestData = GsonHelper.customGson.toJson(args[1]);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // The body bytes exist before connecting so Content-Length can be set.
                bos.write(requestData.trim().getBytes(StandardCharsets.UTF_8));
                Log.d(TAG, "Connecting to: " + args[0].toString());

                HttpsURLConnection cnn = (HttpsURLConnection) new URL(args[0].toString()).openConnection();
                cnn.setInstanceFollowRedirects(true);
                cnn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                cnn.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                cnn.setRequestProperty("accept-encoding", "gzip,deflate");
                cnn.setRequestProperty("X-Environment", "android");
                cnn.setHostnameVerifier((host, sslSession) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    return hv.verify(host, sslSession);
                });
                cnn.setRequestProperty("Content-Encoding", "gzip");
                cnn.setRequestMethod("POST");
                cnn.setRequestProperty("Content-Length", String.valueOf(bos.toByteArray().length));
                cnn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                cnn.setConnectTimeout(15000);
                cnn.setReadTimeout(15000);
                cnn.setUseCaches(false);
                cnn.setDoInput(true);
                cnn.setDoOutput(true);
                cnn.connect();

                DataOutputStream wr = new DataOutputStream(cnn.getOutputStream());
                wr.write(bos.toByteArray());
                wr.flush();
                wr.close();

                if (cnn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The body is unzipped only when the server reports gzip, then read one char
                    // at a time.
                    Reader in = "gzip".equals(cnn.getContentEncoding()) ? new InputStreamReader(new GZIPInputStream(cnn.getInputStream())) : new InputStreamReader(cnn.getInputStream());
                    int ch;
                    while ((ch = in.read()) != -1)
                        result.append((char) ch);
                    in.close();
                } else {
                    TransactionDetailsResponse response = new TransactionDetailsResponse(ErrorCode.NETWORK_ERROR,
                            String.format("[%s] %s", cnn.getResponseCode(), cnn.getResponseMessage()));
                    result = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                cnn.disconnect();
            } catch (IOException ex) {
                TransactionDetailsResponse response = new TransactionDetailsResponse(ErrorCode.IO_ERROR,
                        String.format("[%s] %s", 327, ex.getMessage()));
                result = new StringBuilder(GsonHelper.customGson.toJson(response));
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object json) {
            Log.d(TAG, json.toString());
            // The panel is hidden for every outcome, before the response is checked.
            loadingPanel.setVisibility(View.GONE);
            TransactionDetailsResponse response = GsonHelper.customGson.fromJson(json.toString(), TransactionDetailsResponse.class);
            // Only a success fills the list and can start attachment downloads; on failure
            // loadingDocs is left untouched.
            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                showDetails(response);
            } else {
                Toast.makeText(thisActivity, response.getErrorCodeMessage() + " (" + response.getErrorCode() + ")", Toast.LENGTH_LONG).show();
            }
        }
    }
}
