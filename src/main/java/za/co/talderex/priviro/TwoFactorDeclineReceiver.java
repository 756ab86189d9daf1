/*
 * Declines a pending two-factor request when its broadcast arrives. onReceive cancels the
 * notification named by the intent and builds a declined result carrying the device info of the
 * matching stored user. It then picks a service base URL and hands the request to
 * PostAuthorization. PostAuthorization posts the request as JSON and returns either the response
 * body or a built error response as text. onPostExecute parses that text and posts a notification
 * under the same id, saying whether the decline was accepted.
 */
package za.co.talderex.priviro;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.authentication.dto.PostTwoFactorAuthenticationResultRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class TwoFactorDeclineReceiver extends BroadcastReceiver {
    private int notifyId;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(FBcmListenerService.handler != null) {
            FBcmListenerService.handler.removeCallbacks(null);
        }
        // The countdown held by FBcmListenerService is cancelled only when it has been set.
        if(FBcmListenerService.ctd != null) {
            FBcmListenerService.ctd.cancel();
        }
        // Cancel the original notification.
        this.notifyId = intent.getIntExtra("notifyId", 0);
        // A missing notifyId extra gives 0, so notification 0 is cancelled instead.
        NotificationManagerCompat.from(context).cancel(this.notifyId);


        //Submit the decline request
        PostTwoFactorAuthenticationResultRequest tfDTO = new PostTwoFactorAuthenticationResultRequest();

        // The install id selects which user store is opened; the store is closed straight after
        // reading, because only the list is needed.
        UniqueInstallID uniqueInstallID = new UniqueInstallID();
        String iD = uniqueInstallID.id(context);
        UserDataSource udataSource = new UserDataSource(context, iD);
        List<TypeOfUser> tous = udataSource.getAll();
        udataSource.close();
        DeviceInfo currentDeviceInfo = null;
        for(TypeOfUser tu : tous) {
            // The userId extra must be a decimal string; if it is absent or not numeric, parseLong
            // throws and nothing is sent. The first matching user wins, and if none matches the
            // request still goes out with null device info.
            if(tu.getUserID() == Long.parseLong(intent.getStringExtra("userId"))) {
                currentDeviceInfo =  ZeroPreferences.getPhoenixDeviceInfo(tu.getTelNumber(), String.valueOf(tu.getIdd()), context);
                break;
            }
        }

        tfDTO.setDeviceInfo(currentDeviceInfo);
        tfDTO.setApproved(false);
        // The reason field carries the current time in milliseconds as text, for example
        // "1700000000000".
        tfDTO.setReason(String.valueOf(System.currentTimeMillis()));
        tfDTO.setTraceId(intent.getStringExtra("traceId"));


        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);

        String mainURL;
        // An empty or unset MAIN_URL falls back to the bundled service_baseURL.
        if (sharedPref.getString("MAIN_URL", "").length() > 0) {
            mainURL = sharedPref.getString("MAIN_URL", "");
        } else {
            mainURL = context.getResources().getString(
                    R.string.service_baseURL);
        }

        if(mainURL.toLowerCase().contains("dev02.")) {
            mainURL = context.getResources().getString(
                    R.string.service_phoenix_baseURL);
        }else if(mainURL.toLowerCase().contains("api-qa.")) {
            mainURL = context.getResources().getString(
                    R.string.service_phoenix_qaURL);
        }else if(mainURL.toLowerCase().contains("api.")) {
            mainURL = context.getResources().getString(
                    R.string.service_phoenix_prodURL);
        }else if(mainURL.toLowerCase().contains("int01.")) {
            mainURL = context.getResources().getString(
                    R.string.service_phoenix_intURL);
        }
        // The path is appended with no separator, so the base must end in "/".
        String requestURL = mainURL + "2fa/v1/result";

        PostAuthorization postAuthorization = new PostAuthorization(context);
        // The parameter order (URL, request, Integer id) must match the casts in
        // startInBackground.
        postAuthorization.execute(requestURL, tfDTO, intent.getIntExtra(
                "notifyId", 0));
    }


    /**
     * The base class runs startInBackground off the main thread and hands its result to
     * onPostExecute; it keeps its own Context for logging and for the notification.
     */
    private static class PostAuthorization
            extends  BackgroundTask {

        private GZIPOutputStream gzipOS = null;
        /**
         * Holds the raw UTF-8 request body; nothing is compressed before sending.
         */
        private ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        private Context context;
        /**
         * Written in startInBackground and read in onPostExecute.
         */
        private volatile int notifyId;


        PostAuthorization(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object... params) {
            StringBuilder builder = new StringBuilder();
            // This is a static setting, so it applies to every HttpURLConnection in the process.
            HttpURLConnection.setFollowRedirects(true);

            String requestURL = params[0].toString();
            PostTwoFactorAuthenticationResultRequest request = (PostTwoFactorAuthenticationResultRequest) params[1];
            this.notifyId = (Integer) params[2];

            String postData = GsonHelper.customGson.toJson(request);

            System.out.println();
            System.out.println(postData);
            InputStreamReader in = null;
            DataOutputStream wr;
            HttpURLConnection urlConnection = null;
            try {
                // Empty JSON skips the network call and returns an empty builder, which
                // onPostExecute parses to null and reports as a failure.
                if (postData.length() > 0) {
                    byteArrayOS.write(postData.trim().getBytes(StandardCharsets.UTF_8));

                    byte[] compressedBytes = byteArrayOS.toByteArray();
                    // Content-Length counts UTF-8 bytes, not characters, so non-ASCII text stays
                    // correct.
                    int dataSize = compressedBytes.length;

                    Log.d(context.getClass().getSimpleName(),
                            "Connecting to " + requestURL);
                    URL url = new URL(requestURL);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("Content-Type",
                            "application/json; charset=UTF-8");
                    urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                    urlConnection.setRequestProperty("Content-Length",
                            String.valueOf(dataSize));
                    urlConnection.setRequestProperty("Content-Language", "en-US");

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setConnectTimeout(15000); //set timeout to 15 seconds
                    urlConnection.setReadTimeout(15000);
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    urlConnection.connect();


                    wr = new DataOutputStream(
                            urlConnection.getOutputStream());
                    wr.write(byteArrayOS.toByteArray());
                    wr.flush();
                    wr.close();
                    // Only 200 reads the body; any other status, 201 included, takes the error
                    // branch.
                    int code = urlConnection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {

                        // Because Accept-Encoding was set by hand, a gzip reply must be unwrapped
                        // here rather than by the connection.
                        if ("gzip".equals(urlConnection.getContentEncoding())) {
                            in = new InputStreamReader(new GZIPInputStream(
                                    urlConnection.getInputStream()));
                            System.out.println("Reading gzip data.....");
                        } else {
                            System.out.println("Reading not zipped data...");
                            in = new InputStreamReader(
                                    urlConnection.getInputStream());
                        }

                        int chr;

                        // Reads one char at a time until end of stream.
                        while ((chr = in.read()) != -1) {
                            builder.append((char) chr);
                        }
                        in.close();

                    } else {
                        // The error is packed as JSON text, for example "Not Found [404]", so
                        // onPostExecute can parse both branches the same way.
                        StandardResponse standardResponse = new StandardResponse();
                        standardResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        standardResponse.setErrorCodeMessage(String.format(
                                "%s [%s]", urlConnection.getResponseMessage(),
                                urlConnection.getResponseCode()));
                        builder.append(GsonHelper.customGson
                                .toJson(standardResponse));
                    }
                }
            } catch (Exception | UnsatisfiedLinkError e) {
                // After any failure the builder is returned holding whatever it had collected so
                // far, usually nothing.
                e.printStackTrace();
            } finally {
                if (this.gzipOS != null) {
                    try {
                        this.gzipOS.close();
                    } catch (Exception ignore) {} // Ignore
                }
            }
            return builder;
        }

        @Override
        protected void onPostExecute(Object res) {
            Log.w("AUTH", res.toString());
            // Gson returns null for empty text, which lands in the failure branch below.
            StandardResponse response = GsonHelper.customGson.fromJson(res.toString(), StandardResponse.class);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Bank Zero")
                    .setSmallIcon(R.drawable.ic_bank_flower)
                            .setColor(Color.BLACK)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setCategory(NotificationCompat.CATEGORY_EVENT)
                            .setOngoing(false).setAutoCancel(false)
                            .setContentTitle("Authorise").setOnlyAlertOnce(true);

            // A decline counts as successful only when the parsed error code equals SUCCESS's
            // code; a null response or any other code reports failure.
            if(response != null && response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                Log.d("AUTHORISE", "Declined!");
                builder.setContentText("Decline submitted success");
            } else {
                builder.setContentText("Decline submit failed");
            }
            // Reusing the intent's id puts the outcome in the slot of the notification cancelled
            // in onReceive.
            NotificationManagerCompat.from(context).notify(this.notifyId, builder.build());
        }

    }
}
