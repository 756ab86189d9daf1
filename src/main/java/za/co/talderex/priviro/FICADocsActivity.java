/*
 * Lists the KYC documents of one customer as tiles and uploads a replacement for any of them.
 * onCreate resolves the account, notes any shared document and loads the list. A tile's add icon
 * calls launchNewCameraXActivity, which records the pending type and ids and then uploads the
 * shared document, opens the camera screen, or opens the file browser. upload sends the bytes with
 * those pending values and reloads the list on success. Both server calls go through PostRequest,
 * which gzips the JSON and hands the reply body to a callback.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.AppDocumentVO;
import za.co.torbeto.phoenix.common.external.pojo.registration.document.DocumentListRequest;
import za.co.torbeto.phoenix.common.external.pojo.registration.document.DocumentListResponse;
import za.co.torbeto.phoenix.common.external.pojo.registration.document.DocumentVO;
import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.document.dto.RegistrationDocument;
import za.co.torbeto.phoenix.common.global.document.dto.SubmitDocumentRequest;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/**
 * The KYC (FICA) documents of one customer: a tile per document with its status. A tile's add icon
 * re-captures the selfie or biometrics with the camera screen, or uploads a file picked in the file
 * browser. Opened with ACTION_SEND and a stream (a document shared to the app), the next tile
 * chosen receives that shared document instead.
 */
public class FICADocsActivity extends AppCompatActivity implements OpenCameraX {

