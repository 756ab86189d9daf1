/*
 * Shows the signed-in user's pending tasks in a list and opens a follow-up screen when one is
 * tapped. onCreate applies the light or dark theme from shared preferences, builds the toolbar
 * with the customer's name and logo, and sets the title from the launch action. Each onResume
 * binds the list views and calls GetTaskList. GetTaskList posts the user id and device info as
 * JSON to a task-list service chosen from the stored base URL, then fills the list through
 * TasksAdapter on the UI thread. onCreate must run first, because GetTaskList reads the
 * preferences field that onCreate loads.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import za.co.talderex.priviro.enums.ZeroDocument;
import za.co.talderex.priviro.types.DocumentDSInterface;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.task.TaskListResponse;
import za.co.torbeto.phoenix.common.global.task.TaskVO;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

public class TasksActivity extends AppCompatActivity implements DocumentDSInterface
{
    /**
     * Set to the current activity on every onResume and handed out by getInstance. It stays null
     * until the first resume, and it still refers to this activity after it leaves the foreground.
     */
    private static TasksActivity instance;
    /**
     * Static, so it belongs to the class rather than to one activity object. It is reassigned in
     * each onCreate to the logo view of the newest layout.
     */
    private static TileImageView entityLogo;
    private static String entityLogoId;
    private String TAG = "TASKS";
    private int REQUEST_IMAGE_CAPTURE = 1;
    private Context context;
    private SharedPreferences sharedPreferences;
    private ZeroDocument document;
    private String description;
    private ListView notifyList;
    private RelativeLayout loadingPanel;
    private TextView loadingText;
    /**
     * Starts as GLOBAL_MODE. Only the getter and setter below read or change it.
     */
    private String mode = "GLOBAL_MODE";
    private Activity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "Inside onCreate");
        // Toolbar colours are chosen per theme in the branch below. Only iconColor is used later,
        // to tint the up arrow.
        int iconColor = 0;
        int textColor = 0;
        int iconColorHighLight = 0;
        thisActivity = this;
        context=this;

        // The theme must be set before setContentView so the layout is inflated with it. Any value
        // other than LIGHT, including a missing key, falls back to DARK.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            iconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            textColor = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            iconColorHighLight = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        } else {
            setTheme(R.style.AppTheme_Dark);
            iconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            textColor = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            iconColorHighLight = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        }

        setContentView(R.layout.layout_tasks);

        // Obtain a reference to the toolbar and replace the regular action bar
        Toolbar notificationsToolbar = (Toolbar) findViewById(R.id.notifications_toolbar);
        setSupportActionBar(notificationsToolbar);
        TextView toolbar_title = notificationsToolbar.findViewById(R.id.toolbar_title);

        //Display the customer name and logo
        TextView toolbar_name = (TextView)findViewById(R.id.entity_name);
        entityLogo = (TileImageView)findViewById(R.id.entity_logo);
        // Loads the logged-in user's image into the toolbar logo. It depends on
        // AccountsActivity.loggedInUser being populated before this screen opens.
        entityLogo.setImageURL(thisActivity, AccountsActivity.loggedInUser.getImageId(),false,true,null);
        // The name comes from the application's cached customer profile, taken from its individual
        // primary check account.
        toolbar_name.setText(((BZApplication)getApplicationContext()).getCustomerProfile().getIndividualPrimaryCheckAccount().getCustomerFullName());

        // The back arrow drawable is tinted with the theme's icon colour and set as the action
        // bar's up indicator.
        Drawable upArrow = ContextCompat.getDrawable(context, R.drawable.ic_backopen_white);
        DrawableCompat.wrap(upArrow);
        DrawableCompat.setTint(upArrow, iconColor);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A launching intent is always present for an activity started normally, so the title
        // check below runs whenever the screen is opened.
        if (getIntent() != null )
        {
            // The title becomes "Tasks" only when the screen is launched with the action
            // za.co.talderex.fromaccount. Any other action keeps the layout's own title.
            if (getIntent().getAction().equals("za.co.talderex.fromaccount"))
            {
                toolbar_title.setText("Tasks");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.w(TAG, "Back pressed");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.e(TAG, "Inside onResume");
        // Publishing the instance here, rather than in onCreate, means getInstance returns the
        // activity only after it has reached the resumed state.
        instance = this;

        Intent intent = getIntent();

        if (intent == null) {
            Log.e(TAG, "Get Values from savedInstance");
        }

        // Views are looked up again on every resume and the click listener is reattached. This
        // happens before GetTaskList so the response callback has a list to fill.
        notifyList=(ListView) findViewById(R.id.notifications_list );
        notifyList.setOnItemClickListener(onItemClickListener);

        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanelonNotifications);
        loadingText = (TextView) findViewById(R.id.progressonnotifications_message);

        //Get tasks from the service
        GetTaskList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e(TAG, "MENU ITEM CLICKED: " + item.getItemId());

        // Both the app's own home id and the platform home id are treated as the up button and
        // handled like a back press. The call still falls through to the superclass afterwards.
        switch(item.getItemId())
        {
            case R.id.home:
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Empty implementation required by DocumentDSInterface. This screen restores no values from a
     * bundle.
     */
    @Override
    public void setValues(Bundle savedInstanceState) {

    }

    //Save the current state
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        Log.e(TAG, "RESTORING ACTIVITY");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key event refreshes both shared idle timestamps, so inactivity tracking
        // elsewhere sees this screen as active.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w(TAG, "ResultCode: " + resultCode);
        Log.w(TAG, "RequestCode: " + requestCode);

        // A cancelled result is only logged. For any other result code, the request code decides
        // which log line is written.
        if (resultCode == Activity.RESULT_CANCELED) //Result Code Canceled
        {
            Log.w("CANCEL", "Looks like camera intent was cancelled.");
        } else
        {
            // For request codes 23 and 24, nothing is logged when the returned intent marks itself
            // as coming from NotificationActivity. Every other request code logs the same camera
            // message.
            if (requestCode == 23 || requestCode == 24)
            {
                //Only a result from NotificationActivity is expected for these requests
                if (data == null || !"NotificationActivity".equalsIgnoreCase(data.getStringExtra("fromActivity")))
                {
                    Log.w(TAG, "Expecting result from camera...");
                }

            } else
            {
                Log.w(TAG, "Expecting result from camera...");
            }

            if (data != null)
            {
                if (data.hasExtra("fromActivity"))
                {
                    Log.w(TAG, "fromActivity   : " + data.getStringExtra("fromActivity"));
                }
            }

            File document = null;
            String.valueOf(document);
        }
    }

    public ZeroDocument getDocument() {
        return document;
    }

    public void setDocument(ZeroDocument document) {
        this.document = document;
    }

    /**
     * May return null, or an activity that is no longer resumed, because the field is written only
     * in onResume.
     */
    public static TasksActivity getInstance() {
        return instance;
    }

    /**
     * Reads a whole file into memory with one readFully call. The file is opened read-only and
     * closed in the finally block, whether the read succeeds or throws.
     */
    public static byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            // The length is narrowed to int and compared with the original to reject files larger
            // than an int can index. For example, 3,000,000,000 bytes casts to a negative int, so
            // the two values differ and an IOException is thrown.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            // readFully throws if the file becomes shorter than the recorded length before it is
            // fully read.
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Resolves the tapped task to one of the customer's accounts and starts a document screen for
     * it. Tasks that match neither branch below do nothing on tap.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            //Initialise TaskVO
            TaskVO task = (TaskVO) parent.getItemAtPosition(position);
            CustomerProfile profile = ((BZApplication)context.getApplicationContext()).getCustomerProfile();
            ProfileAccount AccountAtTask = new ProfileAccount();

            Log.w(TAG, "Account of task: " + task.getAccountId());

            // Finds the profile account whose id equals the task's account id, keeping the first
            // match. If no account matches, AccountAtTask stays the freshly created empty object.
            for (ProfileAccount a: profile.getProfileAccounts())
            {
                if (a.getAccountid().equals(task.getAccountId())) {
                    AccountAtTask = a;
                    break;
                }
            }
            // Because && binds tighter than ||, this reads as KYC, or FICA without the roles
            // phrase. A KYC task always opens FICADocsActivity. A FICA task whose detail contains
            // "(and/or other roles)" goes to the next branch and opens OwnersMandatesStaffActivity
            // instead.
            if (task.getTitle().equalsIgnoreCase("KYC") || task.getTitle().equalsIgnoreCase("FICA") && !task.getTaskDetail().contains("(and/or other roles)"))
            {
                //Start document panel
                Intent panel = new Intent();
                panel.putExtra("accountId", task.getAccountId());
                panel.putExtra("profileAccount", AccountAtTask.getAccountid());
                panel.putExtra("userId", AccountsActivity.loggedInUser.getUserID());
                // NEW_TASK and SINGLE_TOP are added to the intent. Both target screens receive the
                // same three extras and the fromtasks action, so they can tell they were opened
                // from this list.
                panel.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                panel.setAction("za.co.talderex.fromtasks");
                panel.setClass(context, FICADocsActivity.class);
                startActivity(panel);
            }
            else if (task.getTaskDetail().contains("(and/or other roles)"))
            {
                Intent FICAAssign = new Intent();

                FICAAssign.putExtra("accountId", task.getAccountId());
                FICAAssign.putExtra("profileAccount", AccountAtTask.getAccountid());
                FICAAssign.putExtra("userId", AccountsActivity.loggedInUser.getUserID());
                FICAAssign.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                FICAAssign.setAction("za.co.talderex.fromtasks");
                FICAAssign.setClass(context, OwnersMandatesStaffActivity.class);
                startActivity(FICAAssign);
            }
        }
    };

    //Fetch the task list from the service
    private void GetTaskList()
    {
        //Prepare variables and ViewModel for REST call
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.addInterceptor(new GZipRequestInterceptor());
        builder.addInterceptor(new GZipResponseInterceptor());
        OkHttpClient client = builder.build();
        GenericUserRequest request = new GenericUserRequest();
        // Device info is built from the logged-in user's phone number and dialling code. It is
        // sent together with the user id as the request body.
        request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()),thisActivity));
        request.setUserId(AccountsActivity.loggedInUser.getUserID());

        String BZBANKURL = "";
        String PhoenixURL = "";
        // The stored MAIN_URL, falling back to the app's default base URL, is matched
        // case-insensitively in the order dev02., api-qa., api., int01. to pick the task service
        // host. For example, a base URL containing api-qa. selects the QA URL. If none match, the
        // base stays empty and the call goes to the bare task-list path.
        String UseMainBaseURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

        if (UseMainBaseURL.toLowerCase().contains("dev02."))
        {
            //Development
            BZBANKURL = getResources().getString(R.string.service_phoenix_baseURL);
        } else if (UseMainBaseURL.toLowerCase().contains("api-qa."))
        {
            //Test
            BZBANKURL = getResources().getString(R.string.service_phoenix_qaURL);
        }  else if (UseMainBaseURL.toLowerCase().contains("api."))
        {
            //Production
            BZBANKURL = getResources().getString(R.string.service_phoenix_prodURL);
        } else if (UseMainBaseURL.toLowerCase().contains("int01."))
        {
            BZBANKURL = getResources().getString(R.string.service_phoenix_intURL);
        }

        PhoenixURL = BZBANKURL;

        // The task-list path resource is appended directly to the chosen base, with no separator
        // added.
        String UrlToCall = PhoenixURL + getResources().getString(R.string.url_phoenix_tasklist);
        String PhoenixKYCURL = BZBANKURL + getResources().getString(R.string.url_whoami_phoenix_kycdocumentList);

        String dataToSubmit;
        // The request object is serialised with the app's shared Gson instance. The network call
        // is made only when that JSON is non-empty.
        dataToSubmit = GsonHelper.customGson.toJson(request);
        if (!dataToSubmit.isEmpty())
        {
            Log.d("DATATOSUBMIT", dataToSubmit);
            Log.i("CONNECTION_TASKS", UrlToCall);
            // The body is the JSON string's bytes in the platform default charset. The bearer
            // token is read from AccountsActivity at the moment the request is built.
            Request webRequest = new Request.Builder()
                    .url(UrlToCall)
                    .addHeader("accept-encoding", "gzip,deflate")
                    .addHeader("content-type", "application/json; charset=UTF-8")
                    .addHeader("content-encoding", "gzip")
                    .addHeader("content-language", "en-US")
                    .addHeader("Authorization", "Bearer " + AccountsActivity.accessToken)
                    .post(
                            RequestBody.create(dataToSubmit.getBytes()))
                    .build();

            // enqueue returns immediately and runs the callbacks on an OkHttp worker thread. Every
            // view or Toast update below is therefore posted back with runOnUiThread.
            client.newCall(webRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A connection, timeout or I/O failure shows the exception message as a long
                    // Toast. The list keeps whatever adapter it had before.
                    runOnUiThread(()-> {
                        Toast.makeText(thisActivity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try
                    {
                        // The body is read fully on the worker thread and then passed to the UI
                        // thread as an immutable string.
                        String jsonResponse = new String(response.body().bytes());
                        Log.e("TASK_RESPONSE", jsonResponse);
                        // An empty body leaves the list unchanged and shows no message.
                        if (jsonResponse.length() > 0) {
                            runOnUiThread(() -> {
                                try {
                                    TaskListResponse taskresponse = GsonHelper.customGson.fromJson(jsonResponse, TaskListResponse.class);

                                    // The service reports success as the ordinal of
                                    // ErrorCode.SUCCESS. Any other code, or a parse failure caught
                                    // below, leaves the current list in place.
                                    if (taskresponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                                        List<TaskVO> TaskList = taskresponse.getTaskVO();
                                        // A new adapter replaces the old one on every successful
                                        // fetch, so each resume rebuilds the list from the latest
                                        // response.
                                        TasksAdapter adapter = new TasksAdapter(thisActivity, R.layout.layout_tasks_item, TaskList);
                                        notifyList.setAdapter(adapter);
                                        notifyList.invalidate();
                                    } else {
                                        // The service's message and numeric code are logged and
                                        // also shown to the user, for example "message (3)".
                                        Log.i("ASYNCRESULT", taskresponse.getErrorCodeMessage() + ": " + taskresponse.getErrorCode());
                                        Toast.makeText(thisActivity, taskresponse.getErrorCodeMessage() + " (" + taskresponse.getErrorCode() + ")", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    } catch (Exception e)
                    {
                        Log.e("getWeb","Error during get body");
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Closing in finally releases the connection whether reading the body
                        // succeeded or threw.
                        response.close();
                    }
                }
            });
        }
    }

}
