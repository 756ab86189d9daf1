/*
 * Shows a pending two-factor request from the launching intent's string extras (where, when, what)
 * and lets the user approve or decline it before a countdown runs out. onCreate builds the shared
 * request object and fills the labels. onResume attaches the user's device info, picks the service
 * base URL from preferences and starts a timer sized from the timeCreated and timeout extras.
 * Approving, declining or letting the timer expire each set the approval, reason and traceId on
 * that one request and post it through the inner PostAuthorization task, whose result may show an
 * error toast and close the activity.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.authentication.dto.PostTwoFactorAuthenticationResultRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class TwoFAuthenticateActivity extends AppCompatActivity {
    /**
     * Set true at the end of view setup in onCreate and false in onStop; nothing in this class
     * reads it.
     */
    public static boolean loaded;
    private String url;
    private SharedPreferences sharedPreferences;
    /**
     * Holds the most recent instance. The timer callbacks, the post task and onPostExecute reach
     * the activity through it, so a newer instance replaces the one they act on.
     */
    public static TwoFAuthenticateActivity thisActivity;
    /**
     * Countdown tick period in milliseconds, giving one label update per second.
     */
    private static final long INTERVAL = 1000l;
    /**
     * One request is reused by every post: it is created in onCreate, gets device info in
     * onResume, and gets approval, reason and traceId just before each send.
     */
    private PostTwoFactorAuthenticationResultRequest request;
    private CountDownTimer mCountDownTimer;
    /**
     * Milliseconds left; onResume replaces this initial value from the extras, and every tick
     * updates it.
     */
    private long timeRemaining = 15000;
    private TextView timer;
    private TextView whereText;
    private TextView whenText;
    private TextView whatText;
    private Button mApproveButton;
    private Button mDeclineButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first so that uniqueID.id and later callbacks using thisActivity see this instance.
        thisActivity = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The theme must be chosen before super.onCreate and setContentView for it to apply. Any
        // stored value other than LIGHT, including a missing one, gives the dark theme.
        String test = sharedPreferences.getString("theme", "DARK");
        if (test.equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
        } else {
            setTheme(R.style.AppTheme_Dark);
        }

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // Window features have to be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorise_2fa);
        UniqueInstallID uniqueID = new UniqueInstallID();
        String deviceID = uniqueID.id(thisActivity);
        UserDataSource userDataSource = new UserDataSource(this, deviceID);
        // userId arrives as a string extra; a missing or non-numeric value makes Long.parseLong
        // throw and the activity fails to start.
        TypeOfUser actUser = userDataSource.get(Long.parseLong(getIntent().getStringExtra("userId")));
        userDataSource.close();
        loaded = true;
        timer = findViewById(R.id.counter);
        whereText = findViewById(R.id.whereText);
        whenText = findViewById(R.id.whenText);
        whatText = findViewById(R.id.whatText);
        mApproveButton = findViewById(R.id.approveBtn);
        mDeclineButton = findViewById(R.id.dismissBtn);
        Bundle bundle = getIntent().getExtras();
        // Logs every extra with its key, writing NULL for null values, to show what the launching
        // intent carried.
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Log.i("AUTH", key + " : " + (value != null ? value : "NULL"));
            }
        }
        whereText.setText(String.format("%s/%s", getIntent().getStringExtra("terminal"), getIntent().getStringExtra("location")));
        Locale locale = Locale.getDefault();
        // When the user's getIdd() is 27, the date uses the en-ZA locale; otherwise it uses the
        // device default locale.
        if (actUser.getIdd() == 27) {
            locale = new Locale("en", "ZA");
        }
        SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.date_transaction_format), locale);
        // timeCreated is epoch milliseconds held as a string; SimpleDateFormat.format accepts the
        // Long as a Number of milliseconds.
        whenText.setText(format.format(Long.valueOf(getIntent().getStringExtra("timeCreated"))));
        whatText.setText(String.format("%s %s", getIntent().getStringExtra("currencyCode"), getIntent().getStringExtra("amount")));

        // Created here because onResume and the button handlers all assume it exists and only fill
        // it in.
        request = new PostTwoFactorAuthenticationResultRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looks the user up again by userId to build the device info attached to every post; if no
        // stored user matches, deviceInfo stays null and is sent that way.
        UniqueInstallID uniqueID = new UniqueInstallID();
        String deviceID = uniqueID.id(thisActivity);
        UserDataSource userDataSource = new UserDataSource(thisActivity, deviceID);
        List<TypeOfUser> users = userDataSource.getAll();
        userDataSource.close();
        DeviceInfo deviceInfo = null;
        for (TypeOfUser user : users) {
            if (user.getUserID() == Long.parseLong(getIntent().getStringExtra("userId"))) {
                deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(user.getTelNumber(), String.valueOf(user.getIdd()), thisActivity);
                break;
            }
        }
        Log.w("URL_NAME", sharedPreferences.getString("URL_NAME", "Prod Selby Env"));
        request.setDeviceInfo(deviceInfo);
        // Chooses the base URL from the stored URL_NAME setting. Unknown or missing names fall
        // through to the prod resource. The custom entry with an empty CUSTOM_URL leaves url
        // empty, so every send shows Invalid post URL instead of posting.
        switch (sharedPreferences.getString("URL_NAME", "Prod Selby Env")) {
            case "Dev-SA Env":
                url = getResources().getString(R.string.service_phoenix_baseURL);
                break;
            case "Dev GmbH Env":
                url = getResources().getString(R.string.service_phoenix_germanyURL);
                break;
            case "QA Selby Env":
                url = getResources().getString(R.string.service_phoenix_qaURL);
                break;
            case "Custom - For Dev Only":
                if (sharedPreferences.getString("CUSTOM_URL", "").length() > 0)
                    url = sharedPreferences.getString("CUSTOM_URL", "");
                else url = "";
                break;
            default:
                url = getResources().getString(R.string.service_phoenix_prodURL);
        }
        long msRemaining = System.currentTimeMillis() - Long.parseLong(getIntent().getStringExtra("timeCreated"));
        // Remaining time is the timeout in seconds converted to ms minus the time already spent;
        // for example, timeout 30 and created 12 s ago gives 30000 - 12000 = 18000 ms.
        timeRemaining = (Long.parseLong(getIntent().getStringExtra("timeout")) * 1000) - msRemaining;
        // An already expired request still gets a 500 ms timer, so onFinish runs almost at once
        // and the timeout decline is posted.
        if (timeRemaining <= 0) timeRemaining = 500;
        // Cancels the timer from an earlier resume, so only one countdown drives the screen and
        // posts a timeout.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        mCountDownTimer = new CountDownTimer(timeRemaining, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("TIMER", "Timer: " + millisUntilFinished);
                // Shows whole seconds by integer division, so 5999 ms displays 5.
                timer.setText(String.format(Locale.getDefault(), "%d", millisUntilFinished / 1000));
                // The label switches to the warning colour on the tick whose whole seconds equal 5
                // and keeps that colour afterwards.
                if (millisUntilFinished / 1000 == 5) {
                    timer.setTextColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));
                    timer.postInvalidate();
                } else if (millisUntilFinished / 1000 <= 0) mCountDownTimer.onFinish();
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Relabels Approve as Finish; approveAuthorisation checks this text to close the
                // screen instead of posting an approval.
                mApproveButton.setText("Finish");
                mDeclineButton.setVisibility(View.GONE);
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
                timer.setTypeface(tf);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                timer.setLayoutParams(layoutParams);
                timer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                timer.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                timer.setText("Timed out");

                // Posts a decline with reason Declined. Timeout. onPostExecute compares against
                // this exact text and leaves the screen open, so the user sees Timed out and taps
                // Finish.
                if (!url.isEmpty()) {
                    String postUrl = url + getResources().getString(R.string.url_2fa_action);
                    request.setApproved(false);
                    request.setReason("Declined. Timeout");
                    request.setTraceId(getIntent().getStringExtra("traceId"));
                    new PostAuthorization(thisActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postUrl, request);
                } else Toast.makeText(thisActivity, "Invalid post URL", Toast.LENGTH_LONG).show();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TwoFAuthenticateActivity.loaded = false;
    }

    /**
     * Posts one request as UTF-8 JSON off the main thread and turns any outcome into JSON text for
     * onPostExecute. Its arguments are the full post URL and the request, in that order.
     */
    class PostAuthorization extends AsyncTask<Object, Integer, Object> {
        private GZIPOutputStream gzipOS = null;
        private ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        private PostTwoFactorAuthenticationResultRequest request;
        private Context context;

        PostAuthorization(Context mContext) {
            context = mContext;
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // This static setting applies to every HttpURLConnection in the process, not just this
            // one.
            HttpURLConnection.setFollowRedirects(true);
            StringBuilder response = new StringBuilder();
            String postHost = objects[0].toString();
            request = (PostTwoFactorAuthenticationResultRequest) objects[1];
            String requestData = GsonHelper.customGson.toJson(request);
            System.out.println();
            System.out.println(requestData);
            try {
                if (requestData.length() > 0) {
                    // Content-Length is taken from the encoded byte count rather than the string
                    // length, so multi-byte characters are counted correctly.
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
                    // Only a 200 response is read as a body. The body is gunzipped when the server
                    // marks it gzip and is read one char at a time into response.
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
                        // Any other status becomes a NETWORK_ERROR StandardResponse whose message
                        // reads like Not Found [404], so onPostExecute parses the same shape as a
                        // server reply.
                        StandardResponse standardResponse = new StandardResponse();
                        standardResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        standardResponse.setErrorCodeMessage(String.format("%s [%s]", conn.getResponseMessage(), conn.getResponseCode()));
                        response.append(GsonHelper.customGson.toJson(standardResponse));
                    }
                }
            } catch (Exception | UnsatisfiedLinkError ex) {
                // Any failure, including a missing native library, discards partial output and
                // replaces it with a NETWORK_ERROR response carrying the exception text.
                ex.printStackTrace();
                StandardResponse standardResponse = new StandardResponse();
                standardResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                standardResponse.setErrorCodeMessage(ex.toString());
                response.setLength(0);
                response.append(GsonHelper.customGson.toJson(standardResponse));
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
            super.onPostExecute(response);
            Log.w("AUTH", response.toString());
            // Gson returns null for empty input, which happens when the serialized request is
            // empty and nothing was sent, so replyObj is checked before use.
            StandardResponse replyObj = GsonHelper.customGson.fromJson(response.toString(), StandardResponse.class);
            // Error codes are compared against ErrorCode.SUCCESS.getCode(); any other code shows
            // the server or synthesized message as a toast.
            if (replyObj != null && replyObj.getErrorCode() != ErrorCode.SUCCESS.getCode())
                Toast.makeText(context, replyObj.getErrorCodeMessage(), Toast.LENGTH_LONG).show();
            // The reason still held by the shared request decides the outcome: a user approve or
            // decline closes the current instance, while a timeout keeps it open.
            if (!request.getReason().equalsIgnoreCase("Declined. Timeout"))
                TwoFAuthenticateActivity.thisActivity.finish();
        }
    }

    /**
     * Decline button handler: posts approved=false with reason Declined by user, then cancels the
     * countdown so no timeout decline follows.
     */
    public void declineAuthorisation(View view) {
        if (!url.isEmpty()) {
            String postUrl = url + getResources().getString(R.string.url_2fa_action);
            request.setApproved(false);
            request.setReason("Declined by user");
            request.setTraceId(getIntent().getStringExtra("traceId"));
            new PostAuthorization(thisActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postUrl, request);
        } else Toast.makeText(thisActivity, "Invalid post URL", Toast.LENGTH_LONG).show();
        mCountDownTimer.cancel();
    }

    public void approveAuthorisation(View view) {
        // After a timeout the button reads Finish, and tapping it only closes the screen;
        // otherwise it posts approved=true. The timer is cancelled in both cases.
        if (((Button) view).getText().toString().equalsIgnoreCase("finish")) {
            finish();
        } else {
            if (!url.isEmpty()) {
                String postUrl = url + getResources().getString(R.string.url_2fa_action);
                request.setApproved(true);
                request.setReason("Approved by user");
                request.setTraceId(getIntent().getStringExtra("traceId"));
                new PostAuthorization(thisActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postUrl, request);
            } else Toast.makeText(thisActivity, "Invalid post URL", Toast.LENGTH_LONG).show();
        }
        mCountDownTimer.cancel();
    }
}