    private static final String TAG = "FICADOCS";
    private GridView documentsGrid;
    private View loadingMask;
    private TextView loadingText;
    private ProfileAccount profileAccount;
    /**
     * Set only when the screen is opened with ACTION_SEND; the first tile chosen consumes it, and
     * it is then cleared.
     */
    private Uri sharedDocument;
    /**
     * Type and ids of the tile whose add icon was last pressed; upload reads them, including when
     * the file browser returns later.
     */
    private DocumentType pendingType;
    private String pendingIds;
    private ActivityResultLauncher<Intent> fileLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen from the stored preference before setContentView so the layout
        // inflates with it. Any value other than LIGHT, or no value, gives the dark theme.
        setTheme(PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "DARK").equals("LIGHT")
                ? R.style.AppTheme_Light : R.style.AppTheme_Dark);
        setContentView(R.layout.layout_ficadocs);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        documentsGrid = findViewById(R.id.documents_grid);
        loadingMask = findViewById(R.id.loadingPanel);
        loadingText = findViewById(R.id.progress_message);

        // The account the screen was opened for; 0 (or none found) means the customer's own
        // primary check account.
        CustomerProfile customerProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();
        // taskAccountId wins when present; otherwise accountId is used, otherwise 0.
        long accountId = getIntent().getLongExtra("taskAccountId", getIntent().getLongExtra("accountId", 0L));
        if (customerProfile.getProfileAccounts() != null) {
            for (ProfileAccount account : customerProfile.getProfileAccounts()) {
                // The boxed id is unboxed for the comparison; accounts with no id are skipped so
                // the unboxing cannot throw.
                if (account.getAccountid() != null && account.getAccountid() == accountId) {
                    profileAccount = account;
                    break;
                }
            }
        }
        if (profileAccount == null) profileAccount = customerProfile.getIndividualPrimaryCheckAccount();
        ((TextView) findViewById(R.id.toolbar_title)).setText(getIntent().hasExtra("entityName")
                ? getIntent().getStringExtra("entityName") : profileAccount.getCustomerName());

        // Only a share intent carries a document; the note tells the user that the next tile
        // chosen will take it.
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            sharedDocument = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        }
        TextView sharedNote = findViewById(R.id.shared_doc_note);
        sharedNote.setVisibility(sharedDocument != null ? View.VISIBLE : View.GONE);

        fileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // A cancelled pick, or a result without selectedFile, is ignored silently.
            if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().hasExtra("selectedFile")) {
                try {
                    // The whole file is read into memory and sent as one document.
                    upload(Files.readAllBytes(new File(result.getData().getStringExtra("selectedFile")).toPath()));
                } catch (IOException e) {
                    Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The list reloads on every return from the camera screen, whatever the result code, so
        // the tiles show the server's current state.
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> loadDocuments());

        loadDocuments();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The phoenix service base matching the stored MAIN_URL, as the other screens choose it. */
    private String baseUrl() {
        // The first matching host fragment wins; a URL matching none is used as stored.
        String mainURL = PreferenceManager.getDefaultSharedPreferences(this).getString("MAIN_URL", getString(R.string.service_baseURL));
        if (mainURL.toLowerCase().contains("dev02.")) return getString(R.string.service_phoenix_baseURL);
        if (mainURL.toLowerCase().contains("api-qa.")) return getString(R.string.service_phoenix_qaURL);
        if (mainURL.toLowerCase().contains("api.")) return getString(R.string.service_phoenix_prodURL);
        if (mainURL.toLowerCase().contains("int01.")) return getString(R.string.service_phoenix_intURL);
        return mainURL;
    }

    /**
     * Fetches the customer's document list with thumbnails and replaces the grid's adapter with
     * one tile per returned document.
     */
    private void loadDocuments() {
        DocumentListRequest request = new DocumentListRequest();
        // The device info and user id identify the logged-in session; the customer id selects
        // whose documents are listed.
        request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                String.valueOf(AccountsActivity.loggedInUser.getIdd()), this));
        request.setUserId(AccountsActivity.loggedInUser.getUserID());
        request.setCustomerId(profileAccount.getCustomerid());
        request.setIncludeThumbnails(true);
        showMask("Loading documents...");
        new PostRequest(this, body -> {
            // The mask is hidden on every reply, whether success or error.
            loadingMask.setVisibility(View.GONE);
            DocumentListResponse response = GsonHelper.customGson.fromJson(body, DocumentListResponse.class);
            // A null parse (empty body) or any non-success code shows the server's message, or "No
            // response", and leaves the grid as it was.
            if (response == null || response.getErrorCode() != ErrorCode.SUCCESS.getCode()) {
                Toast.makeText(this, response == null ? "No response" : response.getErrorCodeMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            List<AppDocumentVO> documents = new ArrayList<>();
            for (DocumentVO document : response.getDocumentVOList()) documents.add(new AppDocumentVO(document));
            documentsGrid.setAdapter(new FICADocTileAdapter(this, R.layout.layout_ficadoc_tile, documents));
        }).execute(baseUrl() + getString(R.string.url_whoami_phoenix_kycdocumentList), GsonHelper.customGson.toJson(request));
    }

    /**
     * Called by a tile's add icon. ids is the ID number, or "customerId,businessOwnerId" for
     * business documents.
     */
    @Override
    public void launchNewCameraXActivity(DocumentType type, String docNotValid, String status, String ids) {
        // Stored before branching: the shared-document and file-browser paths both end in upload,
        // which reads these.
        pendingType = type;
        pendingIds = ids;
        // A shared document takes precedence over the camera and the file browser for whichever
        // tile is chosen first.
        if (sharedDocument != null) {
            try (InputStream in = getContentResolver().openInputStream(sharedDocument)) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the stream into memory in 8 KB chunks.
                for (int n; (n = in.read(buffer)) > 0; ) content.write(buffer, 0, n);
                // Cleared before uploading so the next tile goes back to the camera or file
                // browser, even if this upload fails.
                sharedDocument = null;
                findViewById(R.id.shared_doc_note).setVisibility(View.GONE);
                upload(content.toByteArray());
            } catch (IOException | RuntimeException e) {
                Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (type == DocumentType.PHOTO || type == DocumentType.PROFILE_IMAGE_SMILE) {
            cameraLauncher.launch(new Intent(this, NewCameraXBiometricsActivity.class)
                    .setAction("za.co.talderex.ficadocs")
                    .putExtra("document", type)
                    .putExtra("profileAccount", profileAccount.getAccountid())
                    .putExtra("description", docNotValid)
                    .putExtra("status", status == null ? "" : status));
        } else {
            // Every other type is picked as a PDF or image file, and the result lands in
            // fileLauncher.
            fileLauncher.launch(new Intent(this, FileBrowser.class)
                    .putExtra("filter", "pdf, jpg, jpeg, png")
                    .putExtra("document", type.getText())
                    .putExtra("description", docNotValid));
        }
    }

    private void upload(byte[] content) {
        SubmitDocumentRequest request = new SubmitDocumentRequest();
        request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                String.valueOf(AccountsActivity.loggedInUser.getIdd()), this));
        request.setUserId(AccountsActivity.loggedInUser.getUserID());
        request.setCustomerId(profileAccount.getCustomerid());
        // Business ids come as "customerId,businessOwnerId". For example, "12,34" sets isBusiness,
        // customer 12 and owner 34, while "12,null" sets only customer 12. Anything without a
        // comma is sent as the ID number, leaving the account's customer id in place.
        if (pendingIds != null && pendingIds.contains(",")) {
            String[] parts = pendingIds.split(",");
            request.setIsBusiness(true);
            request.setCustomerId(Long.valueOf(parts[0]));
            if (parts.length > 1 && !parts[1].equals("null")) request.setBusinessOwnerId(Long.valueOf(parts[1]));
        } else {
            request.setIdNumber(pendingIds);
        }
        RegistrationDocument document = new RegistrationDocument();
        document.setDocumentType(pendingType);
        document.setContent(content);
        List<RegistrationDocument> documents = new ArrayList<>();
        documents.add(document);
        request.setRegistrationDocuments(documents);
        showMask("Uploading...");
        // On success the mask stays up, and loadDocuments replaces its text and hides it when the
        // list arrives; only a failure hides it here.
        new PostRequest(this, body -> {
            StandardResponse response = GsonHelper.customGson.fromJson(body, StandardResponse.class);
            if (response == null || response.getErrorCode() != ErrorCode.SUCCESS.getCode()) {
                loadingMask.setVisibility(View.GONE);
                Toast.makeText(this, response == null ? "No response" : response.getErrorCodeMessage(), Toast.LENGTH_LONG).show();
            } else {
                loadDocuments();
            }
        }).execute(baseUrl() + getString(R.string.url_upload_documents_phoenix), GsonHelper.customGson.toJson(request));
    }

    private void showMask(String text) {
        loadingText.setText(text);
        loadingMask.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the raw reply body from PostRequest.
     */
    interface OnBody {
        void onBody(String body);
    }

    /** POSTs params[1] (JSON) gzipped to params[0] with the session token; hands the reply body on. */
    private static class PostRequest extends BackgroundTask {
        private final OnBody onBody;

        PostRequest(Context context, OnBody onBody) {
            super(context);
            this.onBody = onBody;
        }

        @Override
        protected Object startInBackground(Object... params) {
            StringBuilder response = new StringBuilder();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The gzip stream is closed before the size is read, since closing writes the
                // trailer; Content-Length below must match the compressed bytes.
                try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
                    gzip.write(params[1].toString().getBytes(StandardCharsets.UTF_8));
                }
                HttpsURLConnection conn = (HttpsURLConnection) new URL(params[0].toString()).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Content-Encoding", "gzip");
                conn.setRequestProperty("Accept-Encoding", "gzip");
                conn.setRequestProperty("Content-Length", String.valueOf(body.size()));
                // The session token is read from the static field at the moment the request is
                // sent.
                conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                // Allows 15 s to connect and 90 s for each read of the reply.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(90000);
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toByteArray());
                }
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The reply is decoded as gzip only when the server labels it so; otherwise it
                    // is read as plain UTF-8.
                    Reader in = "gzip".equals(conn.getContentEncoding())
                            ? new InputStreamReader(new GZIPInputStream(conn.getInputStream()), StandardCharsets.UTF_8)
                            : new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
                    for (int c; (c = in.read()) != -1; ) response.append((char) c);
                    in.close();
                } else {
                    // Any status other than 200 is logged and replaced by a NETWORK_ERROR
                    // response, so callers parse a JSON error instead of nothing.
                    Log.e(TAG, conn.getResponseMessage() + " (" + conn.getResponseCode() + ")");
                    response.append(GsonHelper.customGson.toJson(new StandardResponse(ErrorCode.NETWORK_ERROR)));
                }
                conn.disconnect();
            } catch (IOException e) {
                Log.e(TAG, "Request failed", e);
                // Drops any partial reply text so the body is only the IO_ERROR JSON.
                response.setLength(0);
                response.append(GsonHelper.customGson.toJson(new StandardResponse(ErrorCode.IO_ERROR)));
            }
            return response.toString();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Hands the text to the screen's callback, which parses it and reacts.
            onBody.onBody(result.toString());
        }
    }
}
