/*
 * Shows a QR code for receiving money into one of the signed-in customer's accounts, then looks up
 * the receive fee from a web service. onCreate applies the saved theme, binds the views and shows
 * a default fee text. It finds the account whose id came in the intent, fills the account tile and
 * encodes that account's id into the QR image. It then picks a service base URL and starts
 * GeneralFeesLimitsEnquiry. That task posts a JSON fee request off the UI thread, and in
 * onPostExecute replaces the fee text when a matching fee comes back. The static fields
 * thisActivity and wagnBietjie let the static nested task reach this screen's views and loading
 * panel.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeStringDetails;
import za.co.torbeto.phoenix.common.global.fee.dto.external.GeneralFeeRequest;
import za.co.torbeto.phoenix.common.global.fee.dto.external.GeneralFeeResponse;
import za.co.torbeto.phoenix.common.global.fee.enums.FeeApplicableType;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.limits.dto.external.GeneralLimitsRequest;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionProductType;

public class QRReceiveActivity extends AppCompatActivity {
    private static List<String> fees = new ArrayList<String>();
    private Intent thisIntent;
    private static RelativeLayout wagnBietjie;
    private TextView wagBietjieMessage;
    private long accountId;
    private String accountIcon,  accountName;
    private TextView toAccBalance;
    private BigDecimal toAccountBalance;
    private TileImageView toAccImageBG;
    /**
     * Set to the instance in each onCreate, so it holds the most recently created screen; the
     * static task uses it for runOnUiThread, findViewById and toasts.
     */
    private static QRReceiveActivity thisActivity;
    private TextView toAccTitle;
    private ImageView toAccIcon;
    private Button createQRCode;
    private EditText amount, reference;
    private boolean mandatedOfficial;
    private long customerId;
    private String imageId, customerName;
    private Context context;
    private SharedPreferences sharedPreferences;
    private ProfileAccount toProfileAccount;
    /**
     * Replaced with the response's fee list in onPostExecute on each successful fee reply.
     */
    private static List<FeeStringDetails> feesInformation = new ArrayList<>();
    private String TAG = "QRReceive";
    /**
     * The toolbar button reads "Done" and only closes the screen; the QR image is already built in
     * onCreate, so nothing is generated on click.
     */
    View.OnClickListener clickOnGenerate = view -> {
        //just return
              finish();
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        context = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int colorToolbarIcons, colorToolbarText, colorToolbarIconTransform, orangeColour;
        // Any stored theme value other than "LIGHT", including a missing one (default "DARK"),
        // gives the dark theme; setTheme has to run before setContentView so the layout inflates
        // with that theme's attributes.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            colorToolbarIcons = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorToolbarText = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            colorToolbarIconTransform = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            orangeColour = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
        } else {
            setTheme(R.style.AppTheme_Dark);
            colorToolbarIcons = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorToolbarText = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            colorToolbarIconTransform = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            orangeColour = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
        }

        setContentView(R.layout.layout_qrreceive);
        Toolbar appbarView = (Toolbar)findViewById(R.id.qrreceive_toolbar);
        toAccImageBG = (TileImageView) findViewById(R.id.tile_from_image);
        toAccTitle = findViewById(R.id.from_title);
        toAccIcon = findViewById(R.id.from_tile_icon);
        toAccBalance = findViewById(R.id.from_tile_balance);
        wagnBietjie = (RelativeLayout) findViewById(R.id.loadingPanelonQRReceive);
        wagBietjieMessage = (TextView) findViewById(R.id.progressonqrreceive_message);
        // The submit button lives inside the toolbar layout, so it is looked up through appbarView
        // rather than the activity.
        createQRCode = (Button) appbarView.findViewById(R.id.btnSubmit);
        amount = (EditText) findViewById(R.id.amount);
        reference = (EditText) findViewById(R.id.reference);
        TextView toolbarTitle = (TextView) appbarView.findViewById(R.id.toolbar_title);
        ImageView qrreceiveCode = findViewById(R.id.qrcode_image);
        TextView fee = findViewById(R.id.qrreceive_fee);
        TextView orPart = findViewById(R.id.or_part);

        setSupportActionBar(appbarView);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Locale locale = Locale.getDefault();
        // When the signed-in user's getIdd() is 27, amounts use the en-ZA locale instead of the
        // device default.
        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            locale = new Locale("en", "ZA");
        }

        final NumberFormat moneyLabel = NumberFormat.getCurrencyInstance(locale);
        moneyLabel.setMaximumFractionDigits(2);
        moneyLabel.setMinimumFractionDigits(2);
        // FLOOR truncates rather than rounds, so 12.349 shows as 12.34, never 12.35.
        moneyLabel.setRoundingMode(RoundingMode.FLOOR);

        double feeValue = 0.50;
        // Commas become dots so a locale with a decimal comma still shows "0.50"; this default
        // text ("... per R100" with "or part") stays unless the fee reply replaces it.
        String feeStringValue = moneyLabel.format(feeValue).replace(",", ".");
        fee.setText(feeStringValue.concat(" per R100"));
        orPart.setText("or part");
        orPart.setVisibility(View.VISIBLE);
        // The loading panel starts hidden; the fee task shows it while the request runs and hides
        // it when done.
        wagnBietjie.setVisibility(View.GONE);
        wagBietjieMessage.setText("Loading...");
        setSupportActionBar(appbarView);
        toolbarTitle.setText("QR Receive");
        createQRCode.setText("Done");
        createQRCode.setEnabled(true);
        createQRCode.setOnClickListener(clickOnGenerate);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        if (getIntent() != null) this.thisIntent = getIntent();

        Drawable mBackIcon = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        Drawable mBankIcon = ContextCompat.getDrawable(this, R.drawable.ic_bank_flower);

        DrawableCompat.wrap(mBackIcon);
        DrawableCompat.wrap(mBankIcon);

        DrawableCompat.setTint(mBackIcon, colorToolbarIcons);
        DrawableCompat.setTint(mBankIcon, colorToolbarIcons);

        ImageView pay_transfer = (findViewById(R.id.transferArrow));
        Drawable dArrow = ContextCompat.getDrawable(this, R.drawable.ic_transactions_fromtoarrow);
        Drawable wrappedQRCode = DrawableCompat.wrap(dArrow);
        DrawableCompat.setTint(wrappedQRCode,orangeColour);
        pay_transfer .setImageDrawable(dArrow);

        getSupportActionBar().setHomeAsUpIndicator(mBackIcon);

        WebView bottomBody = findViewById(R.id.bottom_instruction);
        String bottomText = getResources().getString(R.string.qrreceive_instruction_bottom);
        bottomBody.loadDataWithBaseURL(null, bottomText, "text/html", "utf-8", null);
        bottomBody.setBackgroundColor(Color.TRANSPARENT);

        // The "profileAccount" extra carries an account id as a long. It is matched against the
        // customer profile held by the application object and wrapped in the app's own
        // ProfileAccount type. The code after the loop, and the fee request below, expect a match
        // to have been found.
        if (thisIntent != null && thisIntent.hasExtra("profileAccount")){
            CustomerProfile customerProfile = ((BZApplication)getApplicationContext()).getCustomerProfile();
            long toAccountNum = thisIntent.getLongExtra("profileAccount", 0L);
            for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount pa1 : customerProfile.getProfileAccounts()) {
                if (pa1.getAccountid().equals(toAccountNum)) {
                    // The wrapper is built with an empty byte array and the signed-in user's id.
                    toProfileAccount = new ProfileAccount(pa1, new byte[]{}, AccountsActivity.loggedInUser.getUserID());
                    break;
                }
            }
            customerId = toProfileAccount.getCustomerid();
            customerName = toProfileAccount.getCustomerName();
            accountName = toProfileAccount.getName();
            accountIcon = toProfileAccount.getIcon();
            toAccountBalance = toProfileAccount.getDisplayBalance();
            mandatedOfficial = toProfileAccount.isMandatedOfficial();
            accountId = toProfileAccount.getAccountid();
            imageId = toProfileAccount.getImage().getImageId();
            // Tile text, balance, background image and QR code are only filled for a positive
            // account id.
            if (accountId > 0) {
                toAccTitle.setText(accountName);
                // The same formatter is reused with zero decimals and FLOOR, so a balance of
                // 1234.99 shows as 1234 with the currency symbol.
                moneyLabel.setMaximumFractionDigits(0);
                moneyLabel.setMinimumFractionDigits(0);
                moneyLabel.setRoundingMode(RoundingMode.FLOOR);
                toAccBalance.setText(moneyLabel.format(toAccountBalance));
                toAccIcon.setImageDrawable(mBankIcon);
                toAccImageBG.setImageURL(thisActivity, imageId, false, true, null);

                String qrCodeMesage ="";
                StringBuilder qrMessage = new StringBuilder();

                // Payload format is "a:<accountId>;b:888000"; for account 5551234 the encoded text
                // is "a:5551234;b:888000".
                qrMessage.append("a");
                qrMessage.append(":").append(toProfileAccount.getAccountid()).append(";");
                qrMessage.append("b").append(":").append("888000");

                qrCodeMesage = qrMessage.toString();

                MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                BitMatrix bitMatrix;
                try {
                    Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                    // Highest error-correction level and a zero quiet zone; ZXing's default margin
                    // would add 4 modules of white border.
                    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                    hints.put(EncodeHintType.MARGIN, 0);//default is 4
                    int qrCodeDimension = 180;
                    // A 180x180 matrix is rendered to a bitmap; FIT_XY then stretches it to fill
                    // the ImageView whatever its size.
                    bitMatrix = multiFormatWriter.encode(qrCodeMesage, BarcodeFormat.QR_CODE, qrCodeDimension, qrCodeDimension, hints);
                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                    Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                    ImageView qrCode = (ImageView) findViewById(R.id.qrcode_image);
                    qrCode.setImageBitmap(bitmap);
                    qrCode.setScaleType(ImageView.ScaleType.FIT_XY);

                }
                catch (WriterException e) {
                    // If encoding fails, only a stack trace is printed and the QR image is left as
                    // it was.
                    e.printStackTrace();
                }
            }
        }

        // A non-empty MAIN_URL preference overrides the base URL from resources. A host fragment
        // in it then selects the matching service URL for that environment; if no fragment
        // matches, the base URL is used as it stands.
        String mainEnv =  (sharedPreferences.getString("MAIN_URL","").length() > 0)  ? sharedPreferences.getString("MAIN_URL","") :  getResources().getString(R.string.service_baseURL) ;
        if (mainEnv.toLowerCase().contains("dev02.")) mainEnv = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
        else  if (mainEnv.toLowerCase().contains("api-qa.")) mainEnv = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
        else  if (mainEnv.toLowerCase().contains("api.")) mainEnv = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
        else  if (mainEnv.toLowerCase().contains("int01.")) mainEnv = thisActivity.getResources().getString(R.string.service_phoenix_intURL);

        String requestUrl = "";

        GeneralFeeRequest generalFeeRequest = new GeneralFeeRequest();

        // The fee endpoint path is appended to the chosen base URL, and the request asks for
        // QR_PAY fees for this account and customer.
        requestUrl = mainEnv + getResources().getString(R.string.url_transactionfees_phoenix);
        generalFeeRequest.setTransactionProductType(TransactionProductType.QR_PAY);
        generalFeeRequest.setAccountNumber(toProfileAccount.getAccountid());
        generalFeeRequest.setCustomerId(toProfileAccount.getCustomerid());
        generalFeeRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
        // The task receives the URL as params[0] and the request object as params[1];
        // startInBackground depends on that order.
        new QRReceiveActivity.GeneralFeesLimitsEnquiry(thisActivity).execute(requestUrl, generalFeeRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here; returning true just lets the options menu be shown.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Home closes the screen. The theme item flips the stored theme and then finishes and
        // restarts this activity with the same intent, so onCreate runs again and applies the new
        // theme. The theme case has no break, but it is the last case, so control simply leaves
        // the switch.
        switch (id){
            case android.R.id.home: {
                Log.w("Startup", "Home selected");
                finish();
                break;
            }
            case R.id.nav_changetheme: {
                if (item.getTitle().toString().equals("Light Theme")) {
                    item.setTitle("Dark Theme");
                    sharedPreferences.edit().putString("theme", "LIGHT").apply();
                } else {
                    item.setTitle("Light Theme");
                    sharedPreferences.edit().putString("theme", "DARK").apply();
                }
                Intent intent = getIntent();
                intent.setClass(this, getClass());
                intent.setAction(getIntent().getAction());
                intent.setData(getIntent().getData());
                finish();
                startActivity(intent);
            }
        }
        //noinspection SimplifiableIfStatement
        Log.w("STARTUP","Item selected: "+ id);
        // Settings is reported as handled; everything else goes to the default handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key interaction refreshes two static last-activity timestamps kept by
        // other classes.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }


    /*
     * Fetches the applicable fees and shows the receive fee in place of the default fee text.
     */
    private static class GeneralFeesLimitsEnquiry extends BackgroundTask {
        /**
         * Set only when params[1] is a GeneralFeeRequest; onPostExecute uses it being non-null to
         * decide whether to parse a fee response.
         */
        private GeneralFeeRequest feeRequest;
        /**
         * Filled for a limits request, but onPostExecute has no handling for a limits reply.
         */
        private GeneralLimitsRequest limitsRequest;
        private String dataToSubmit;
        private Context context;
        GeneralFeesLimitsEnquiry(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object[] params) {
            // This runs off the UI thread, so the loading panel is shown through runOnUiThread.
            thisActivity.runOnUiThread(() -> wagnBietjie.setVisibility(View.VISIBLE));
            StringBuilder feeResponse = new StringBuilder();
            String reqUrl = params[0].toString();
            // The request kind is chosen by comparing simple class names without regard to case;
            // params[1] is expected to be one of the two request types so that dataToSubmit gets
            // set.
            if (params[1].getClass().getSimpleName().equalsIgnoreCase(GeneralFeeRequest.class.getSimpleName())) {
                feeRequest = (GeneralFeeRequest) params[1];
                dataToSubmit = GsonHelper.customGson.toJson(feeRequest);
            } else if (params[1].getClass().getSimpleName().equalsIgnoreCase(GeneralLimitsRequest.class.getSimpleName())) {
                limitsRequest = (GeneralLimitsRequest) params[1];
                dataToSubmit = GsonHelper.customGson.toJson(limitsRequest);
            }
            DataOutputStream printout;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Gson gSon = GsonHelper.customGson;
            try {
                // The JSON is trimmed and encoded as UTF-8 into a buffer first, so the exact byte
                // count is known before the connection is opened.
                if (dataToSubmit.length() > 0){
                    byte[] bytesToEncode = dataToSubmit.trim().getBytes(StandardCharsets.UTF_8);
                    baos.write(bytesToEncode);
                }

                URL url = new URL(reqUrl);
                Log.i("SMEQ:", "Connecting to: " + params[0].toString());
                Log.i("SMEQ", "Submitting   : " + dataToSubmit);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                // Content-Length is taken from the buffered bytes, so it matches the body written
                // later.
                int postDataLength = baos.toByteArray().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                // The bearer token comes from the static AccountsActivity.accessToken at the
                // moment the request is sent.
                connection.setRequestProperty("Authorization", "Bearer "+AccountsActivity.accessToken );
                // Connect and read each time out after 15 seconds. A timeout raises an
                // IOException, which is caught, so the task returns whatever text was collected,
                // usually none.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();

                printout = new DataOutputStream(connection.getOutputStream());
                printout.write(baos.toByteArray());
                printout.flush();

                //Get Response
                int resCode = connection.getResponseCode();
                // Only an HTTP 200 body is read; any other status leaves the builder empty. A body
                // is unzipped only when the server reports gzip; any other encoding is read as
                // plain text.
                if (HttpURLConnection.HTTP_OK == resCode) {
                    String encoding = connection.getContentEncoding();
                    Reader streamReader = null;
                    int cha;
                    if ("gzip".equals(encoding)) {
                        streamReader = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        streamReader = new InputStreamReader(connection.getInputStream());
                    }
                    // The body is read one character at a time into the builder.
                    while ((cha = streamReader.read()) != -1) {
                        feeResponse.append((char) cha);
                    }
                    streamReader.close();
                }
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The StringBuilder itself is returned; it is empty on error or on a non-200 status.
            return feeResponse;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is used as a string. With an empty body, Gson's fromJson returns null, so
            // neither branch below runs and the panel is still hidden.
            Log.e("SMENQ", result.toString());
            Gson gSon = GsonHelper.customGson;
            if (feeRequest != null) {
                GeneralFeeResponse feeResponse = gSon.fromJson(result.toString(), GeneralFeeResponse.class);
                // A reply counts as a success only when its error code equals ErrorCode.SUCCESS's
                // code; any other non-null reply shows its message in a toast.
                if (feeResponse != null && feeResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    FeeApplicableType feeType = FeeApplicableType.ALL;
                    // The fee value is shown with exactly one decimal and dots for commas, so 1.5
                    // becomes "1.5% of the" and the next line completes it as "total amount".
                    final NumberFormat moneyLabel = NumberFormat.getNumberInstance(new Locale("EN", "ZA"));
                    moneyLabel.setMaximumFractionDigits(1);
                    moneyLabel.setMinimumFractionDigits(1);
                    moneyLabel.setMinimumIntegerDigits(1);
                    feesInformation = feeResponse.getFeeStringDetailsList();
                    for (FeeStringDetails feeDetails : feesInformation) {
                        // Only fees of type ALL whose name contains "Receive" update the text; if
                        // several match, each one overwrites the last, so the final match in the
                        // list wins.
                        if (feeDetails.getFeeApplicableType().equals(feeType)) {
                            if (feeDetails.getFeeInformation().getFeeName().contains("Receive")) {
                                TextView fee = thisActivity.findViewById(R.id.qrreceive_fee);
                                fee.setText(String.format("%s%% of the", moneyLabel.format(feeDetails.getFeeInformation().getValue()).replace(",", ".")));
                                TextView orPart = thisActivity.findViewById(R.id.or_part);
                                orPart.setText(String.format("%s", "total amount"));
                            }
                        }
                    }
                } else if (feeResponse != null) {
                    Toast.makeText(thisActivity, feeResponse.getErrorCodeMessage(), Toast.LENGTH_LONG).show();
                }
            }
            // The loading panel is hidden after every reply, whether it succeeded, failed or was
            // empty.
            wagnBietjie.setVisibility(View.GONE);
        }
    }

}
