/*
 * Dismisses an authorisation notification when a broadcast arrives, by cancelling the notification
 * id held in an application-wide counter and then lowering that counter. A nested background task
 * posts a two-factor authentication result as JSON and reads back the server's reply.
 * startInBackground takes the URL and the request object, sends the UTF-8 body, and returns the
 * reply text. For a non-200 reply it returns a NETWORK_ERROR StandardResponse built on the spot.
 * onPostExecute parses the text it is given as a StandardResponse and shows its message in a toast
 * unless the code is success.
 */
package za.co.talderex.priviro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import za.co.torbeto.phoenix.common.global.authentication.dto.PostTwoFactorAuthenticationResultRequest;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * FCM AUTHORIZATION NOTIFICATION RECEIVER. DISMISSES THE AUTHORIZATION NOTIFICATION.
 */
public class FCMNotificationReceiver extends BroadcastReceiver {

    /**
     * Set again on every broadcast from the receiving context, so no value carries over between
     * broadcasts.
     */
    private NotificationManagerCompat notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = NotificationManagerCompat.from(context);
        // Cancels the id the counter holds now and then lowers it by one. With the counter at 5,
        // this cancels notification 5, and the next broadcast cancels 4.
        notificationManager.cancel(BZApplication.getAutoriseNotificationId().getAndDecrement());
    }


    /**
     * POST AUTHORISATION RESPONSE BY USING A BACKGROUND TASK
     */
    private static class PostAuthorization extends BackgroundTask {

        /**
         * Closed in the finally block of startInBackground when it is not null.
         */
        private GZIPOutputStream gzipOS = null;
        /**
         * Holds the encoded request body. It belongs to the task instance, so a second run on the
         * same instance would append to the earlier body.
         */
        private ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        /**
         * Used for the log tag and as the toast context in onPostExecute.
         */
        private Context context;

        PostAuthorization(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(final Object... params) {

            // This is a static setting, so it applies to every HttpURLConnection in the process,
            // not just this request.
            HttpURLConnection.setFollowRedirects(true);

            StringBuilder stringBuilder = new StringBuilder();
            // params[0] must be the URL and params[1] the request object. These lines sit outside
            // the try, so a missing or wrongly typed argument throws to the caller instead of
            // being caught.
            String url = params[0].toString();
            PostTwoFactorAuthenticationResultRequest postTwoFactorAuthenticationResultRequest = (PostTwoFactorAuthenticationResultRequest) params[1];
            String jsonPayload = GsonHelper.customGson.toJson(postTwoFactorAuthenticationResultRequest);
            DataOutputStream outputStream = null;
            Reader r = null;
            System.out.println();
            System.out.println(jsonPayload);
            try {
                // An empty payload skips the request entirely and returns an empty builder.
                if (jsonPayload.length() > 0) {

                    byteArrayOS.write(jsonPayload.trim().getBytes(StandardCharsets.UTF_8));

                    // Content-Length counts bytes, not characters. "é" is one char but two UTF-8
                    // bytes, so it adds 2 here.
                    int postDataLength = byteArrayOS.toByteArray().length;

                    HttpURLConnection connection;
                    Log.d(this.context.getClass().getSimpleName(), "Connecting to " + url);
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                    connection.setRequestProperty("Content-Language", "en-US");
                    connection.setRequestMethod("POST");
                    // The connect and read phases each allow 15 seconds before failing into the
                    // catch below.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.connect();
                    outputStream = new DataOutputStream(connection.getOutputStream());
                    outputStream.write(byteArrayOS.toByteArray());
                    outputStream.flush();
                    outputStream.close();
                    // Nulled after closing so nothing later holds a closed stream.
                    outputStream = null;
                    // Only a 200 reply has its body read. Any other code becomes a synthesized
                    // error, so the caller always sees StandardResponse-shaped JSON.
                    if (connection.getResponseCode() == 200) {

                        // Checked because gzip was requested manually in Accept-Encoding, so the
                        // body must be decompressed here when the server honours it.
                        if ("gzip".equals(connection.getContentEncoding())) {
                            r = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                            System.out.println("Reading gzip data.....");
                        } else {
                            System.out.println("Reading not zipped data...");
                            r = new InputStreamReader(connection.getInputStream());
                        }

                        int cp;
                        // Reads one char at a time until -1. The reader uses the platform default
                        // charset because none is given.
                        while ((cp = r.read()) != -1) {
                            stringBuilder.append((char) cp);
                        }
                        r.close();

                    } else {
                        StandardResponse standardResponse = new StandardResponse();
                        standardResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        // Puts the HTTP reason and code in the message; a 404 reply gives "Not
                        // Found [404]".
                        standardResponse.setErrorCodeMessage(String.format("%s [%s]", connection.getResponseMessage(), connection.getResponseCode()));
                        stringBuilder.append(GsonHelper.customGson.toJson(standardResponse));
                    }
                }
            } catch (Exception | UnsatisfiedLinkError e) {

                // Any exception, and UnsatisfiedLinkError, is only printed. Whatever text the
                // builder already holds is still returned.
                e.printStackTrace();

            } finally {
                if (this.gzipOS != null) {
                    try {
                        this.gzipOS.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            // Returns the builder itself; onPostExecute turns it into a String with toString().
            return stringBuilder;
        }

        @Override
        protected void onPostExecute(Object result) {

            Log.w("AUTH", result.toString());

            StandardResponse standardResponse = GsonHelper.customGson.fromJson(result.toString(), StandardResponse.class);
            // Compares against the numeric code of SUCCESS; any other code, including
            // NETWORK_ERROR from above, triggers the toast.
            if (standardResponse.getErrorCode() != ErrorCode.SUCCESS.getCode()) {

                Toast.makeText(context, standardResponse.getErrorCodeMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
