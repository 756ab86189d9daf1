/*
 * Orders a card for one account. onCreate reads the card from the intent, finds the matching
 * ProfileAccount in the application's customer profile, shares the card through
 * SharedCardViewModel and posts a fee query; when that returns, the fees go into the static
 * feeInformations and the confirm fragment replaces the content frame. Submit disables itself and
 * posts a CreateCardRequest; the result either turns the button into Finish or re-enables it after
 * showing the error. Both requests go through PostTask, with AccountsActivity's access token and a
 * base URL chosen from the MAIN_URL preference. The static fields are how the fragment reads fees
 * and enables the button, so onCreate resets them.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.SharedCardViewModel;
import za.co.talderex.priviro.types.ZCard;
import za.co.torbeto.phoenix.common.global.card.dto.AddCardQueryRequest;
import za.co.torbeto.phoenix.common.global.card.dto.AddCardQueryResponse;
import za.co.torbeto.phoenix.common.global.card.dto.CreateCardRequest;
import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/**
 * Orders a new or replacement card for an account from its card menu. The card ("card" extra) is
 * shown by NewCardConfirmFragment with the delivery fees fetched from card_addcardquery; Submit
 * posts it to card_new_card.
 */
public class NewCardActivity extends AppCompatActivity {
    /**
     * Bundle key telling the confirm fragment which layout to inflate.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Card delivery fees, shown by the confirm fragment.
     */
    static List<FeeInformation> feeInformations;
    /**
     * Enabled by the confirm fragment once the card is shown.
     */
    static Button submitButton;

