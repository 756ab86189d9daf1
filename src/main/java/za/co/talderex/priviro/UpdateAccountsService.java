/*
 * Loads the signed-in user's customer profile from a backend endpoint as soon as an instance is
 * built, works out the order of the canvas tiles, and publishes the tile list by local broadcast.
 * The constructor picks a base URL from the "MAIN_URL" preference and queues the profile request
 * on the application's executor through updateCanvasRequest. Its callback reorders the accounts,
 * fills gaps with blank tiles and sends CUSTOMER_TILES_LOADED. If the new sequence numbers differ
 * from the ones the server returned, it points the shared url field at the sequence-update
 * endpoint and posts the new order through updateSequenceRequest. Both network methods block on
 * the executor thread and wrap their outcome in Result.Success or Result.Error. AccountsActivity's
 * static accessToken and loggedInUser must already be set before construction.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.enums.ZeroAccount;
import za.co.talderex.priviro.types.ZeroImage;
import za.co.torbeto.phoenix.common.global.customerprofile.CanvasSequenceUpdateRequest;
import za.co.torbeto.phoenix.common.global.customerprofile.TileSequenceRequest;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.AlternateView;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfileRequest;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfileResponse;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

public class UpdateAccountsService {
    /**
     * Both request methods read this field. The constructor sets it to the profile endpoint, and
     * the profile callback later overwrites it with the sequence-update endpoint.
     * updateSequenceRequest therefore uses whatever value the field holds when its task runs, not
     * a value passed in.
     */
    private String url;
    private UpdateAccountsService thisClass;
    private Context context;
    private ExecutorService executorService;
    private SharedPreferences sharedPreferences;
    /**
     * Copied once at construction from AccountsActivity, and used in the Bearer header of every
     * request this instance makes, so a token replaced later in AccountsActivity is not picked up
     * here.
     */
    private String accessToken;
    private long userId;

    /**
     * All the work starts here: the profile request is queued before the constructor returns.
     * Everything in the callback below runs later on an executor thread, not on the caller's
     * thread.
     */
    public UpdateAccountsService(Context context ) {
        this.context = context;
        thisClass = this;
        // The application context must be a BZApplication, otherwise this cast throws
        // ClassCastException and construction fails.
        executorService = ((BZApplication) context.getApplicationContext()).executorService;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        accessToken = AccountsActivity.accessToken;
        // Reads loggedInUser directly, so construction throws NullPointerException if no user is
        // logged in yet.
        userId = AccountsActivity.loggedInUser.getUserID();
        url = sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
        if ( url.toLowerCase().contains("dev02.") ) {
            url = context.getResources().getString(R.string.service_phoenix_baseURL);
        } else if ( url.toLowerCase().contains("api-qa.") ) {
            url = context.getResources().getString(R.string.service_phoenix_qaURL);
        } else if ( url.toLowerCase().contains("api.") ) {
            url = context.getResources().getString(R.string.service_phoenix_prodURL);
        } else if ( url.toLowerCase().contains("int01.") ) {
            url = context.getResources().getString(R.string.service_phoenix_intURL);
        }
        // The profile path is appended only after the base has been chosen, so it is added exactly
        // once whichever branch ran.
        url = url + context.getResources().getString(R.string.url_phoenix_customer_profile);

        CustomerProfileRequest completeProfileRequest = new CustomerProfileRequest();
        // Images are excluded from this request. Blank tiles built below get empty image bytes of
        // their own.
        completeProfileRequest.setIncludeImages(false);
        completeProfileRequest.setUserId(userId);
        completeProfileRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
        // Runs on the executor thread. The result is either a Success carrying the parsed profile
        // or an Error carrying the exception.
        updateCanvasRequest(completeProfileRequest, result -> {
            if (result instanceof Result.Success) {
                Log.e("CONNECTING", "Start manipulation of data");
                try {
                    CustomerProfileResponse response = ((Result.Success<CustomerProfileResponse>) result).data;
                    CustomerProfile customerProfile = response.getCustomerProfile();
                    Log.w("UPDATEACCOUNTS", "Setting customerProfile global!");
                    ((BZApplication) context.getApplicationContext()).setCustomerProfile(customerProfile);
                    List<za.co.talderex.priviro.types.ProfileAccount> profileAccounts = new ArrayList<>();
                    int accessiveNumber = 1;
                    // cAccounts holds canvas accounts with a positive server sequence, keyed by
                    // position. vAccounts holds canvas accounts with a sequence of zero or less,
                    // keyed from 1 in the order received. sequenceNumbers is the server's
                    // sequence-to-id map for every account, and updatedAccounts is the recomputed
                    // one. The last two are compared later to decide whether to post an update.
                    TreeMap<Integer, Long> cAccounts = new TreeMap<>();
                    TreeMap<Integer, Long> vAccounts = new TreeMap<>();
                    TreeMap<Integer, Long> sequenceNumbers = new TreeMap<>();
                    TreeMap<Integer, Long> updatedAccounts = new TreeMap<>();
                    for (ProfileAccount profileAccountResponse : customerProfile.getProfileAccounts()) {
                        Log.e("AS_GIVEN", String.format("Given As %s %s %s %s", accessiveNumber++, profileAccountResponse.getSequenceNumber(), profileAccountResponse.getName(), profileAccountResponse.isViewInCanvas()));
                        // Keyed by sequence number, so accounts that share a number overwrite each
                        // other; for example, every hidden account with sequence 0 collapses into
                        // one entry.
                        sequenceNumbers.put(profileAccountResponse.getSequenceNumber(), profileAccountResponse.getAccountid());
                        if (profileAccountResponse.isViewInCanvas()) {
                            if ( profileAccountResponse.getSequenceNumber() > 0 ) {
                                int position = profileAccountResponse.getSequenceNumber();
                                // On a clash the account moves to the next free slot upward. Two
                                // accounts that both claim 3 end up at 3 and 4, in the order
                                // received.
                                while ( cAccounts.containsKey(position) ) {
                                    position++;
                                }
                                accessiveNumber = position + 1;
                                cAccounts.put(position, profileAccountResponse.getAccountid());
                            } else {
                                // Accounts without a positive sequence take the first free slot
                                // from 1, so vAccounts keys stay 1..n in the order received.
                                int position = 1;
                                while ( vAccounts.containsKey(position) ) {
                                    position++;
                                }
                                accessiveNumber = position + 1;
                                vAccounts.put(position, profileAccountResponse.getAccountid());
                            }
                        }
                    }
                    // Treats positions as too sparse when the highest canvas key is more than
                    // twice the total number of canvas accounts. Example: c keys {3,20} plus one v
                    // account gives (2+1)*2=6, which is less than 20. All canvas accounts are then
                    // renumbered 1..n in the order received. This check only runs when both maps
                    // are non-empty.
                    if (!cAccounts.isEmpty() && !vAccounts.isEmpty() && ( ((cAccounts.size() + vAccounts.size()) * 2) < (cAccounts.lastKey()) ) ) {
                        Log.e("TILEINDEX", "Invalid indexes - redo indexes in order it was received");
                        cAccounts = new TreeMap<>();
                        int position = 1;
                        // This loop covers every canvas account, so the rebuilt map already
                        // includes the accounts that were in vAccounts.
                        for (ProfileAccount profileAccountResponse : customerProfile.getProfileAccounts()) {
                            if (profileAccountResponse.isViewInCanvas()) {
                                cAccounts.put(position, profileAccountResponse.getAccountid());
                                position++;
                            }
                        }
                    } else if (!cAccounts.isEmpty() && !vAccounts.isEmpty()) {
                        Log.e("TILEINDEX", "cAccounts and vAccounts are not empty - combining");
                        TreeMap<Integer, Long> combinedAccounts = new TreeMap<>(cAccounts);
                        int vPosition = cAccounts.lastKey() + 1;
                        for (Map.Entry<Integer, Long> uAentry : vAccounts.entrySet()) {
                            combinedAccounts.put(vPosition, uAentry.getValue());
                            vPosition++;
                        }
                        cAccounts.putAll(combinedAccounts);
                    } else if (!vAccounts.isEmpty()) {
                        Log.e("TILEINDEX", "cAccounts not empty - adding to vAccounts");
                        TreeMap<Integer, Long> combinedAccounts = new TreeMap<>();
                        for (Map.Entry<Integer, Long> uAentry : vAccounts.entrySet()) {
                            Integer key = uAentry.getKey();
                            Long value = uAentry.getValue();
                            if ( combinedAccounts.isEmpty() ) {
                                combinedAccounts.put(1, value);
                            } else {
                                int position = combinedAccounts.size();
                                combinedAccounts.put(position+1, value);
                            }
                            System.out.println(key + " => " + value);
                        }
                        cAccounts = new TreeMap<>(combinedAccounts);
                    }
                    Log.e("TILEINDEX", "Canvas should be looking like this");
                    for (Map.Entry<Integer, Long> cAentry : cAccounts.entrySet()) {
                        Integer key = cAentry.getKey();
                        Long value = cAentry.getValue();
                        Log.i("TILE", "Now: " + key +": " + value);
                    }

                    CanvasSequenceUpdateRequest completeSequenceUpdateRequest = new CanvasSequenceUpdateRequest();
                    completeSequenceUpdateRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
                    completeSequenceUpdateRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
                    // Sized for every account in the profile, including those not in the canvas;
                    // those accounts are sent with sequence 0.
                    TileSequenceRequest[] tileSequenceRequestArray = new TileSequenceRequest[customerProfile.getProfileAccounts().size()];
                    int arrayPosition = 0;
                    for ( ProfileAccount profileAccount: customerProfile.getProfileAccounts() ) {
                        TileSequenceRequest tileSequenceRequest = new TileSequenceRequest();
                        tileSequenceRequest.setAccountId(profileAccount.getAccountid());
                        // Finds the account's canvas position by a linear scan of the entries. The
                        // first key holding this id becomes its sequence number.
                        if (cAccounts.containsValue(profileAccount.getAccountid())) {
                            for (Map.Entry<Integer, Long> cAentry : cAccounts.entrySet()) {
                                Integer key = cAentry.getKey();
                                Long value = cAentry.getValue();
                                if (value.equals(profileAccount.getAccountid())) {
                                    tileSequenceRequest.setSequenceNumber(key);
                                    break;
                                }
                            }
                        } else {
                            tileSequenceRequest.setSequenceNumber(0);
                        }
                        // Built the same way as sequenceNumbers, so accounts with sequence 0
                        // collapse to one entry here too. This keeps the two maps comparable with
                        // equals.
                        updatedAccounts.put(tileSequenceRequest.getSequenceNumber(), tileSequenceRequest.getAccountId());
                        tileSequenceRequestArray[arrayPosition] = tileSequenceRequest;
                        arrayPosition++;
                    }
                    completeSequenceUpdateRequest.setTileSequenceRequestArray(tileSequenceRequestArray);

                    // Blank tiles get ids from 900000000000 upwards to fill the gaps in the canvas
                    TreeMap<Integer, Long> blankAccounts = new TreeMap<>();
                    // count is the position expected next. Each key larger than count is preceded
                    // by blanks for the missing positions. Example: keys {1,4} give blanks at 2
                    // and 3 with ids 900000000000 and 900000000001, after which count ends at 5.
                    long blank = 900_000_000_000L;
                    int count = 1;
                    for(Map.Entry<Integer, Long> entry : cAccounts.entrySet()) {
                        if (entry.getKey() > count) {
                            while ( entry.getKey() > count ) {
                                blankAccounts.put(count, blank);
                                count++;
                                blank = blank + 1;
                            }
                        }
                        count++;
                    }
                    // Needs at least one canvas account: on an empty map lastKey throws
                    // NoSuchElementException, which the outer catch swallows, so no broadcast is
                    // sent. Trailing blanks are then added after the last key until there are as
                    // many blanks as real tiles. Keys {1,2,3} get blanks at 4, 5 and 6, while keys
                    // {1,4} already have two gap blanks and get none.
                    int pos = cAccounts.lastKey() + 1;
                    while (blankAccounts.size() < cAccounts.size()) {
                        blankAccounts.put(pos, blank);
                        pos++;
                        blank = blank + 1;
                    }
                    // After the merge, every position from 1 to the highest key holds either a
                    // real account id or a blank id.
                    cAccounts.putAll(blankAccounts);
                    Log.w("TILES", "Blanks added!!!");
                    // Walks in position order, so profileAccounts ends up in canvas order. Ids
                    // below the blank range are resolved back to their server account by scanning
                    // the profile list, and the rest become blank tiles.
                    for (Map.Entry<Integer, Long> canvas : cAccounts.entrySet()) {
                        Integer seqNum = canvas.getKey();
                        Long accId = canvas.getValue();
                        if (accId < 900_000_000_000L) {
                            for (ProfileAccount profileAccountResponse : customerProfile.getProfileAccounts()) {
                                if (profileAccountResponse.getAccountid().equals(accId)) {
                                    if ( profileAccountResponse.isViewInCanvas() ) {
                                        // The server account is wrapped in the app's own type, and
                                        // its position is then overwritten with the canvas
                                        // position computed above.
                                        za.co.talderex.priviro.types.ProfileAccount zeroProfileAccount = new za.co.talderex.priviro.types.ProfileAccount(profileAccountResponse, null, AccountsActivity.loggedInUser.getUserID());
                                        zeroProfileAccount.setSequenceNumber(seqNum);
                                        profileAccounts.add(zeroProfileAccount);
                                        Log.d("ACC", zeroProfileAccount.toString());
                                    }
                                    break;
                                }
                            }
                        } else {
                            za.co.talderex.priviro.types.ProfileAccount profileAccount = new za.co.talderex.priviro.types.ProfileAccount();
                            profileAccount.setUserId(AccountsActivity.loggedInUser.getUserID());
                            profileAccount.setAccounttype(ZeroAccount.BLANK_TILE.ordinal());
                            profileAccount.setCustomerid(0L);
                            profileAccount.setCustomerName("");
                            profileAccount.setSequenceNumber(seqNum);
                            // Blank ids are handed out in increasing position order, so the lowest
                            // blank id marks the blank at the smallest position.
                            profileAccount.setFirstBlank(accId == 900_000_000_000L);
                            profileAccount.setName("");
                            profileAccount.setAccountid(accId);
                            // The blank tile's image id comes from a ZeroImage built with empty
                            // arguments. Its image bytes and thumbnail are empty arrays.
                            ZeroImage blankTileIcon = new ZeroImage("", "", false);
                            Image profileImage = new Image();
                            profileImage.setImageId(blankTileIcon.getImageId());
                            profileImage.setImageBytes(new byte[0]);
                            profileImage.setFace(false);
                            profileAccount.setImage(profileImage);
                            profileAccount.setThumbnail(new byte[0]);
                            profileAccount.setTileListItems(new ArrayList<>());
                            profileAccount.setMenuItems(new ArrayList<>());
                            profileAccount.setBalance(new BigDecimal(0));
                            profileAccount.setAvailablebalance(new BigDecimal(0));
                            profileAccount.setSavingsgoalamount(new BigDecimal(0));
                            profileAccount.setDisplayBalance(new BigDecimal(0));
                            profileAccount.setShowFabs(false);
                            profileAccount.setViewInCanvas(true);
                            profileAccount.setImageAlpha(0);
                            profileAccount.setHasFriends(false);
                            profileAccount.setCardSwitch(false);
                            AlternateView alternateView = new AlternateView();
                            Image newProfileImage = new Image();
                            newProfileImage.setImageId("");
                            newProfileImage.setImageBytes(new byte[0]);
                            newProfileImage.setFace(false);
                            alternateView.setImage(newProfileImage);
                            alternateView.setName("");
                            alternateView.setMessage("");
                            alternateView.setPhoneNumber("");
                            alternateView.setSettingsType(null);
                            profileAccount.setAlternateView(alternateView);
                            profileAccount.setNextLevel(new BigDecimal(0));
                            profileAccount.setNoticeCount(0);
                            profileAccount.setParameters("");

                            profileAccounts.add(profileAccount);
                        }
                    }

                    // Receivers get the tile list, KYC status and safe-mode fields inside the
                    // "data" bundle, plus the UpdateGrid flag as a separate extra.
                    Intent intent = new Intent();
                    intent.putExtra("UpdateGrid", true);
                    Bundle bundle = new Bundle();
                    bundle.putString("kycStatus", customerProfile.getKycStatus());
                    bundle.putBoolean("safeMode", customerProfile.isSafeMode());
                    bundle.putString("safeModeReason", customerProfile.getSafeModeReason());
                    // The list is an ArrayList, which implements Serializable, so this cast
                    // succeeds.
                    bundle.putSerializable("profileAccounts", (Serializable) profileAccounts);
                    intent.putExtra("data", bundle);
                    intent.setAction("CUSTOMER_TILES_LOADED");
                    Log.w("CONNECTING", "Sending broadcast after ProfileGet - 212 of UpdateAccountsService");
                    // The broadcast is sent through LocalBroadcastManager, so it reaches only
                    // receivers registered in this app for CUSTOMER_TILES_LOADED.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


                    // TreeMap equality compares every key and id pair. An update is posted only
                    // when the recomputed order differs from the server's. Example: server
                    // positions 3 and 20 renumbered to 1 and 2 differ, so the new order is posted.
                    if(!sequenceNumbers.equals(updatedAccounts)) {
                        // The base URL is chosen again here, but without lowercasing, so the
                        // matching here is case-sensitive, unlike in the constructor.
                        url = sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
                        if (url.contains("dev02.")) {
                            url = context.getResources().getString(R.string.service_phoenix_baseURL);
                        } else if (url.contains("api-qa.")) {
                            url = context.getResources().getString(R.string.service_phoenix_qaURL);
                        } else if (url.contains("api.")) {
                            url = context.getResources().getString(R.string.service_phoenix_prodURL);
                        } else if (url.contains("int01.")) {
                            url = context.getResources().getString(R.string.service_phoenix_intURL);
                        }
                        // This assignment must happen before updateSequenceRequest is called,
                        // because that method reads the url field rather than taking a URL
                        // argument.
                        url = url + context.getResources().getString(R.string.url_canvas_sequence_update);

                        completeSequenceUpdateRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
                        completeSequenceUpdateRequest.setUserId(completeProfileRequest.getUserId());
                        // Only success is logged; an Error result from the sequence update is not
                        // acted on.
                        updateSequenceRequest(completeSequenceUpdateRequest, response1 -> {
                            if (response1 instanceof Result.Success) {
                                Log.e("SEQUENCES", "Updated SUCCESSFULLY!!!!!!!!!!!!!");
                            }
                        });
                    } else {
                        Log.e("TILES", "No need to update!!!");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                // Any result that is not a Success is cast to Error, and its exception is printed.
                Log.e("RESULT", "Result: " + (result instanceof Result.Error));
                ((Result.Error<CustomerProfileResponse>) result).exception.printStackTrace();
            }
            Log.e("RESULT_RESULT", "Result received! " + result.toString());
        });
    }

    /**
     * Queues the request on the shared executor and returns at once. The catch only sees
     * exceptions thrown by execute itself, such as a rejected task. Anything thrown inside the
     * task happens later on the worker thread.
     */
    public void updateCanvasRequest(CustomerProfileRequest customerProfileRequest, AccountsCallback<CustomerProfileResponse> callback) {
        try {
            executorService.execute(() -> {
                Log.d("CONNECTING", "Connecting to " + url);
                // Reads the url field when the task runs, not when it is queued.
                Result<CustomerProfileResponse> result = makeNetworkRequest(url, customerProfileRequest);
                callback.onComplete(result);
            });
        } catch (Exception e) {
            callback.onComplete(new Result.Error<>(e));
        }
    }

    /**
     * Same queueing pattern as updateCanvasRequest, except the endpoint comes from the url field
     * rather than a parameter.
     */
    public void updateSequenceRequest(CanvasSequenceUpdateRequest sequenceUpdateRequest, AccountsCallback<StandardResponse> callback) {
        try {
            executorService.execute(() -> {
                Result<StandardResponse> result = updateCanvasSequence(url, sequenceUpdateRequest);
                callback.onComplete(result);
            });
        } catch (Exception e) {
            callback.onComplete(new Result.Error<>(e));
        }
    }

    /**
     * Serializes the request to UTF-8 JSON up front, so Content-Length is known before connecting.
     * It then POSTs the body with the bearer token, reads the whole response and parses it with
     * the same GsonHelper instance.
     */
    public Result<CustomerProfileResponse> makeNetworkRequest(String urlString, CustomerProfileRequest completeProfileRequest) {
        CustomerProfileResponse customerProfileResponse;
        Reader bin;
        String authHeader = "Bearer " + accessToken;
        URL url;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StringBuilder stringBuilder = new StringBuilder();

        try {
            url = new URL(urlString);

            System.out.println(GsonHelper.customGson.toJson(completeProfileRequest, CustomerProfileRequest.class));
            baos.write(GsonHelper.customGson.toJson(completeProfileRequest, CustomerProfileRequest.class).getBytes(StandardCharsets.UTF_8));
            HttpsURLConnection urlCon = (HttpsURLConnection) url.openConnection();
            urlCon.setInstanceFollowRedirects(true);
            urlCon.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlCon.setRequestProperty("Content-Language", "en-US,en;q=0.5");
            urlCon.setRequestProperty("accept-encoding", "gzip,deflate");
            urlCon.setRequestProperty("X-Environment", "android");
            // Delegates to the platform's default verifier and only logs its verdict, so whether a
            // host is accepted is unchanged.
            urlCon.setHostnameVerifier((host, sslSession) -> {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                boolean verified = hv.verify(host, sslSession);
                Log.w("HNV", "HostNameVerifier! " + verified);
                return verified;
            });
            urlCon.setRequestProperty("Content-Encoding", "gzip");
            // The length is the byte count of the UTF-8 JSON, which can be larger than the
            // character count when the text has non-ASCII characters.
            urlCon.setRequestProperty("Content-Length", String.valueOf(baos.toByteArray().length));
            urlCon.setRequestMethod("POST");
            urlCon.setRequestProperty("Authorization", authHeader);
            // Allows 45 seconds to connect and 25 seconds for each read, both longer than the 15
            // seconds the sequence update uses.
            urlCon.setConnectTimeout(45 * 1000);
            urlCon.setReadTimeout(25 * 1000);
            urlCon.setUseCaches(false);
            urlCon.setDoInput(true);
            urlCon.setDoOutput(true);
            urlCon.connect();

            DataOutputStream wr = new DataOutputStream(urlCon.getOutputStream());
            wr.write(baos.toByteArray());
            wr.flush();
            wr.close();

            if (urlCon.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                // The response is unzipped only when the server labels it gzip; any other value,
                // including none, is read as plain text.
                if ("gzip".equals(urlCon.getContentEncoding())) {
                    bin = new InputStreamReader(new GZIPInputStream(urlCon.getInputStream()));
                    System.out.println("Reading zipped data...");
                } else {
                    System.out.println("Reading not zipped data...");
                    bin = new InputStreamReader(urlCon.getInputStream());
                }

                System.out.println("InputStreamReader is open and waiting for data 366 on UpdateAccountsDB...");
                Log.i("CONNECTING", "Start receiving profile data back from backend");

                int data;
                char c;
                // Reads one character at a time until read returns -1 at end of stream, building
                // the full JSON text before parsing.
                while((data = bin.read()) != -1)
                {
                    c = (char) data;
                    stringBuilder.append(c);
                    System.out.print(c);
                }
                bin.close();
                urlCon.disconnect();
                System.out.println();
                System.out.println("-----------------------------------------DONE READING UPDATEACCOUNTSSERVICE 318----------------------------------------");
                Log.i("CONNECTING", "Done reading InputStream");
                customerProfileResponse = GsonHelper.customGson.fromJson(stringBuilder.toString(), CustomerProfileResponse.class);
                Log.i("CONNECTING", "Sending data to code for manipulation - length of data: " + stringBuilder.length());
                return new Result.Success<>(customerProfileResponse);
            } else {
                // Any status other than 200 returns an Error immediately. It also schedules, four
                // seconds later on AccountsActivity's handler, a jump to LoginActivity, a toast
                // and a finish of AccountsActivity. This requires AccountsActivity.thisView to be
                // non-null.
                Log.e("GETCANVAS", String.format("[%s], %s", urlCon.getResponseCode(), urlCon.getResponseMessage()));
                AccountsActivity.thisView.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent timedout = new Intent(context, LoginActivity.class);
                        timedout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(timedout);
                        Toast.makeText(context, "You logon timed out - please log on again", Toast.LENGTH_SHORT).show();
                        AccountsActivity.thisView.finish();
                    }
                }, 4000L);
                return new Result.Error<>(new Exception(String.format("[%s], %s", urlCon.getResponseCode(), urlCon.getResponseMessage())));
            }
        } catch (SocketTimeoutException st) {
            AccountsActivity.thisView.runOnUiThread(() -> Toast.makeText(context, "Network/connectivity issue - (UAS 422). Please try again later", Toast.LENGTH_SHORT).show());
            FirebaseCrashlytics.getInstance().recordException(st);
            FirebaseCrashlytics.getInstance().sendUnsentReports();
            AccountsActivity.thisView.handler.postDelayed(() -> System.exit(0), 4000L);
            return new Result.Error<>(st);
        } catch (IOException e) {
            AccountsActivity.thisView.runOnUiThread(() -> Toast.makeText(context, "We have a system issue and will exit - (UAS 429). Please try again later", Toast.LENGTH_SHORT).show());
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().sendUnsentReports();
            AccountsActivity.thisView.handler.postDelayed(() -> System.exit(0), 4000L);
            return new Result.Error<>(e);
        }
    }

    /**
     * Posts the new tile order in the same way as makeNetworkRequest, but with 15-second timeouts.
     * Failures are only returned as Error, with no UI action or process exit.
     */
    public Result<StandardResponse> updateCanvasSequence(String urlString, CanvasSequenceUpdateRequest canvasSequenceUpdateRequest) {
        StandardResponse standardResponse;
        String JSONStr;
        Reader bin;
        String authHeader = "Bearer " + accessToken;
        URL url;
        URL obj;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StringBuilder stringBuilder = new StringBuilder();

        try {
            Log.w("DATATOSUBMIT", GsonHelper.customGson.toJson(canvasSequenceUpdateRequest, CanvasSequenceUpdateRequest.class));
            Log.i("SEQUENCEUPDATE", "Connecting to: " + urlString);
            url = new URL(urlString);

            baos.write(GsonHelper.customGson.toJson(canvasSequenceUpdateRequest, CanvasSequenceUpdateRequest.class).trim().getBytes(StandardCharsets.UTF_8));
            HttpsURLConnection urlCon = (HttpsURLConnection) url.openConnection();

            // The request is actually sent through this second connection object, and every header
            // and timeout below is set on it.
            obj = new URL(urlString);
            HttpsURLConnection connection = (HttpsURLConnection) obj.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
            connection.setRequestProperty("accept-encoding", "gzip,deflate");
            connection.setRequestProperty("X-Environment", "android");
            connection.setHostnameVerifier((host, sslSession) -> {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                boolean verified = hv.verify(host, sslSession);
                Log.w("HNV", "HostNameVerifier! " + verified);
                return verified;
            });
            connection.setRequestProperty("Content-Encoding", "gzip");
            // Taken from the trimmed JSON bytes, so it matches exactly what is written below.
            connection.setRequestProperty("Content-Length", String.valueOf(baos.toByteArray().length));
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", authHeader);
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            connection.setUseCaches(true);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.connect();

            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(baos.toByteArray());
            wr.flush();
            wr.close();

            // Any status other than 200 becomes an Error carrying the code and message; a 200 is
            // parsed as a StandardResponse.
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                if ("gzip".equals(connection.getContentEncoding())) {
                    bin = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                    System.out.println("Reading zipped data...");
                } else {
                    System.out.println("Reading not zipped data...");
                    bin = new InputStreamReader(connection.getInputStream());
                }

                System.out.println("InputStreamReader is open and waiting for data 138 on UpdateAccountsDB...");

                int data;
                char c;
                while ((data = bin.read()) != -1) {
                    c = (char) data;
                    System.out.print(c);
                    stringBuilder.append(c);
                }
                bin.close();
                connection.disconnect();
                System.out.println();
                System.out.println("-----------------------------------------DONE READING UPDATEACCOUNTSDB 485----------------------------------------");
                JSONStr = stringBuilder.toString();
                System.out.println("JSONStr: " + JSONStr);
                standardResponse = GsonHelper.customGson.fromJson(JSONStr, StandardResponse.class);
                return new Result.Success<>(standardResponse);
            } else {
                return new Result.Error<>(new Exception(String.format("[%s], %s", connection.getResponseCode(), connection.getResponseMessage())));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new Result.Error<>(e);
        }
    }

    /**
     * Used by both queueing methods to hand back their Result. It is called on the executor
     * thread, or on the caller's thread when execute fails.
     */
    private interface AccountsCallback<T> {
        void onComplete(Result<T> result);
    }
}
