/*
 * Approves a two-factor request straight from a notification action without opening any screen.
 * onReceive stops pending work held in FBcmListenerService statics, removes the notification, and
 * builds an approval from the intent's userId and traceId extras. It then derives the post URL
 * from preferences and resources and hands URL, request and notification id to PostAuthorization.
 * That task posts the JSON and, once it completes, re-posts a notification under the same id
 * stating whether the submission succeeded.
 */
package za.co.talderex.priviro;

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
import java.io.Reader;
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

public class TwoFactorAuthoriseReceiver extends BroadcastReceiver {
    /**
     * Read from the notifyId extra, defaulting to 0, and reused for both the cancel and the result
     * notification.
     */
    private int notifyId;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each call is wrapped separately, so an exception from one, such as one caused by a null
        // static field, is only logged. Neither the other cancel nor the approval is skipped.
        try {
            FBcmListenerService.handler.removeCallbacks(null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            FBcmListenerService.ctd.cancel();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        notifyId = intent.getIntExtra("notifyId", 0);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The notification is removed before posting; the task later shows a new one under the
        // same id with the outcome.
        notificationManager.cancel(notifyId);

        PostTwoFactorAuthenticationResultRequest request = new PostTwoFactorAuthenticationResultRequest();
        DeviceInfo deviceInfo = null;
        UniqueInstallID uniqueID = new UniqueInstallID();
        String deviceID = uniqueID.id(context);
        UserDataSource userDataSource = new UserDataSource(context, deviceID);
        List<TypeOfUser> users = userDataSource.getAll();
        userDataSource.close();
        // Matches userId, parsed from a string extra, against the stored users; with no match,
        // deviceInfo stays null and the request is sent without it.
        for (TypeOfUser user : users) {
            if (user.getUserID() == Long.parseLong(intent.getStringExtra("userId"))) {
                deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(user.getTelNumber(),String.valueOf(user.getIdd()), context);
                break;
            }
        }
        request.setDeviceInfo(deviceInfo);
        request.setApproved(true);
        // The reason carries the current epoch milliseconds as text rather than a fixed phrase.
        request.setReason(String.valueOf(System.currentTimeMillis()));
        request.setTraceId(intent.getStringExtra("traceId"));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String baseUrl;
        // A non-empty MAIN_URL preference overrides the built-in service base URL.
        if (sharedPreferences.getString("MAIN_URL", "").length() > 0)
            baseUrl = sharedPreferences.getString("MAIN_URL", "");
        else
            baseUrl = context.getResources().getString(R.string.service_baseURL);
        // Map the main service URL onto the matching Phoenix service URL
        if (baseUrl.toLowerCase().contains("dev02."))
            baseUrl = context.getResources().getString(R.string.service_phoenix_baseURL);
        else if (baseUrl.toLowerCase().contains("api-qa."))
            baseUrl = context.getResources().getString(R.string.service_phoenix_qaURL);
        else if (baseUrl.toLowerCase().contains("api."))
            baseUrl = context.getResources().getString(R.string.service_phoenix_prodURL);
        else if (baseUrl.toLowerCase().contains("int01."))
            baseUrl = context.getResources().getString(R.string.service_phoenix_intURL);
        // The first substring check that matches picks the resource URL, and with no match the
        // base is used as is. The path is appended directly, so the base must end with a slash;
        // for example, a base ending in / gives .../2fa/v1/result.
        String postUrl = baseUrl + "2fa/v1/result";
        // notifyId is passed as the third argument and read back as an Integer in
        // startInBackground.
        new PostAuthorization(context).execute(postUrl, request, notifyId);

    }

    /**
     * Runs the same POST sequence as the activity's task, but its arguments also carry the
     * notification id, and it reports the outcome as a notification instead of a toast.
     */
    private static class PostAuthorization extends BackgroundTask {
        private GZIPOutputStream gzipOS = null;
        private ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        private Context context;
        private int notifyId;

        PostAuthorization(Context mContext) {
            super(mContext);
            this.context = mContext;
        }

        @Override
        protected Object startInBackground(Object... objects) {
            HttpURLConnection.setFollowRedirects(true);
            StringBuilder response = new StringBuilder();
            String postHost = objects[0].toString();
            // Arguments are URL, request and notification id in that order; a third value that is
            // not an Integer throws ClassCastException before anything is sent.
            notifyId = (Integer) objects[2];
            PostTwoFactorAuthenticationResultRequest request = (PostTwoFactorAuthenticationResultRequest) objects[1];
            String requestData = GsonHelper.customGson.toJson(request);
            System.out.println();
            System.out.println(requestData);
            try {
                if (requestData.length() > 0) {
                    // Content-Length comes from the UTF-8 byte count of the trimmed JSON.
                    byte[] rb = requestData.trim().getBytes(StandardCharsets.UTF_8);
                    byteArrayOS.write(rb);
                    int contentLength = byteArrayOS.toByteArray().length;
                    Log.d(context.getClass().getSimpleName(), "Connecting to " + postHost);
                    URL url = new URL(postHost);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    conn.setRequestProperty("Accept-Encoding", "gzip");
                    conn.setRequestProperty("Content-Length", String.valueOf(contentLength));
                    conn.setRequestProperty("Content-Language", "en-US");
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setUseCaches(false);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.connect();
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    dos.write(byteArrayOS.toByteArray());
                    dos.flush();
                    dos.close();
                    // A 200 body is read char by char and gunzipped when Content-Encoding is gzip.
                    // Any other status becomes a NETWORK_ERROR StandardResponse with message and
                    // code, like Not Found [404].
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        Reader in = null;
                        if ("gzip".equals(conn.getContentEncoding())) {
                            in = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                            System.out.println("Reading gzip data.....");
                        } else {
                            System.out.println("Reading not zipped data...");
                            in = new InputStreamReader(conn.getInputStream());
                        }
                        int data;
                        while ((data = in.read()) != -1) {
                            response.append((char) data);
                        }
                        in.close();
                    } else {
                        StandardResponse standardResponse = new StandardResponse();
                        standardResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        standardResponse.setErrorCodeMessage(String.format("%s [%s]", conn.getResponseMessage(), conn.getResponseCode()));
                        response.append(GsonHelper.customGson.toJson(standardResponse));
                    }
                }
            } catch (Exception | UnsatisfiedLinkError ex) {
                // Exceptions are only logged here, so the returned text is whatever was appended
                // before the failure: empty if it came before reading, partial if it came while
                // reading.
                ex.printStackTrace();
            } finally {
                if (gzipOS != null) try {
                    gzipOS.close();
                } catch (Exception e) {
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object response) {
            Log.w("AUTH", response.toString());
            // An empty response parses to null, and a null reply or any error code yields Submit
            // failed.
            StandardResponse replyObj = GsonHelper.customGson.fromJson(response.toString(), StandardResponse.class);
            // The notification is neither ongoing nor auto-cancelled, so the user can swipe it
            // away but a tap does not dismiss it.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Bank Zero")
                    .setSmallIcon(R.drawable.ic_bank_flower)
                    .setColor(Color.BLACK)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_EVENT)
                    .setOngoing(false)
                    .setAutoCancel(false)
                    .setContentTitle("Authorise")
                    .setOnlyAlertOnce(true);
            // Success means the parsed error code equals ErrorCode.SUCCESS.getCode().
            if (replyObj != null && replyObj.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                Log.d("AUTHORISE", "Authorised!");
                mBuilder.setContentText("Submitted success");
            } else
                mBuilder.setContentText("Submit failed");
            // Posting under notifyId replaces any notification with that id, so the result appears
            // where the approval prompt was.
            NotificationManagerCompat.from(context).notify(notifyId, mBuilder.build());
        }
    }
}
