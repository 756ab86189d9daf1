/*
 * Runs as a background job that asks the service which users are paired with this device. For the
 * user whose phone matches the job's input phone, it refreshes the locally stored record when the
 * server reports a different image id. The constructor reads the job inputs once and builds the
 * device info. doWork then picks a base URL from the stored MAIN_URL preference and posts the
 * paired-users request. Every HTTP or I/O failure is turned into error JSON, so a single parse
 * path handles all outcomes. When the image differs and the user exists locally, a second
 * task-count request runs, and the results are written through UserDataSource and mirrored into
 * AccountsActivity.loggedInUser.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.external.pojo.device.DeviceUser;
import za.co.torbeto.phoenix.common.external.pojo.device.DeviceUserRequest;
import za.co.torbeto.phoenix.common.external.pojo.device.DeviceUserResponse;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.task.TaskCountResponse;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

public class UpdateDeviceUserImages extends Worker {
    private Context context;
    private SharedPreferences sharedPreferences;
    private String urlStr;
    /**
     * Read from the "userId" input with a default of 0 when absent, and sent as the requester id
     * in both requests.
     */
    private long userId;
    private String userPhone;
    private String loginToken;
    private String userIdd;
    /**
     * Image id the caller already holds; compared case-insensitively with the server's image id to
     * decide whether the stored user needs an update.
     */
    private String userImageId;

    private DeviceInfo deviceInfo;
    /**
     * Shared by every return path of doWork, which each put an "action" key and, on failure, a
     * "status" message.
     */
    Data.Builder outputDataBuilder = new Data.Builder();
    Data outputData;

    /**
     * String inputs that were not supplied come back null from getString; deviceInfo is derived
     * from the input phone and IDD before loginToken is read.
     */
    public UpdateDeviceUserImages(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        userId = workerParams.getInputData().getLong("userId", 0);
        userPhone = workerParams.getInputData().getString("userPhone");
        userIdd = workerParams.getInputData().getString("userIdd");
        userImageId = workerParams.getInputData().getString("userImageId");
        deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(userPhone, userIdd, context);
        loginToken = workerParams.getInputData().getString("loginToken");
    }

    @NonNull
    @Override
    public Result doWork() {

        if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("dev02.")) {
            urlStr = context.getResources().getString(R.string.service_phoenix_baseURL);
        } else if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.")) {
            urlStr = context.getResources().getString(R.string.service_phoenix_qaURL);
        } else if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.")) {
            urlStr = context.getResources().getString(R.string.service_phoenix_prodURL);
        } else if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.")) {
            urlStr = context.getResources().getString(R.string.service_phoenix_intURL);
        }

        // The endpoint path is appended to the chosen base, so both requests below share the same
        // environment.
        String pairedUsersUrl = urlStr + context.getResources().getString(R.string.url_phoenix_users_get_paired);
        StringBuilder builder = new StringBuilder();
        DeviceUserRequest request = new DeviceUserRequest();
        DeviceUserResponse response;
        request.setDeviceInfo(deviceInfo);
        request.setUserId(userId);
        request.setDeviceSerialNumber(ZeroPreferences.getDeviceSerial(context));
        String jsonDataStr = GsonHelper.customGson.toJson(request);
        Log.w("IMAGE_WORKER", "Connecting to " + pairedUsersUrl);
        Log.w("IMAGE_WORKER", "Submitting data " + jsonDataStr);

        // This serialization is the body actually written; its byte length is used for
        // Content-Length so header and payload agree.
        String dataPost = GsonHelper.customGson.toJson(request);
        try {
            URL obj = new URL(pairedUsersUrl);
            HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
            con.setInstanceFollowRedirects(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("Content-Language", "en-US,en;q=0.5");
            con.setRequestProperty("accept-encoding", "gzip,deflate");
            // getBytes() uses the platform default charset, the same call used when writing the
            // body at 112, so the declared length matches the bytes sent.
            con.setRequestProperty("Content-Length", String.valueOf(dataPost.getBytes().length));
            con.setRequestProperty("X-Environment", "android");
            con.setRequestProperty("Authorization", "Bearer " + loginToken);
            // Delegates to the platform's default hostname verifier and only logs its verdict, so
            // the accept or reject decision is the default one.
            con.setHostnameVerifier((String hostname, SSLSession session) -> {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                boolean verified = hv.verify(hostname, session);
                Log.w("HNV", "HostNameVerifier! " + verified);
                return verified;
            });
            // 15-second connect and read limits; a timeout surfaces as an IOException and is
            // handled by the catch at 145.
            con.setConnectTimeout(15 * 1000);
            con.setReadTimeout(15 * 1000);
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.connect();
            // The body must be fully written and the stream closed before getResponseCode, which
            // blocks until the server replies.
            DataOutputStream output = new DataOutputStream(con.getOutputStream());
            output.write(dataPost.getBytes());
            output.flush();
            output.close();

            int responseNo = con.getResponseCode();
            if (responseNo == HttpURLConnection.HTTP_OK) {
                Reader reader = null;
                // The body is decompressed only when the server labels it gzip; otherwise it is
                // read as-is using the default charset.
                if ("gzip".equals(con.getContentEncoding())) {
                    reader = new InputStreamReader(new GZIPInputStream(con.getInputStream()));
                    System.out.println("Reading gzip data.....");
                } else {
                    System.out.println("Reading not zipped data...");
                    reader = new InputStreamReader(con.getInputStream());
                }
                int ch;
                // Copies the body one char at a time until end of stream (-1) into builder, which
                // is parsed after the try.
                while ((ch = reader.read()) != -1) {
                    builder.append((char) ch);
                }

                reader.close();

            } else if (responseNo == HttpURLConnection.HTTP_BAD_GATEWAY) {
                // A 502 reply becomes a synthesized NETWORK_ERROR response serialized into
                // builder, so the parse at 159 treats it like a server reply.
                response = new DeviceUserResponse();
                response.setErrorCode(ErrorCode.NETWORK_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", con.getResponseCode(), con.getResponseMessage()));
                builder = new StringBuilder(GsonHelper.customGson.toJson(response));
            } else {
                // Any other non-200 status becomes IO_ERROR with a "[code] message" text, e.g.
                // "[401] Unauthorized".
                response = new DeviceUserResponse();
                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", con.getResponseCode(), con.getResponseMessage()));
                builder = new StringBuilder(GsonHelper.customGson.toJson(response));
            }
            con.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            // Connection or stream failures also become IO_ERROR JSON, tagged "[139]" followed by
            // the exception message.
            response = new DeviceUserResponse();
            response.setErrorCode(ErrorCode.IO_ERROR);
            response.setErrorCodeMessage(String.format("[139] %s", e.getLocalizedMessage()));
            builder = new StringBuilder(GsonHelper.customGson.toJson(response));
        }


        // Local user store keyed by this install's id; every return path below closes it (278,
        // 285, 297).
        String deviceId = new UniqueInstallID().id(context);
        UserDataSource userDataSource = new UserDataSource(context, deviceId);
        try {
            String jsonStr = builder.toString();
            Log.w("UPDATE_IMAGE_WORKER", "Paired users: " + jsonStr);
            // builder holds either the server's JSON or synthesized error JSON; malformed JSON
            // throws and ends in the catch at 289.
            response = GsonHelper.customGson.fromJson(jsonStr, DeviceUserResponse.class);
            // Error codes are compared as numbers through getCode(), because the parsed response
            // carries a numeric code.
            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                Log.w("UPDATE_IMAGE_WORKER", "Status is success!");
                for (DeviceUser user : response.getDeviceUsers()) {
                    Log.w("UPDATE_IMAGE_WORKER", "Phone from data: " + user.getPhoneNumber());
                    Log.w("UPDATE_IMAGE_WORKER", "Phone from var : " + userPhone);
                    // Only the paired entry whose phone equals userPhone, ignoring case, is
                    // examined; entries without an image are skipped.
                    if (user.getPhoneNumber().equalsIgnoreCase(userPhone)) {
                        Log.w("UPDATE_IMAGE_WORKER", "Phone numbers are equal!");
                        Log.w("UPDATE_IMAGE_WORKER", "User image from be : " + (user.getImage() != null ? user.getImage().getImageId() : null));
                        Log.w("UPDATE_IMAGE_WORKER", "User image from var: " + userImageId);
                        if (user.getImage() != null) {
                            // An update happens only when the server's image id differs from the
                            // one the caller passed in; equal ids leave the stored user untouched.
                            if (!user.getImage().getImageId().equalsIgnoreCase(userImageId)) {
                                //Update image
                                Log.w("UPDATE_IMAGE_WORKER", "User image and var image NOT equal!");
                                // The local record is looked up by the server's user id; a user
                                // absent locally is only logged.
                                TypeOfUser xuser = userDataSource.get(user.getUserId());
                                if (xuser != null) {
                                    Log.w("UPDATE_IMAGE_WORKER", "User not null! " + user.getUserId());
                                    // Second request to the task-count endpoint on the same base
                                    // URL, with the same headers and timeouts as the first.
                                    String taskCountUrl = urlStr + context.getResources().getString(R.string.url_phoenix_taskcount);

                                    GenericUserRequest request2 = new GenericUserRequest();
                                    request2.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(userPhone, userIdd, context));
                                    // request2 uses the job's userId and device info rebuilt from
                                    // the job's phone and IDD.
                                    request2.setUserId(userId);

                                    URL obj2 = new URL(taskCountUrl);
                                    HttpsURLConnection con2 = (HttpsURLConnection) obj2.openConnection();
                                    con2.setInstanceFollowRedirects(true);
                                    dataPost = GsonHelper.customGson.toJson(request2);
                                    con2.setRequestProperty("Content-Length", String.valueOf(dataPost.getBytes().length));
                                    con2.setRequestMethod("POST");
                                    con2.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                                    con2.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                                    con2.setRequestProperty("accept-encoding", "gzip,deflate");
                                    con2.setRequestProperty("Content-Length", String.valueOf(dataPost.getBytes().length));
                                    con2.setRequestProperty("X-Environment", "android");
                                    con2.setRequestProperty("Authorization", "Bearer " + loginToken);
                                    con2.setHostnameVerifier((String hostname, SSLSession session) -> {
                                        HostnameVerifier hv =
                                                HttpsURLConnection.getDefaultHostnameVerifier();
                                        boolean verified = hv.verify(hostname, session);
                                        Log.w("HNV", "HostNameVerifier! " + verified);
                                        return verified;
                                    });
                                    con2.setConnectTimeout(15 * 1000);
                                    con2.setReadTimeout(15 * 1000);
                                    con2.setUseCaches(false);
                                    con2.setDoInput(true);
                                    con2.setDoOutput(true);

                                    con2.connect();
                                    DataOutputStream output2 = new DataOutputStream(con2.getOutputStream());
                                    output2.write(dataPost.getBytes());
                                    output2.flush();
                                    output2.close();

                                    StringBuilder builder2 = new StringBuilder();
                                    // Same status mapping as the first request: 200 reads the
                                    // body, 502 becomes NETWORK_ERROR, anything else IO_ERROR.
                                    int responseNo2 = con2.getResponseCode();
                                    if (responseNo2 == HttpURLConnection.HTTP_OK) {
                                        Reader reader2 = null;
                                        if ("gzip".equals(con2.getContentEncoding())) {
                                            reader2 = new InputStreamReader(new GZIPInputStream(con2.getInputStream()));
                                            System.out.println("Reading gzip data.....");
                                        } else {
                                            System.out.println("Reading not zipped data...");
                                            reader2 = new InputStreamReader(con2.getInputStream());
                                        }
                                        int ch;
                                        while ((ch = reader2.read()) != -1) {
                                            builder2.append((char) ch);
                                        }

                                        reader2.close();
                                    } else if (responseNo2 == HttpURLConnection.HTTP_BAD_GATEWAY) {
                                        TaskCountResponse taskCountResponse2 = new TaskCountResponse();
                                        taskCountResponse2.setErrorCode(ErrorCode.NETWORK_ERROR);
                                        taskCountResponse2.setErrorCodeMessage(String.format("[%s] %s", con2.getResponseCode(), con2.getResponseMessage()));
                                        builder2 = new StringBuilder(GsonHelper.customGson.toJson(taskCountResponse2));
                                    } else {
                                        TaskCountResponse taskCountResponse2 = new TaskCountResponse();
                                        taskCountResponse2.setErrorCode(ErrorCode.IO_ERROR);
                                        taskCountResponse2.setErrorCodeMessage(String.format("[%s] %s", con2.getResponseCode(), con2.getResponseMessage()));
                                        builder2 = new StringBuilder(GsonHelper.customGson.toJson(taskCountResponse2));
                                    }
                                    con2.disconnect();

                                    String jsonStr2 = builder2.toString();
                                    Log.d("UPDATE_IMAGE_WORKER", jsonStr2);
                                    TaskCountResponse taskCountResponse = GsonHelper.customGson.fromJson(jsonStr2, TaskCountResponse.class);
                                    // On success, the count (narrowed to int) and the last-active
                                    // time (as epoch milliseconds) are stored along with the new
                                    // image id, all in one update call.
                                    if (taskCountResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                                        xuser.setTaskCount(taskCountResponse.getCount().intValue());
                                        xuser.setLastActiveDate(taskCountResponse.getLastActive().getTime());
                                        xuser.setImageId(user.getImage().getImageId());
                                        userDataSource.update(xuser);
                                        Log.d("UPDATE_IMAGE_WORKER", "User " + xuser.getUserName() + " updated success!");
                                    } else {
                                        if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                                            xuser.setImageId(user.getImage().getImageId());
                                            userDataSource.update(xuser);
                                        } else {
                                            Log.e("WORKER", String.format("Error occurred: [%s] %s", taskCountResponse.getErrorCode(), taskCountResponse.getErrorCodeMessage()));
                                        }
                                    }


                                    // Keeps the static signed-in user in step with the stored
                                    // record when their user ids match, so in-memory screens see
                                    // the new image id.
                                    if (AccountsActivity.loggedInUser != null) {
                                        if (AccountsActivity.loggedInUser.getUserID() == xuser.getUserID()) {
                                            AccountsActivity.loggedInUser.setImageId(xuser.getImageId());
                                            Log.w("UPDATE_IMAGE_WORKER", "AccountsActivity user imageId updated!!!!");
                                        }
                                    }
                                } else {
                                    Log.w("UPDATE_IMAGE_WORKER", "User is null! " + user.getUserId());
                                }
                            }

                        }
                    }
                }
                // Reported as success whenever the paired-users call succeeded, even if no phone
                // matched or no image changed.
                outputData = outputDataBuilder.putString("action", "USERS_UPDATED_SUCCESS").build();

                userDataSource.close();
                return Result.success(outputData);
            } else {
                // Failure status carries the server's code and message, e.g. "Error occurred:
                // [code] text".
                outputData = outputDataBuilder.putString("action", "USERS_UPDATED_FAILED")
                        .putString("status", String.format("Error occurred: [%s] %s", response.getErrorCode(), response.getErrorCodeMessage())
                        ).build();

                userDataSource.close();
                return Result.failure(outputData);
            }

        } catch (Exception e) {
            e.printStackTrace();
            outputData = outputDataBuilder.putString("action", "USERS_UPDATED_FAILED")
                    .putString("status",
                            String.format("Error occurred: [259] %s", e.getLocalizedMessage())

                    ).build();

            userDataSource.close();
            return Result.failure(outputData);
        }

    }

}
