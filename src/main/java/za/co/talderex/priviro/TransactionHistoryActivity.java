/*
 * Shows one account's transaction history: onCreate fills the header from the intent extras,
 * builds the list and asks for the first page. loadNextPage posts a request through the GetHistory
 * background task, and its onPostExecute appends the page to the shared transactions list that the
 * adapter displays. The loading flag allows only one request in flight, and lastPage stops paging
 * once a short page or an error comes back. Reaching the end of the list triggers the next page,
 * and tapping a row passes that TransactionHistory to the detail screen.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.ZeroImage;
import za.co.torbeto.phoenix.common.external.pojo.tran_history.TranHistoryRequest;
import za.co.torbeto.phoenix.common.external.pojo.tran_history.TranHistoryResponse;
import za.co.torbeto.phoenix.common.external.pojo.tran_history.TransactionHistory;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * The transactions of one account, opened by tapping a tile's balance. Pages of PAGE_SIZE are
 * fetched as the list is scrolled to its end; a tap on a transaction opens its details.
 */
public class TransactionHistoryActivity extends AppCompatActivity {

    private static final String TAG = "TRAN_HISTORY";
    /**
     * Used both as the page size sent to the server and as the test for the last page: any page
     * with fewer rows than this ends paging.
     */
    private static final int PAGE_SIZE = 30;

