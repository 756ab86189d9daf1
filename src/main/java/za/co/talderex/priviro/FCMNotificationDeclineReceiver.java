/*
 * Handles a Decline tap on a two-factor authorisation request. It cancels a notification and finds
 * the stored user whose id matches the intent's "userId" extra. It then builds a not-approved
 * result with that user's device info, trace id and reason, and posts it in a background task.
 * startInBackground sends the JSON POST and turns the response or any failure into a JSON string.
 * onPostExecute parses the result it receives as a StandardResponse and shows a toast when the
 * code is not success.
 */
package za.co.talderex.priviro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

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

public class FCMNotificationDeclineReceiver extends BroadcastReceiver {

    /**
     * Reassigned on every broadcast from the receiving context.
     */
    private NotificationManagerCompat notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = NotificationManagerCompat.from(context);

        // Cancels the decline counter's current value, then decrements it; example: counter 3
        // cancels id 3 and leaves 2.
        notificationManager.cancel(BZApplication.getDeclineNotificationId().getAndDecrement());

        PostTwoFactorAuthenticationResultRequest postTwoFactorAuthenticationResultRequest = new PostTwoFactorAuthenticationResultRequest();

        UniqueInstallID uniqueInstallID = new UniqueInstallID();
        // The user store is keyed by the install id and is closed right after reading, before the
        // loop uses the list.
        UserDataSource userDataSourceDecline = new UserDataSource(context, uniqueInstallID.id(context));
        List<TypeOfUser> listUsersDecline = userDataSourceDecline.getAll();
        userDataSourceDecline.close();

        // Stays null when no stored user matches, and the request is still sent with null device
        // info.
        DeviceInfo deviceInfo = null;

        for (TypeOfUser eachUser : listUsersDecline) {
            // A missing or non-numeric "userId" extra makes parseLong throw; the extra is parsed
            // again on each iteration.
            if (eachUser.getUserID() == Long.parseLong(intent.getStringExtra("userId"))) {
                deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(eachUser.getTelNumber(), String.valueOf(eachUser.getIdd()), context);
                break;
            }
        }

        postTwoFactorAuthenticationResultRequest.setDeviceInfo(deviceInfo);
        postTwoFactorAuthenticationResultRequest.setApproved(false);
        postTwoFactorAuthenticationResultRequest.setReason("Declined by user");
        postTwoFactorAuthenticationResultRequest.setTraceId(intent.getStringExtra("traceId"));