    /**
     * Null when the intent carries no "card" extra.
     */
    private ZCard card;
    private long accountId;
    /**
     * Stays null when no profile account has accountId.
     */
    private ProfileAccount profileAccount;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_card);
        title = findViewById(R.id.toolbar_title);
        submitButton = findViewById(R.id.submit_btn);
        // Starts disabled until the confirm fragment enables it; clearing feeInformations keeps
        // fees from an earlier order off the page until this query answers.
        submitButton.setEnabled(false);
        feeInformations = null;

        // API 33 adds the typed getSerializableExtra; older releases use the untyped call and a
        // cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            card = getIntent().getSerializableExtra("card", ZCard.class);
        } else {
            card = (ZCard) getIntent().getSerializableExtra("card");
        }
        // The tile's copy of the card carries its delivery address but no method: the card is delivered there
        // (the confirm page then shows the metro-to-rural fee range).
        if (card != null && card.getCardDeliveryMethod() == null) {
            card.setCardDeliveryMethod(CardDeliveryMethod.METRO);
        }
        // Defaults to 0 when the extra is missing.
        accountId = getIntent().getLongExtra("profileAccount", 0);
        // Linear scan over all accounts; if several share the id the last one wins, and with none
        // the fee query goes without account and customer type.
        for (ProfileAccount pa : ((BZApplication) getApplicationContext()).getCustomerProfile().getProfileAccounts()) {
            if (pa.getAccountid() == accountId) {
                profileAccount = pa;
            }
        }
        // The action only chooses the title.
        title.setText("za.co.talderex.fromcanvas.details".equals(getIntent().getAction()) ? "Card details" : "New card");
        // Publishes the card in the view model scoped to this activity, where the confirm fragment
        // can read it.
        new ViewModelProvider(this).get(SharedCardViewModel.class).select(card);

        submitButton.setOnClickListener(v -> {
            // Disabled while the order is in flight so a second press cannot send it twice;
            // PostTask enables it again.
            submitButton.setEnabled(false);
            CreateCardRequest request = new CreateCardRequest();
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()), this));
            request.setUserId(AccountsActivity.loggedInUser.getUserID());
            request.setAccountId(accountId);
            request.setCard(card);
            // A new card number is asked for only when the card already has a non-empty front PAN;
            // a null card or an empty PAN sends false.
            request.setIssueNewPan(card != null && card.getCardFrontPAN() != null && !card.getCardFrontPAN().isEmpty());
            // query = false, so onPostExecute reports the order's outcome instead of showing fees.
            new PostTask(this, false).execute(serviceUrl(R.string.url_card_new_card), GsonHelper.customGson.toJson(request));
        });

        AddCardQueryRequest query = new AddCardQueryRequest();
        query.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                String.valueOf(AccountsActivity.loggedInUser.getIdd()), this));
        if (profileAccount != null) {
            query.setAccountType(profileAccount.getAccountTypeType());
            query.setCustomerType(profileAccount.getCustomerTypeType());
        }
        // The fee query runs on every onCreate; the card page appears only when it answers,
        // whether or not it succeeded.
        new PostTask(this, true).execute(serviceUrl(R.string.url_card_addcardquery), GsonHelper.customGson.toJson(query));
    }

    private String serviceUrl(int path) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String url = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
        // The first marker found picks the matching service URL; a stored URL with none of them is
        // used as it is, and the path resource is appended either way.
        if (url.contains("dev02.")) {
            url = getResources().getString(R.string.service_phoenix_baseURL);
        } else if (url.contains("api-qa.")) {
            url = getResources().getString(R.string.service_phoenix_qaURL);
        } else if (url.contains("api.")) {
            url = getResources().getString(R.string.service_phoenix_prodURL);
        } else if (url.contains("int01.")) {
            url = getResources().getString(R.string.service_phoenix_intURL);
        }
        return url + getResources().getString(path);
    }

    private void showCard() {
        Bundle bundle = new Bundle();
        // The fragment takes its layout and account id from these arguments.
        bundle.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_newcard_confirm);
        bundle.putLong("profileAccount", accountId);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, NewCardConfirmFragment.create(bundle))
                .commitAllowingStateLoss();
    }

    /**
     * Posts args[1] (JSON) to args[0]; the fee query (query = true) fills feeInformations and
     * shows the card, the order reports its outcome.
     */
    private class PostTask extends BackgroundTask {
        /**
         * True for the fee query, false for the card order.
         */
        private final boolean query;

        PostTask(Context context, boolean query) {
            super(context);
            this.query = query;
        }

        @Override
        protected Object startInBackground(Object... args) {
            StringBuilder response = new StringBuilder();
            StandardResponse error = new StandardResponse();
            try {
                // Encoded once so Content-Length matches the bytes actually written.
                byte[] content = args[1].toString().getBytes(StandardCharsets.UTF_8);
                HttpsURLConnection conn = (HttpsURLConnection) new URL(args[0].toString()).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Compressed replies are accepted, but only a Content-Encoding of exactly "gzip"
                // is unzipped below.
                conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
                conn.setRequestProperty("Content-Length", String.valueOf(content.length));
                // The token is read from AccountsActivity when the request is built.
                conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                // Timeouts of 15 seconds each; a timeout throws an IOException and is reported as
                // IO_ERROR.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(content);
                wr.flush();
                int responseCode = conn.getResponseCode();
                // Only a 200 reply is read; any other status becomes a StandardResponse JSON with
                // NETWORK_ERROR and a message such as "[500] Internal Server Error", so
                // onPostExecute can parse it like a reply.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Reader in = "gzip".equals(conn.getContentEncoding())
                            ? new InputStreamReader(new GZIPInputStream(conn.getInputStream()), StandardCharsets.UTF_8)
                            : new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
                    int c;
                    // Reads one character at a time until read returns -1.
                    while ((c = in.read()) >= 0) {
                        response.append((char) c);
                    }
                    in.close();
                } else {
                    error.setErrorCode(ErrorCode.NETWORK_ERROR);
                    error.setErrorCodeMessage(String.format("[%s] %s", responseCode, conn.getResponseMessage()));
                    response.append(GsonHelper.customGson.toJson(error));
                }
                conn.disconnect();
            } catch (IOException e) {
                error.setErrorCode(ErrorCode.IO_ERROR);
                error.setErrorCodeMessage(e.getMessage());
                response.append(GsonHelper.customGson.toJson(error));
            }
            // Returns the StringBuilder itself; onPostExecute turns it into a String.
            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (query) {
                // Error bodies built above parse into this type too; any code other than SUCCESS
                // leaves feeInformations null.
                AddCardQueryResponse response = GsonHelper.customGson.fromJson(result.toString(), AddCardQueryResponse.class);
                if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    feeInformations = response.getCardDeliveryFees();
                }
                // Shown whatever the outcome, so the card page appears even without fees.
                showCard();
            } else {
                StandardResponse response = GsonHelper.customGson.fromJson(result.toString(), StandardResponse.class);
                if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    title.setText("Thank you");
                    submitButton.setText("Finish");
                    // Replacing the listener makes the next press close the screen instead of
                    // ordering again.
                    submitButton.setOnClickListener(v -> finish());
                } else {
                    title.setText("Card order failed");
                    Toast.makeText(NewCardActivity.this, response.getErrorCodeMessage(), Toast.LENGTH_LONG).show();
                }
                // Re-enabled either way: as Finish after success, or for another try after
                // failure.
                submitButton.setEnabled(true);
            }
        }
    }
}