    private TransactionHistoryActivity thisActivity;
    private SharedPreferences sharedPreferences;
    private RelativeLayout loadingPanel;
    private TextView entityName;
    private TransactionListAdapter adapter;
    private final List<TransactionHistory> transactions = new ArrayList<>();
    private long accountId;
    private String historyURL;
    /**
     * True from the moment a request is posted until its onPostExecute runs; while it is set,
     * scroll events ask for nothing.
     */
    private boolean loading;
    /**
     * Once set it is never cleared on this screen, so no further requests are made for this
     * account.
     */
    private boolean lastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        int colorImgTint;
        // The theme must be set before setContentView so the inflated views use it; the toolbar
        // icon tint is chosen to match.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        } else {
            setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
        }
        setContentView(R.layout.activity_transaction_history);

        Toolbar toolbar = findViewById(R.id.transactions_history_toolbar);
        setSupportActionBar(toolbar);
        Drawable arrowBack = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        DrawableCompat.wrap(arrowBack);
        DrawableCompat.setTint(arrowBack, colorImgTint);
        getSupportActionBar().setHomeAsUpIndicator(arrowBack);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("History");

        Intent intent = getIntent();
        accountId = intent.getLongExtra("accountId", 0);
        loadingPanel = findViewById(R.id.loadingPanelonTransactions);
        entityName = findViewById(R.id.entity_name);
        ((TextView) findViewById(R.id.account_name)).setText(intent.getStringExtra("name"));

        Locale locale = Locale.getDefault();
        // When the user's getIdd() is 27 the balance is shown in the en-ZA locale; otherwise the
        // device locale is used.
        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            locale = new Locale("en", "ZA");
        }
        NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
        ((TextView) findViewById(R.id.account_balance)).setText(formatter.format(intent.getDoubleExtra("balance", 0)));

        // The tile image is taken from the tile image store (keyed by account and user, opened
        // with the install id) when it is there, otherwise it is downloaded by its id
        TileImageView accountImage = findViewById(R.id.entity_logo);
        ZeroImage storedImage = new TileImageDataSource(this, intent.getStringExtra("secret"))
                .get(accountId, intent.getLongExtra("userId", 0));
        // Null or zero-length stored bytes count as absent, so the image is then loaded from
        // imageId instead.
        if (storedImage.getImageBytes() != null && storedImage.getImageBytes().length > 0) {
            accountImage.setImageBitmap(BitmapFactory.decodeByteArray(storedImage.getImageBytes(), 0, storedImage.getImageBytes().length));
        } else {
            accountImage.setImageURL(this, intent.getStringExtra("imageId"), intent.getBooleanExtra("isFace", false), true, null);
        }

        ListView transactionList = findViewById(R.id.transactions_list);
        adapter = new TransactionListAdapter(this, R.layout.layout_transaction_item, transactions);
        transactionList.setAdapter(adapter);
        transactionList.setOnItemClickListener((parent, view, position, id) -> {
            Intent detail = new Intent(thisActivity, TransactionHistoryDetailActivity.class);
            // The adapter is backed by the same transactions list, so the clicked position indexes
            // it directly.
            detail.putExtra("transaction", transactions.get(position))
                    .putExtra("accountId", accountId)
                    .putExtra("name", getIntent().getStringExtra("name"));
            startActivity(detail);
        });
        // The next page is asked for when the last row comes into view
        transactionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll also fires on layout, so when all rows fit on screen the next page is
                // asked for right away; e.g. 30 rows with first 0 and 8 visible does nothing, but
                // first 22 and 8 visible gives 30 >= 30 and loads.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });

        // The stored MAIN_URL picks the service base by the host marker it contains; a value that
        // matches none of the markers is used unchanged.
        String baseURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
        if (baseURL.contains("dev02."))
            baseURL = getResources().getString(R.string.service_phoenix_baseURL);
        else if (baseURL.contains("api-qa."))
            baseURL = getResources().getString(R.string.service_phoenix_qaURL);
        else if (baseURL.contains("api."))
            baseURL = getResources().getString(R.string.service_phoenix_prodURL);
        else if (baseURL.contains("int01."))
            baseURL = getResources().getString(R.string.service_phoenix_intURL);
        historyURL = baseURL + getResources().getString(R.string.url_transaction_history);

        // Requests the first page; the empty transactions list makes lastTransactionId 0.
        loadNextPage();
    }

    // Asks for the transactions older than the last one shown
    private void loadNextPage() {
        // Drops the request when one is already in flight or the end has been reached, which keeps
        // repeated scroll events from posting duplicates.
        if (loading || lastPage) {
            return;
        }
        loading = true;
        TranHistoryRequest request = new TranHistoryRequest();
        request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
        request.setUserId(AccountsActivity.loggedInUser.getUserID());
        request.setAccountId(accountId);
        request.setPageSize(PAGE_SIZE);
        // Paging is keyed on the id of the last row held, not an offset: after a first page of 30,
        // the id of row 29 is sent and the server returns the rows after it.
        request.setLastTransactionId(transactions.isEmpty() ? 0 : transactions.get(transactions.size() - 1).getId().longValue());
        loadingPanel.setVisibility(View.VISIBLE);
        // GetHistory reads args[0] as the URL and args[1] as the request to serialise, so the
        // order here must match.
        new GetHistory(thisActivity).execute(historyURL, request);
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
        // Each touch refreshes the idle timestamps kept by AccountsActivity and LocationService.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    /**
     * Posts the history request. Every outcome is returned as TranHistoryResponse JSON.
     */
    private class GetHistory extends BackgroundTask {

        GetHistory(Context context) {
            super(context);
        }

        /**
         * Every path returns JSON in the TranHistoryResponse shape: a non-200 status becomes a
         * NETWORK_ERROR response and an IOException an IO_ERROR response, so onPostExecute always
         * parses the same type.
         */
        @Override
        protected Object startInBackground(Object[] args) {
            StringBuilder result = new StringBuilder();
            String requestData = GsonHelper.customGson.toJson(args[1]);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // The body is built before connecting so its byte length is known for
                // Content-Length.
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
                    // The body is unzipped only when the server reports gzip encoding, then read
                    // one char at a time into result.
                    Reader in = "gzip".equals(cnn.getContentEncoding()) ? new InputStreamReader(new GZIPInputStream(cnn.getInputStream())) : new InputStreamReader(cnn.getInputStream());
                    int ch;
                    while ((ch = in.read()) != -1)
                        result.append((char) ch);
                    in.close();
                } else {
                    TranHistoryResponse response = new TranHistoryResponse(ErrorCode.NETWORK_ERROR,
                            String.format("[%s] %s", cnn.getResponseCode(), cnn.getResponseMessage()));
                    result = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                cnn.disconnect();
            } catch (IOException ex) {
                TranHistoryResponse response = new TranHistoryResponse(ErrorCode.IO_ERROR,
                        String.format("[%s] %s", 226, ex.getMessage()));
                result = new StringBuilder(GsonHelper.customGson.toJson(response));
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object json) {
            Log.d(TAG, json.toString());
            // Cleared before the response is checked, so the next scroll can request again whether
            // or not this one succeeded.
            loading = false;
            loadingPanel.setVisibility(View.GONE);
            TranHistoryResponse response = GsonHelper.customGson.fromJson(json.toString(), TranHistoryResponse.class);
            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                entityName.setText(response.getLegalEntityName());
                // A missing transactions array counts as an empty page; e.g. 12 rows is below 30
                // and ends paging, while exactly 30 allows one more request, which may then return
                // none.
                TransactionHistory[] page = response.getTransactions() == null ? new TransactionHistory[0] : response.getTransactions();
                // A short page is the last one
                lastPage = page.length < PAGE_SIZE;
                // The page is appended to the list the adapter holds, so notifyDataSetChanged is
                // enough to show it.
                transactions.addAll(Arrays.asList(page));
                adapter.notifyDataSetChanged();
            } else {
                // Stop paging after a failure; reopening the screen starts again
                lastPage = true;
                Toast.makeText(thisActivity, response.getErrorCodeMessage() + " (" + response.getErrorCode() + ")", Toast.LENGTH_LONG).show();
            }
        }
    }
}