        PostAuthorization postPhoenixNumber = new PostAuthorization(context);
        // Argument order matters: startInBackground reads params[0] as the URL and params[1] as
        // the request.
        postPhoenixNumber.execute("https://api-dev.payments.example/phoenix-external/2fa/v1/result", postTwoFactorAuthenticationResultRequest);
    }


    /**
     * Keeps its own Context for logging and for the toast in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private static class PostAuthorization extends BackgroundTask {
        private Context context;
        private GZIPOutputStream gzipOS = null;

        /**
         * Accumulates the UTF-8 request body that is written to the connection.
         */
        private ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();

        PostAuthorization(Context ctx) {
            super(ctx);
            this.context = ctx;
        }

        @Override
        protected final Object startInBackground(Object... params) {
            HttpURLConnection myConnection = null;
            HttpURLConnection.setFollowRedirects(true);
            StringBuilder stringBuilder = new StringBuilder();
            String firstParam = params[0].toString();
            PostTwoFactorAuthenticationResultRequest postTwoFactorAuthenticationResultRequest = (PostTwoFactorAuthenticationResultRequest) params[1];
            String jsonString;

            jsonString = GsonHelper.customGson.toJson(postTwoFactorAuthenticationResultRequest);
            System.out.println();
            System.out.println(jsonString);


            try
            {
                // Only non-empty JSON is sent; otherwise the empty builder is returned.
                if (jsonString.length() > 0)
                {
                    byteArrayOS.write(jsonString.trim().getBytes(StandardCharsets.UTF_8));
                    // Content-Length is the UTF-8 byte count of the trimmed JSON, not its
                    // character count.
                    int bytesLength = byteArrayOS.toByteArray().length;
                    DataOutputStream outputStream;

                    Log.d(context.getClass().getSimpleName(), "Connecting to "+firstParam);
                    URL myUrl = new URL(firstParam);
                    myConnection = (HttpURLConnection) myUrl.openConnection();
                    myConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    myConnection.setRequestProperty("Accept-Encoding", "gzip");
                    myConnection.setRequestProperty("Content-Length", String.valueOf(bytesLength));
                    myConnection.setRequestProperty("Content-Language", "en-US");
                    myConnection.setRequestMethod("POST");
                    // Connect and read each time out after 15 s; a timeout lands in the catch
                    // below.
                    myConnection.setConnectTimeout(15000);
                    myConnection.setReadTimeout(15000);
                    myConnection.setUseCaches(false);
                    myConnection.setDoInput(true);
                    myConnection.setDoOutput(true);

                    //Connect to our url
                    myConnection.connect();

                    outputStream = new DataOutputStream(myConnection.getOutputStream());
                    outputStream.write(byteArrayOS.toByteArray());
                    outputStream.flush();
                    outputStream.close();

                    // Only HTTP 200 reads the body; every other status becomes a NETWORK_ERROR
                    // response whose message pairs the reason with the code, e.g. "Not Found
                    // [404]".
                    if (myConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        InputStreamReader inputStreamReader;

                        // The body is unzipped only when the server declares gzip content
                        // encoding.
                        if ("gzip".equals(myConnection.getContentEncoding()))
                        {
                            inputStreamReader = new InputStreamReader(new GZIPInputStream(myConnection.getInputStream()));
                            System.out.println("Reading gzip data.....");
                        }
                        else
                        {
                            System.out.println("Reading not zipped data...");
                            inputStreamReader = new InputStreamReader(myConnection.getInputStream());
                        }

                        int bytesRead;

                        // Reads one char at a time until end of stream.
                        while ((bytesRead = inputStreamReader.read()) != -1)
                            stringBuilder.append((char) bytesRead);

                        inputStreamReader.close();
                    }
                    else
                    {
                        stringBuilder = new StringBuilder();

                        StandardResponse connectionStandardResponse = new StandardResponse();
                        connectionStandardResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        connectionStandardResponse.setErrorCodeMessage(String.format("%s [%s]", myConnection.getResponseMessage(), myConnection.getResponseCode()));
                        stringBuilder.append(GsonHelper.customGson.toJson(connectionStandardResponse));
                    }
                }

            }
            catch (Exception | UnsatisfiedLinkError e)
            {
                // Any exception or UnsatisfiedLinkError discards partial output and returns
                // NETWORK_ERROR JSON holding the exception's toString().
                e.printStackTrace();
                stringBuilder = new StringBuilder();
                StandardResponse failureStandardResponse = new StandardResponse();
                failureStandardResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                failureStandardResponse.setErrorCodeMessage(e.toString());
                stringBuilder.append(GsonHelper.customGson.toJson(failureStandardResponse));
            }
            finally
            {
                if (gzipOS != null)
                {
                    try
                    {
                        gzipOS.close();
                    }
                    catch (Exception ignore)
                    {
                    }
                }
            }

            // Returns the StringBuilder itself; onPostExecute calls toString() on it.
            return stringBuilder;
        }

        @SuppressLint("StringFormatInvalid")
        @Override
        protected void onPostExecute(Object result) {
            Log.w("AUTH",result.toString());
            StandardResponse standardResponse = GsonHelper.customGson.fromJson(result.toString(), StandardResponse.class);
            if (standardResponse.getErrorCode() != ErrorCode.SUCCESS.getCode()) {
                Toast.makeText(context, standardResponse.getErrorCodeMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

}
