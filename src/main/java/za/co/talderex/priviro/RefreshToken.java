/*
 * Re-authenticates a stored user in the background and, on success, tells the rest of the app
 * about the new access token through a local broadcast. run() picks a login endpoint from the
 * saved main URL and builds a "subsequent" LoginRequest with device info and an RSA-encrypted
 * password. It POSTs that request as JSON, reads the reply as plain or gzip, and parses it into a
 * LoginResponse. Only a SUCCESS error code produces the "za.co.talderex.refreshtoken" broadcast,
 * which carries the expiry in milliseconds, the token and the caller's action string. run() blocks
 * on network I/O, which Android rejects on the main thread.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import za.co.priviro.security.CertKeyPairGenerator;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.external.pojo.auth.LoginRequest;
import za.co.torbeto.phoenix.common.external.pojo.auth.LoginResponse;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class RefreshToken implements Runnable {
    final String TAG = "REFRESH_TOKEN";
    private TypeOfUser loggedInUser;
    /**
     * Replaced in run() by the device info built for the user's phone number, so this initial
     * empty object is never sent.
     */
    private DeviceInfo deviceData = new DeviceInfo();
    private String action;
    Activity activity;
    Context context;
    private GZIPOutputStream gzipOS = null;
    /**
     * The JSON body is written into this buffer and it is never reset, so a second run() on the
     * same instance would append to the first payload; create one RefreshToken per refresh.
     */
    private ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();



    /**
     * The Activity serves as both activity and context; run() itself uses only context.
     */
    RefreshToken(Activity a, TypeOfUser user, String action) {
        this.activity = a;
        this.context = a;
        loggedInUser = user;
        this.action = action;
        Log.i("RUNNABLE", "created!");
    }

    /**
     * Leaves activity null, which is enough because run() needs only context for preferences,
     * resources and broadcasting.
     */
    RefreshToken(Context c, TypeOfUser user, String action) {
        this.context = c;
        loggedInUser = user;
        this.action = action;
        Log.i("RUNNABLE", "created with context!");

    }

    @Override
    public void run() {

        try {
            SharedPreferences sharedPreferences;
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

            Log.d(TAG, "Running,......" + loggedInUser.getUserName());
            // Falls back to the service_baseURL string resource when no MAIN_URL has been saved.
            String urlBaseP = sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
            String baseURL;

            // Pick the Phoenix endpoint that matches the configured main URL
            if (urlBaseP.toLowerCase().contains("dev02.")) {
                baseURL = context.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (urlBaseP.toLowerCase().contains("api-qa.")) {
                baseURL = context.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (urlBaseP.toLowerCase().contains("api.")) {
                baseURL = context.getResources().getString(R.string.service_phoenix_prodURL);
            } else if(urlBaseP.toLowerCase().contains("int01.")){
                baseURL = context.getResources().getString(R.string.service_phoenix_intURL);
            } else {
                // When no marker matches, requestURL is just the url_getPLoginToken path. new
                // URL() then throws MalformedURLException, an IOException caught below, so no
                // broadcast is sent.
                baseURL = "";
            }
            String requestURL = baseURL + context.getResources().getString(R.string.url_getPLoginToken);
            LoginResponse results = null;
            StringBuilder content = new StringBuilder();

            URL refreshURL = null;
            try {
                refreshURL = new URL(requestURL);
                deviceData = ZeroPreferences.getPhoenixDeviceInfo(loggedInUser.getTelNumber(),
                        String.valueOf(loggedInUser.getIdd()), context);


                // The user ID and the encryption key come from the static
                // AccountsActivity.loggedInUser, not from this instance's user. That static must
                // be set before run(), and only the password comes from loggedInUser.
                LoginRequest req = new LoginRequest(deviceData, "subsequent", String.valueOf(AccountsActivity.loggedInUser.getUserID()),
                        CertKeyPairGenerator.encryptRSAData(loggedInUser.getPassword(), AccountsActivity.loggedInUser.getcKey()));
                Gson gson = GsonHelper.customGson;
                req.setDeviceInfo(deviceData);

                String jr = gson.toJson(req);

                results = new LoginResponse();
                Log.d(TAG, "Refresh token submit data...");
                // For empty JSON no request is made, and results stays the blank LoginResponse
                // created above when it is checked for success.
                if(jr.length() > 0) {
                    // The trimmed body is encoded as UTF-8, and its byte count is what the
                    // Content-Length header reports.
                    byteArrayOS.write(jr.trim().getBytes(StandardCharsets.UTF_8));
                    byte[] byteArray = byteArrayOS.toByteArray();


                    HttpURLConnection httpURLConnection = (HttpURLConnection) refreshURL.openConnection();

                    httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                    httpURLConnection.setRequestProperty("Content-Length", String.valueOf(byteArray.length));
                    httpURLConnection.setRequestProperty("Content-Language", "en-US");
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setConnectTimeout(15000);
                    // Both timeouts are 15 seconds; a timeout surfaces as an IOException and ends
                    // the run without a broadcast.
                    httpURLConnection.setReadTimeout(15000);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.connect();

                    DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
                    dos.write(byteArray);
                    dos.flush();
                    dos.close();

                    // Only HTTP 200 is parsed. Any other status becomes a NETWORK_ERROR response,
                    // which fails the success check and so sends nothing.
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        Reader reader = null;

                        // Gzip decoding is used only when the server reports that encoding, which
                        // the Accept-Encoding header permits.
                        if ("gzip".equals(httpURLConnection.getContentEncoding())) {
                            reader = new InputStreamReader(new GZIPInputStream(httpURLConnection.getInputStream()));
                            System.out.println("Reading gzip data.....");
                        } else {
                            System.out.println("Reading not zipped data...");
                            reader = new InputStreamReader(httpURLConnection.getInputStream());
                        }

                        // Reads one character at a time until read() returns -1 at end of stream,
                        // so content ends up holding the whole reply.
                        for (; ; ) {
                            int rsz = reader.read();

                            if (rsz < 0)

                                break;

                            content.append((char) rsz);

                        }

                        reader.close();
                        System.out.println("");
                        System.out.println("--------------------Done Reading--------------------");

                        results = gson.fromJson(content.toString(), LoginResponse.class);

                    } else {

                        results = new LoginResponse();
                        results.setErrorCode(ErrorCode.NETWORK_ERROR);
                        results.setErrorCodeMessage(String.format("[%s] %s", httpURLConnection.getResponseCode(), httpURLConnection.getResponseCode()));

                        System.out.println(httpURLConnection.getResponseMessage() + " (" + httpURLConnection.getResponseCode() + ")");
                        content = new StringBuilder(gson.toJson(results));
                    }
                }

                Log.w(TAG, "Error code: " + results.getErrorCode());
                if (results.getErrorCode() == ErrorCode.SUCCESS.getCode()) {


                    long ex = results.getToken().getSecondsBeforeExpiry();
                    // Converts seconds to milliseconds in a long, for example 3600 seconds gives
                    // 3600000.
                    ex = (ex) * 1000;
                    String accessToken = results.getToken().getAccessToken();

                    Intent refreshIntent = new Intent();
                    // Receivers must register with LocalBroadcastManager for this exact action to
                    // get the token, expiry and action extras.
                    refreshIntent.setAction("za.co.talderex.refreshtoken");
                    refreshIntent.putExtra("expire", ex);
                    refreshIntent.putExtra("accessToken", accessToken);
                    refreshIntent.putExtra("action", action);

                    System.out.println("Sending broadcast...");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);

                }
            } catch (UnknownHostException e1) {
                // An unresolvable host, for example when the device is offline, is recorded as a
                // NETWORK_ERROR response; nothing reads it afterwards and no broadcast goes out.
                results = new LoginResponse();
                results.setErrorCode(ErrorCode.NETWORK_ERROR);
                results.setErrorCodeMessage(String.format("[%s] %s", 159, e1.getMessage()));
                e1.printStackTrace();
                content = new StringBuilder(GsonHelper.customGson.toJson(results));
            } catch (IOException e) {
                // Other I/O failures, such as timeouts or a bad URL, only print a stack trace.
                e.printStackTrace();
            }
        }catch(Exception e){}
    }


}
