/*
 * Runs as a background job that refreshes the task count and last-active time of users stored
 * locally on the device. doWork picks the base URL from the MAIN_URL preference and appends the
 * task-count path once. It then walks the stored users, posting one request per non-null user with
 * that user's id and device info. HTTP and I/O failures are converted into error JSON, so one
 * parse path handles every reply. Successful replies update the stored record, the first error
 * stops the loop, and the last response seen decides whether the job reports success or failure.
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
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.task.TaskCountResponse;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

public class UpdateLoginTaskCountWorker extends Worker {
    private Context context;
    private SharedPreferences sharedPreferences;
    private String urlStr;
    private long userId;
    private String userPhone;
    private String loginToken;
    private String userIdd;
    private String userImageId;

    private DeviceInfo deviceInfo;
    Data.Builder outputDataBuilder = new Data.Builder();
    Data outputData;

    /**
     * Only the context and preferences are kept; no job input data is read here.
     */
    public UpdateLoginTaskCountWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @NonNull
    @Override
    public Result doWork() {

        // Same environment selection as the paired-users job: the lowercased MAIN_URL is matched
        // by substring and the first match wins.
        if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("dev02.")) {
            urlStr = context.getResources().getString(R.string.service_phoenix_baseURL);
        } else if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.")) {
            urlStr = context.getResources().getString(R.string.service_phoenix_qaURL);
        } else if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.")) {
            urlStr = context.getResources().getString(R.string.service_phoenix_prodURL);
        } else if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.")) {
            urlStr = context.getResources().getString(R.string.service_phoenix_intURL);
        }

        // urlStr now holds the full endpoint and is reused unchanged for every user in the loop.
        urlStr = urlStr + context.getResources().getString(R.string.url_phoenix_taskcount);
        StringBuilder builder = null;
        // One request object is reused; its user id and device info are overwritten each iteration
        // before serializing.
        GenericUserRequest request = new GenericUserRequest();
        TaskCountResponse response2 = null;
        request.setDeviceInfo(deviceInfo);
        String id = new UniqueInstallID().id(context);
        UserDataSource dataSource = new UserDataSource(context, id);
        // Users come from the store keyed by this install's id; null entries are skipped without
        // sending anything.
        for (TypeOfUser user : dataSource.getAll()) {
            if (user == null) {
                continue;
            }

            // A fresh builder per user keeps one user's reply from being appended to another's.
            builder = new StringBuilder();
            request.setUserId(user.getUserID());
            // Device info is built from the user's stored phone number and IDD, the IDD converted
            // to a string.
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(user.getTelNumber(), String.valueOf(user.getIdd()), context));
            String jsonDataStr = GsonHelper.customGson.toJson(request);
            Log.w("IMAGE_WORKER", "Connecting to " + urlStr);
            Log.w("IMAGE_WORKER", "Submitting data " + jsonDataStr);

            String dataPost = GsonHelper.customGson.toJson(request);
            try {
                URL obj = new URL(urlStr);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                con.setInstanceFollowRedirects(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                con.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                con.setRequestProperty("accept-encoding", "gzip,deflate");
                // Length comes from the same default-charset bytes written at 414, so header and
                // body agree.
                con.setRequestProperty("Content-Length", String.valueOf(dataPost.getBytes().length));
                con.setRequestProperty("X-Environment", "android");
                con.setHostnameVerifier((String hostname, SSLSession session) -> {
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(hostname, session);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });
                con.setConnectTimeout(15 * 1000);
                con.setReadTimeout(15 * 1000);
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);

                // The body is written and closed before getResponseCode, which waits for the
                // server's reply.
                con.connect();
                DataOutputStream output = new DataOutputStream(con.getOutputStream());
                output.write(dataPost.getBytes());
                output.flush();
                output.close();

                int responseNo = con.getResponseCode();
                if (responseNo == HttpURLConnection.HTTP_OK) {
                    Reader reader = null;
                    if ("gzip".equals(con.getContentEncoding())) {
                        reader = new InputStreamReader(new GZIPInputStream(con.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        reader = new InputStreamReader(con.getInputStream());
                    }
                    int ch;
                    while ((ch = reader.read()) != -1) {
                        builder.append((char) ch);
                    }

                    reader.close();
                } else if (responseNo == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    response2 = new TaskCountResponse();
                    response2.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response2.setErrorCodeMessage(String.format("[%s] %s", con.getResponseCode(), con.getResponseMessage()));
                    builder = new StringBuilder(GsonHelper.customGson.toJson(response2));
                } else {
                    response2 = new TaskCountResponse();
                    response2.setErrorCode(ErrorCode.IO_ERROR);
                    response2.setErrorCodeMessage(String.format("[%s] %s", con.getResponseCode(), con.getResponseMessage()));
                    builder = new StringBuilder(GsonHelper.customGson.toJson(response2));
                }
                con.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                response2 = new TaskCountResponse();
                response2.setErrorCode(ErrorCode.IO_ERROR);
                response2.setErrorCodeMessage(String.format("[132] %s", e.getLocalizedMessage()));
                builder = new StringBuilder(GsonHelper.customGson.toJson(response2));
            }

            // An empty body from a 200 reply skips parsing, which leaves response2 holding the
            // previous user's result.
            if (builder.length() > 0) {
                Log.d("WORKER_TASKS", builder.toString());
                response2 = GsonHelper.customGson.fromJson(builder.toString(), TaskCountResponse.class);
                // The first non-success response stops the loop, so later users are not refreshed
                // and the job reports failure. A null count or date leaves the stored value.
                if (response2.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    if (response2.getCount() != null) {
                        user.setTaskCount(response2.getCount().intValue());
                    }
                    if (response2.getLastActive() != null) {
                        user.setLastActiveDate(response2.getLastActive().getTime());
                    }
                    dataSource.update(user);
                    Log.w("TASKCOUNT_WORKER", "Updating user: " + user.getUserName());
                } else {
                    break;
                }
            }

        }

        // The last response decides the outcome. If user A succeeds and user B fails, the loop
        // stops and the job reports failure although A's update was saved. With no stored users,
        // response2 stays null and the job also fails.
        if (response2 != null) {
            if (response2.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                outputData = outputDataBuilder.putString("action", "USERS_UPDATED_SUCCESS").build();

                // The store is closed on each of the three return paths before the result is
                // handed back.
                dataSource.close();
                return Result.success(outputData);
            } else {
                outputData = outputDataBuilder.putString("action", "USERS_UPDATED_FAILED").build();
                dataSource.close();
                return Result.failure(outputData);
            }
        } else {
            outputData = outputDataBuilder.putString("action", "USERS_UPDATED_FAILED").build();
            dataSource.close();
            return Result.failure(outputData);
        }

    }

}
