/*
 * Runs the login screen. It lists the users stored on the device, collects a five-digit PIN across
 * five one-character fields, and posts a login request with the PIN RSA-encrypted over HTTPS. On
 * success it starts AccountsActivity with the access token and finishes itself. onCreate wires the
 * fields, watchers, user list and biometric prompt; the watchers and list taps call doLogin, which
 * runs LoginAsync, and LoginAsync's onPostExecute either hands over to the next screen or resets
 * the fields with an error. Static fields (users, userAdapter, userList, thisActivity, context)
 * hold the list and activity that inner tasks and worker observers update. The default preferences
 * hold the service URL, the biometric opt-in with its use counter, and an optional serialized user
 * list.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadLocalRandom;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.priviro.security.CertKeyPairGenerator;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.external.pojo.auth.LoginRequest;
import za.co.torbeto.phoenix.common.external.pojo.auth.LoginResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.task.TaskCountResponse;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Lifecycle order matters here. onCreate builds everything and may open a biometric prompt
 * straight away. onResume then rewrites MAIN_URL and hides the environment links, and onStart and
 * onStop flip the static active flag. The field user is the login target: a one-user list, a list
 * tap or the last PIN field sets it. LoginAsync, storeSecurePIN and decodeSecurePIN all read it,
 * so it must be assigned before doLogin runs.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String KEY_NAME = "th1s!sO7rF1ng3404!n5K36";
    /**
     * Static so that worker observers and inner tasks can replace or re-sort the list. onCreate
     * builds it once and builds it again when the task-count work finishes.
     */
    public static LoginUserAdapter userAdapter;
    public static ListView userList;
    private final String TAG = "LOGIN_ACTIVITY";
    public static Context context;
    /**
     * Connect and read timeout in milliseconds, 30 seconds, used by the login POST and by the
     * forget-user GET.
     */
    private static final int DURATION = 30000;
    private static final int DURATION2 = 30000;
    /**
     * Plain PIN recovered by decodeSecurePIN after a biometric match. doLogin uses it only when
     * all five fields are empty and it is exactly five characters long.
     */
    private String pin;
    /**
     * Guards the automatic login from the last PIN field, so a second text change cannot start a
     * second request while one is running. Cleared at the start of LoginAsync.onPostExecute and in
     * doLogin's invalid-PIN branch.
     */
    private boolean busy;
    final int pinFieldId0 = R.id.login_pin_0_0_0;
    final int pinFieldId1 = R.id.login_pin_0_0_1;
    final int pinFieldId2 = R.id.login_pin_0_0_2;
    final int pinFieldId3 = R.id.login_pin_0_0_3;
    final int pinFieldId4 = R.id.login_pin_0_0_4;
    private EditText pin0, pin1, pin2, pin3, pin4;
    private TextView pinError;
    /**
     * The user being logged in. Its signData holds the RSA-encrypted PIN used for biometric login.
     * Callers set signData to an empty array before a typed-PIN login, so LoginAsync stores the
     * fresh PIN again when strong hardware is reported.
     */
    private TypeOfUser user;
    private static TextView forgotPIN, forgetUser;
    private static RelativeLayout loadingMask;
    /**
     * True between onStart and onStop. It is static and package-visible, so other classes in the
     * package can read whether the login screen is in the foreground.
     */
    static boolean active;
    /**
     * Installation id from UniqueInstallID. Every UserDataSource opened in this class is given it,
     * and onCreate sets it before the user list is loaded from the database.
     */
    private static String serial;
    private PackageManager packageManager;
    private MyTextWatcher p0Watcher, p1Watcher, p2Watcher, p3Watcher, p4Watcher;
    /**
     * Users backing the list. Loaded from the JSON in preference key xyr4586 when that key exists,
     * otherwise from the database. storeSecurePIN, decodeSecurePIN and StoreSecurePIN replace it
     * with a fresh database read after they write signData.
     */
    private static List<TypeOfUser> users;
    /**
     * The running instance, set first thing in onCreate. Dialogs, colour lookups and WorkManager
     * calls in lambdas and inner tasks use it as their context.
     */
    public static LoginActivity thisActivity;
    private static final int RightToLeft = 1,
            LeftToRight = 2,
            TopToBottom = 3,
            BottomToTop = 4;
    private int formImageColor;
    private int colorImgTint, colorTextTint, colorImgTintDisabled;
    private TextView appVersion;
    /**
     * URI received through a share intent. Together with uploadShareDoc it is forwarded to
     * AccountsActivity after a successful login.
     */
    private Uri imageUri;
    private boolean uploadShareDoc;
    private LatLng thisLocation;
    private LocationBroadcastReceiver locationBroadcastReceiver;
    /**
     * Default preferences, assigned at the start of onCreate and read afterwards by doLogin's
     * tasks, onResume and the biometric logic.
     */
    SharedPreferences sharedPreferences;
    private ImageView fingerPrint;
    /**
     * Rebuilt each time a prompt is opened, either from a list tap or from the fingerprint icon,
     * so the callback always belongs to the current request.
     */
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private BiometricPrompt.AuthenticationCallback authenticationCallback;
    private CancellationSignal cancellationSignal;
    private String ANDROID_KEY_STORE = "AndroidKeyStore";
    private String KEY_NAME_NOT_INVALIDATED = "key_not_invalidated";
    private String SECRET_MESSAGE = "Android BZ SK123456789abcdef123456789ab";
    private AppCompatImageView mImageView;
    private final Matrix mMatrix = new Matrix();
    private int mDirection = 3;
    private RectF mDisplayRect = new RectF();
    private int hash;
    private int nextFocusItem;
    private int previousFocusItem;
    /**
     * List position of the last tapped row, or -1 until a row is tapped. The change-PIN link reads
     * it to decide whether a user has been selected.
     */
    private int currentSelection = -1;

    // Resets the colour of the clicked link text after a delayed message
    private final Handler handler = new Handler() {
        // The Handler is created while the activity is constructed on the main thread, so it is
        // bound to the main looper. The colour resets below therefore run on the UI thread even
        // though the messages are sent from plain worker threads.
        @Override
        public void handleMessage(Message msg) {
            // The delayed threads send a Bundle whose message is resetControl (change-PIN link) or
            // resetForgetAlles (forget-me link). Either message also raises a toast with its own
            // text. A message without a string shows the no-response toast instead.
            String message = msg.getData().getString("message");
            if (message != null) {
                if (message.equalsIgnoreCase("resetControl")) {
                    forgotPIN.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                } else if (message.equalsIgnoreCase("resetForgetAlles")) {
                    forgetUser.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                }
                Toast.makeText(context, "Server Response: " + message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Not Got Response From Server.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    // Wipes the local databases, preferences and application data
    View.OnClickListener clickForgetAlles = new View.OnClickListener() {
        // Order matters here: the keyboard is hidden and the warning snackbar shown first, then
        // the databases and preferences are removed. Only after that is the install file rewritten
        // and the app data cleared, and the activity finishes last.
        @Override
        public void onClick(View v) {
            TextView clicked = (TextView) v;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            Snackbar mySnackbar = Snackbar.make(getWindow().getDecorView().getRootView(), "Cleaning system records and local db", Snackbar.LENGTH_LONG);
            ((Snackbar.SnackbarLayout) mySnackbar.getView()).setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));
            TextView tv = mySnackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            mySnackbar.show();

            // The link stays in the warning colour until the thread below wakes after three
            // seconds and posts resetForgetAlles to handler, which sets it back to white.
            clicked.setTextColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));
            new Thread(() -> {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("message", "resetForgetAlles");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }).start();

            // Both database files are deleted by path under the package's databases directory. A
            // file that does not exist is skipped by the exists check, and the result of delete is
            // not checked.
            File tilesDb = new File("data/data/" + getApplicationContext().getPackageName() + "/databases/tilesdb.db");
            if (tilesDb.exists()) {
                Log.i(TAG, "Tiles Database file exists");
                tilesDb.delete();
            }
            File usersDb = new File("data/data/" + getApplicationContext().getPackageName() + "/databases/usrmtbdb.db");
            if (usersDb.exists()) {
                Log.i(TAG, "Users Database file exists");
                usersDb.delete();
            }

            // commit rather than apply writes the cleared preferences synchronously, so they are
            // already empty on disk when the installation file is rewritten and the app data is
            // cleared.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().commit();
            UniqueInstallID uniqueInstallID = new UniqueInstallID();
            try {
                // updateInstallationFile runs before clearApplicationUserData. An exception from
                // either is only printed, and finish still runs.
                uniqueInstallID.updateInstallationFile(thisActivity);
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.w(TAG, "Inside onCreate of Login");
        super.onCreate(savedInstanceState);

        // Both statics point at this activity while the theme and views are set up. Further down,
        // context is moved to the application context.
        thisActivity = this;
        context = this;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The theme is written as LIGHT and read straight back, so the light branch is the one
        // taken. That branch picks the style and the tint colours for the toolbar arrow and the
        // menu icons.
        sharedPreferences.edit().putString("theme", "LIGHT").apply();

        if (sharedPreferences.getString("theme", "LIGHT").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            colorImgTintDisabled = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            formImageColor = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
        } else {
            setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            colorImgTintDisabled = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            formImageColor = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
        }

        // setTheme has to run before setContentView, otherwise the inflated views would not take
        // the chosen style.
        setContentView(R.layout.layout_login);

        // Logs every stored preference key with the class name of its value, so the stored types
        // can be checked in the log without showing the values.
        Map<String, ?> sharedPrefs = sharedPreferences.getAll();
        Log.w("SHAREDPREF", "Listing values:::");
        for (String prefKey : sharedPrefs.keySet()) {
            Log.d("PREFS", prefKey + "<" + sharedPrefs.get(prefKey).getClass().getSimpleName() + ">");
        }

        TextView toolbarTitle = findViewById(R.id.toolbar_title);

        // Enable automatic FCM initialisation
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        Toolbar toolbar = findViewById(R.id.login_toolbar);
        setSupportActionBar(toolbar);           // Setting toolbar as the ActionBar with setSupportActionBar() call
        // The back arrow is tinted with the theme's icon colour before it is installed as the home
        // indicator. The toolbar title gets the matching text colour.
        final Drawable upArrow1 = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        DrawableCompat.wrap(upArrow1);
        DrawableCompat.setTint(upArrow1, colorImgTint);
        getSupportActionBar().setHomeAsUpIndicator(upArrow1);
        toolbarTitle.setTextColor(colorTextTint);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        mImageView = findViewById(R.id.bg_imageView);

        // PIN fields and watchers
        pin0 = findViewById(R.id.login_pin_0_0_0);
        pin1 = findViewById(R.id.login_pin_0_0_1);
        pin2 = findViewById(R.id.login_pin_0_0_2);
        pin3 = findViewById(R.id.login_pin_0_0_3);
        pin4 = findViewById(R.id.login_pin_0_0_4);

        // Each watcher's constructor switches its field to numeric password input with single-line
        // display. A typed digit therefore stays readable until TransformText masks it.
        p0Watcher = new MyTextWatcher(pin0);
        p1Watcher = new MyTextWatcher(pin1);
        p2Watcher = new MyTextWatcher(pin2);
        p3Watcher = new MyTextWatcher(pin3);
        p4Watcher = new MyTextWatcher(pin4);

        pinError = findViewById(R.id.loginPINErrorMsg);
        forgotPIN = findViewById(R.id.forgotPIN);
        forgetUser = findViewById(R.id.forgetMe);

        loadingMask = findViewById(R.id.loadingPanelLogin);
        fingerPrint = findViewById(R.id.fingerprint);
        loadingMask.setVisibility(View.GONE);
        // While visible, the loading mask consumes every touch, so the list and the fields cannot
        // be used during a request. It starts hidden.
        loadingMask.setOnTouchListener((v, event) -> true);

        pin0.addTextChangedListener(p0Watcher);
        pin1.addTextChangedListener(p1Watcher);
        pin2.addTextChangedListener(p2Watcher);
        pin3.addTextChangedListener(p3Watcher);
        pin4.addTextChangedListener(p4Watcher);

        // A separate listener per field handles the delete key. It clears the current field with
        // its watcher detached and steps focus back by one field.
        pin0.setOnKeyListener(new MyOnKeyListener());
        pin1.setOnKeyListener(new MyOnKeyListener());
        pin2.setOnKeyListener(new MyOnKeyListener());
        pin3.setOnKeyListener(new MyOnKeyListener());
        pin4.setOnKeyListener(new MyOnKeyListener());

        String version;
        appVersion = findViewById(R.id.appVersion);
        packageManager = this.getPackageManager();
        try {
            // The version name from the package manager is shown here. onResume later replaces it
            // with a fixed string.
            PackageInfo pInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            appVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        cancellationSignal = null;

        Log.w(TAG, "Android version: " + Build.VERSION.SDK_INT);
        // A share (ACTION_SEND) into the app keeps the EXTRA_STREAM URI and sets uploadShareDoc.
        // After a successful login both go to AccountsActivity, unless the launch was for the
        // registerzero action. Any exception while reading the extras is printed and ignored.
        if (getIntent() != null) {
            try {
                if (getIntent() != null && getIntent().getAction() != null) {
                    if (getIntent().getAction().toLowerCase().equalsIgnoreCase(Intent.ACTION_SEND)) {
                        Log.e("LOGIN_INTENT", getIntent().getAction());
                        Log.e("LOGIN_INTENT", getIntent().getExtras().toString());
                        Log.w(TAG, getIntent().getAction());
                        Log.w(TAG, getIntent().getType());
                        imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                        if (imageUri != null) {
                            Log.w(TAG, imageUri.toString());
                        }
                        uploadShareDoc = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // From here on the static context is the application context, so the later Snackbar
        // colours, resource lookups and UserDataSource instances that use context get the
        // application rather than this activity.
        context = getApplicationContext();
        new LocationHelper(context);

        // The forgot-PIN link is underlined through its paint flags. The change-URL and forget-me
        // links instead get an UnderlineSpan over their whole text, which is written back with
        // setText below.
        forgotPIN.setPaintFlags(forgotPIN.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        String tc_forgotPIN = forgotPIN.getText().toString();
        SpannableString content_tc_forgotPIN;
        content_tc_forgotPIN = new SpannableString(tc_forgotPIN);

        String text_of_textView = ((TextView)findViewById(R.id.changeURL)).getText().toString();
        SpannableString spannable_text = new SpannableString(text_of_textView);
        spannable_text.setSpan(new UnderlineSpan(),
                0, spannable_text.length(), 0);

        String text_of_textView2 = forgetUser.getText().toString();
        SpannableString spannable_text2 = new SpannableString(text_of_textView2);
        spannable_text2.setSpan(new UnderlineSpan(), 0,
                spannable_text2.length(), 0);

        forgetUser.setText(spannable_text2);
        ((TextView) findViewById(R.id.changeURL)).setText(spannable_text);
        forgetUser.setOnClickListener(clickForgetAlles);
        TextView changeURL = (TextView) findViewById(R.id.changeURL);
        // Opens the service-URL screen with the action fromLogin. SINGLE_TOP reuses that screen if
        // it is already on top of the stack.
        changeURL.setOnClickListener(v -> {
            Intent myIntent = new Intent(LoginActivity.this, ServiceURLActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            myIntent.setAction("fromLogin");
            startActivity(myIntent);
        });

        //change PIN
        forgotPIN.setOnClickListener(v -> {
            // With no row selected (currentSelection still -1) the snackbar gives the warning in
            // the warning colour; with a row selected it shows a black placeholder message
            // instead. Either way the link turns to the warning colour, and handler resets it
            // three seconds later through resetControl.
            String changePINMsg = "Select a user first before changing PIN!";
            int changePINColor = R.color.appWarnings;
            if (currentSelection != -1) {
                changePINMsg = "Do ChangePIN screen HERE!";
                changePINColor = R.color.colorBlack;
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            Snackbar mySnackbar = Snackbar.make(getWindow().getDecorView().getRootView(), changePINMsg, Snackbar.LENGTH_LONG);
            ((Snackbar.SnackbarLayout) mySnackbar.getView()).setBackgroundColor(ContextCompat.getColor(thisActivity, changePINColor));
            TextView tv = mySnackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            mySnackbar.show();

            ((TextView) v).setTextColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));
            new Thread(() -> {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("message", "resetControl");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }).start();
        });

        // userId arrives as a string extra and is parsed as a long, so a non-numeric value throws
        // here before the screen finishes building.
        if (getIntent().hasExtra("userId")) {
            Log.w(TAG, "UserID: " + Long.parseLong(getIntent().getStringExtra("userId")));
        }
        UniqueInstallID uniqueInstallID = new UniqueInstallID();
        // serial has to be set before any UserDataSource in this method is opened, because the
        // database is opened with it.
        serial = uniqueInstallID.id(LoginActivity.this);

        if (getIntent().getAction() != null) {
            // The registerzero action carries a userId and an accountId. When that user exists
            // locally, a non-cancelable dialog lists the account id and the user's full name.
            // Activate only dismisses it, leaving the user to log in; Cancel also finishes the
            // activity. After login, onPostExecute forwards accountId and the action to
            // AccountsActivity.
            if (getIntent().getAction().equalsIgnoreCase("za.co.talderex.registerzero")) {
                UserDataSource od1 = new UserDataSource(LoginActivity.this, serial);
                TypeOfUser thisUser = od1.get(Long.parseLong(getIntent().getStringExtra("userId")));
                od1.close();
                if (thisUser != null) {

                    int edittextTextColor = ContextCompat.getColor(thisActivity, R.color.colorEditTextTextLight);
                    int edittextLabelColor = ContextCompat.getColor(thisActivity, R.color.color_edittext_label_light);
                    Typeface mTypeFaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
                    Typeface mTypeFaceBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

                    LinearLayout rootLayoutModify = new LinearLayout(thisActivity);
                    rootLayoutModify.setOrientation(LinearLayout.VERTICAL);
                    rootLayoutModify.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                    LinearLayout firstRow1 = new LinearLayout(thisActivity),
                            firstRow2,
                            firstRow3,
                            firstRow4;
                    LinearLayout.LayoutParams layoutParams1, layoutParams2, layoutParams3, layoutParams4, layoutParams5;
                    // Rows are horizontal LinearLayouts. A child with width 0 and a weight takes
                    // that share of the row: weights 35 and 65 give the label 35% and the value
                    // 65% of the width.
                    float weight1 = 35, weight2 = 65;

                    // Each row is 65 pixels tall, with a 100-pixel left margin and 20 pixels
                    // above. The last row gets no top margin.
                    layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 65);
                    firstRow1.setOrientation(LinearLayout.HORIZONTAL);
                    layoutParams1.setMargins(100, 20, 10, 0);

                    firstRow1.setLayoutParams(layoutParams1);
                    firstRow1.setPadding(0, 0, 0, 0);
                    firstRow1.setId(View.generateViewId());

                    layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView modifyExpenseName = new TextView(thisActivity);
                    int ID = View.generateViewId();
                    modifyExpenseName.setLayoutParams(layoutParams2);
                    modifyExpenseName.setId(ID);
                    modifyExpenseName.setTypeface(mTypeFaceBold);
                    modifyExpenseName.setTextColor(edittextLabelColor);
                    modifyExpenseName.setText("Xero accounting link needs to be re-established. Login to active.");
                    modifyExpenseName.setPadding(0, 0, 0, 0);
                    modifyExpenseName.setTextSize(14);

                    firstRow1.addView(modifyExpenseName);
                    rootLayoutModify.addView(firstRow1);

                    firstRow2 = new LinearLayout(thisActivity);
                    layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 65);
                    firstRow2.setOrientation(LinearLayout.HORIZONTAL);
                    layoutParams1.setMargins(100, 20, 10, 0);

                    firstRow2.setLayoutParams(layoutParams1);
                    firstRow2.setPadding(0, 0, 0, 0);
                    firstRow2.setId(View.generateViewId());

                    layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams2.weight = 35;
                    TextView modifyExpenseNameRegistered = new TextView(thisActivity);
                    int ID2 = View.generateViewId();
                    modifyExpenseNameRegistered.setLayoutParams(layoutParams2);
                    modifyExpenseNameRegistered.setId(ID2);
                    modifyExpenseNameRegistered.setTypeface(mTypeFaceBold);
                    modifyExpenseNameRegistered.setTextColor(edittextLabelColor);
                    modifyExpenseNameRegistered.setText("For account");
                    modifyExpenseNameRegistered.setPadding(0, 0, 0, 0);
                    modifyExpenseNameRegistered.setTextSize(14);
                    firstRow2.addView(modifyExpenseNameRegistered);

                    modifyExpenseName = new TextView(thisActivity);
                    ID = View.generateViewId();
                    layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams2.weight = 65;

                    modifyExpenseName.setLayoutParams(layoutParams2);
                    modifyExpenseName.setId(ID);
                    modifyExpenseName.setTypeface(mTypeFaceRegular);
                    modifyExpenseName.setTextColor(edittextTextColor);
                    modifyExpenseName.setText(getIntent().getStringExtra("accountId"));
                    modifyExpenseName.setPadding(0, 0, 0, 0);
                    modifyExpenseName.setTextSize(14);

                    firstRow2.addView(modifyExpenseName);
                    rootLayoutModify.addView(firstRow2);

                    firstRow3 = new LinearLayout(thisActivity);
                    layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 65);
                    firstRow3.setOrientation(LinearLayout.HORIZONTAL);
                    layoutParams1.setMargins(100, 20, 10, 0);

                    firstRow3.setLayoutParams(layoutParams1);
                    firstRow3.setPadding(0, 0, 0, 0);
                    firstRow3.setId(View.generateViewId());

                    layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams2.weight = weight1;
                    modifyExpenseNameRegistered = new TextView(thisActivity);
                    ID2 = View.generateViewId();
                    modifyExpenseNameRegistered.setLayoutParams(layoutParams2);
                    modifyExpenseNameRegistered.setId(ID2);
                    modifyExpenseNameRegistered.setTypeface(mTypeFaceBold);
                    modifyExpenseNameRegistered.setTextColor(edittextLabelColor);
                    modifyExpenseNameRegistered.setText("For user");
                    modifyExpenseNameRegistered.setPadding(0, 0, 0, 0);
                    modifyExpenseNameRegistered.setTextSize(14);
                    firstRow3.addView(modifyExpenseNameRegistered);

                    uniqueInstallID = new UniqueInstallID();
                    serial = uniqueInstallID.id(LoginActivity.this);
                    layoutParams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams3.weight = weight2;

                    modifyExpenseName = new TextView(thisActivity);
                    modifyExpenseName.setPadding(0, 0, 0, 0);
                    int ID3 = View.generateViewId();

                    modifyExpenseName.setLayoutParams(layoutParams3);
                    modifyExpenseName.setId(ID3);
                    modifyExpenseName.setTypeface(mTypeFaceRegular);
                    modifyExpenseName.setTextColor(edittextTextColor);

                    // Full name as first name, a space and surname, read from the locally stored
                    // user.
                    modifyExpenseName.setText(new StringBuilder().append(thisUser.getUserName()).append(" ").append(thisUser.getSurName()));
                    modifyExpenseName.setTextSize(14);
                    firstRow3.addView(modifyExpenseName);
                    rootLayoutModify.addView(firstRow3);

                    firstRow4 = new LinearLayout(thisActivity);

                    layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 65);
                    firstRow4.setOrientation(LinearLayout.HORIZONTAL);

                    layoutParams4.setMargins(100, 0, 10, 0);

                    firstRow4.setLayoutParams(layoutParams4);
                    firstRow4.setId(View.generateViewId());

                    layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    TextView modifyExpenseDesc = new TextView(thisActivity);
                    modifyExpenseDesc.setPadding(0, 0, 0, 0);
                    ID3 = View.generateViewId();
                    modifyExpenseDesc.setLayoutParams(layoutParams5);
                    modifyExpenseDesc.setId(ID3);
                    modifyExpenseDesc.setTypeface(mTypeFaceBold);
                    modifyExpenseDesc.setTextColor(edittextLabelColor);
                    modifyExpenseDesc.setText("Activate?");
                    modifyExpenseDesc.setTextSize(14);
                    firstRow4.addView(modifyExpenseDesc);
                    rootLayoutModify.addView(firstRow4);

                    Drawable icon = ContextCompat.getDrawable(thisActivity, R.drawable.ic_bank_flower);
                    Drawable d = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(d, ContextCompat.getColor(thisActivity, R.color.colorEditTextTextLight));
                    // setCancelable(false) means Back and outside taps cannot close the dialog, so
                    // one of the two buttons must be pressed.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ZeroAuthoriseDialogStyleNew);
                    builder.setCancelable(false);
                    builder.setView(rootLayoutModify);
                    builder.setTitle("Xero Bankfeed")
                            .setIcon(d)
                            .setPositiveButton("Activate", (dialog, which) -> dialog.dismiss())
                            .setNegativeButton("Cancel", (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }

        // A serialized list under key xyr4586 takes priority over the database. It is parsed with
        // GsonHelper.customGson as an ArrayList of TypeOfUser.
        if (sharedPreferences.contains("xyr4586")) {
            Type listType1 = new TypeToken<ArrayList<TypeOfUser>>() {
            }.getType();
            users = GsonHelper.customGson.fromJson(sharedPreferences.getString("xyr4586", ""), listType1);
        } else {
            UserDataSource ods = new UserDataSource(LoginActivity.this, serial);
            users = ods.getAll();
            ods.close();
        }

        // Single choice mode lets getCheckedItemPosition in MyTextWatcher report the tapped row
        // when the fifth digit is typed.
        userList = findViewById(R.id.userList);
        userList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        userAdapter = new LoginUserAdapter(this, users);
        userList.setAdapter(userAdapter);

        TextView userListHeader = findViewById(R.id.loginUserHeader);
        // With exactly one user, that user becomes the login target at once and the header is
        // hidden, so typing the fifth digit logs in without a tap. With several users the header
        // is shown so a row can be picked. With none, the header keeps its layout visibility.
        if (userAdapter.getCount() == 1) {
            user = userAdapter.getItem(0);
            userList.setSelection(0);
            userListHeader.setVisibility(View.GONE);
            pin0.requestFocus();
        } else if (userAdapter.getCount() > 1) {
            userListHeader.setVisibility(View.VISIBLE);
        }

        // Enqueues a one-shot UpdateLoginTaskCountWorker. When its state is finished (succeeded,
        // failed or cancelled), the adapter is rebuilt from the static users list and sorted by
        // user id. The observer is bound to this activity's lifecycle.
        Data updateTaskCountRequest = new Data.Builder()
                .putString("action", "UPDATE_TASKCOUNT")
                .build();

        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(UpdateLoginTaskCountWorker.class)
                .setInputData(updateTaskCountRequest)
                .build();
        WorkManager mWorkManager = WorkManager.getInstance(thisActivity);
        mWorkManager.enqueue(work);
        mWorkManager.getWorkInfoByIdLiveData(work.getId())
                .observe(thisActivity, workInfo -> {
                    if (workInfo != null && workInfo.getState().isFinished()) {
                        Log.w(TAG, "Info received from WORKER");
                        userAdapter = new LoginUserAdapter(this, LoginActivity.users);
                        userList.setAdapter(userAdapter);
                        userAdapter.sort(Comparator.comparing(TypeOfUser::getUserID));
                        userAdapter.notifyDataSetChanged();
                    }
                });

        // A tap makes the row the login target. If fields 1 to 4 hold text, it logs in with the
        // typed PIN and clears signData first, so that the PIN is stored again. Otherwise, on a
        // one-user device with biometric support and use_biometrics not switched off (default true
        // on this path), it opens the biometric prompt.
        userList.setOnItemClickListener((parent, view, position, id) -> {
            userAdapter.getItem(position).getUserName();
            user = userAdapter.getItem(position);

            // getSignData().length is read directly, so every listed user must carry a non-null
            // signData array.
            Log.w(TAG, "User data: " + user.getSignData().length);
            currentSelection = position;
            // The first field is not checked here. With it empty, doLogin gets a four-character
            // PIN and falls into the invalid-PIN branch.
            if (pin1.getText().length() > 0 && pin2.getText().length() > 0 && pin3.getText().length() > 0 && pin4.getText().length() > 0) {
                user.setSignData(new byte[0]);
                doLogin();
            } else {
                if (BiometricUtils.isBiometricAuthSupported(thisActivity) && users.size() == 1 && sharedPreferences.getBoolean("use_biometrics", true)) {
                    Log.w(TAG, "Setting up fingerprint auth on 1063");
                    // MainThreadExecutor delivers the callbacks on the UI thread. On a match, the
                    // stored PIN is decrypted into pin and doLogin runs. Errors and failed matches
                    // only call the superclass, which leaves the prompt to the library.
                    biometricPrompt = new BiometricPrompt(thisActivity,
                            new LoginActivity.MainThreadExecutor(), new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            pin = decodeSecurePIN();
                            doLogin();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                        }
                    });

                    // The negative button text is required by the prompt builder when device
                    // credentials are not allowed, so all four strings come from resources.
                    promptInfo = new BiometricPrompt.PromptInfo.Builder()
                            .setTitle(getString(R.string.biometric_title))
                            .setSubtitle(getString(R.string.biometric_subtitle))
                            .setDescription(getString(R.string.biometric_description))
                            .setNegativeButtonText(getString(R.string.biometric_negative_button_text))
                            .build();

                    Log.w(TAG, "Initialising Biometric prompt");
                    biometricPrompt.authenticate(promptInfo);
                } else if (BiometricUtils.isWeakHardwareSupported(thisActivity) && users.size() == 1) {
                    Log.w(TAG, "Need to build dialogPrompt for fingerprint auth earlier than P");
                }
            }
        });

        // A long press starts a drag of the row with a half-size shadow. The ClipData carries
        // empty intents, and the row view itself is passed as the local state.
        userList.setOnItemLongClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            ClipData data = ClipData.newIntent("", new Intent());
            data.addItem(new ClipData.Item(intent));
            View.DragShadowBuilder shadowBuilder = new HalfsizeDragShadowBuilder(view);
            view.startDrag(data, shadowBuilder, view, 0);

            return true;
        });

        Log.w(TAG, "isBiometricAuthSupported? " + BiometricUtils.isBiometricAuthSupported(thisActivity));
        Log.w(TAG, "User size? " + users.size());
        Log.w(TAG, "Enabled in settings: " + sharedPreferences.getBoolean("use_biometrics", false));
        // The automatic biometric login at start-up needs supported hardware, exactly one user,
        // and use_biometrics explicitly on. Its default here is false, unlike the default on the
        // list-tap path.
        if (BiometricUtils.isBiometricAuthSupported(thisActivity) && users.size() == 1 && sharedPreferences.getBoolean("use_biometrics", false)) {
            user = users.get(0);
            if (user.getSignData() != null && user.getSignData().length > 0) {
                // biologins counts biometric logins since the last forced PIN login. Each launch
                // draws a limit from 7 to 19, because nextInt's upper bound is exclusive. While
                // the count is below the limit, the prompt opens and the count goes up by one. For
                // example, count 8 with limit 12 prompts and stores 9; count 12 with limit 10
                // resets to 0 and asks for the PIN. Counts 0 to 6 always prompt, 19 or more never
                // do.
                int biologins = sharedPreferences.getInt("biologins", 0);
                if (biologins < ThreadLocalRandom.current().nextInt(7, 20)) {
                    fingerPrint.setVisibility(View.VISIBLE);
                    fingerPrint.setOnClickListener(v -> {
                        biometricPrompt = new BiometricPrompt(thisActivity,
                                new LoginActivity.MainThreadExecutor(), new BiometricPrompt.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString) {
                                super.onAuthenticationError(errorCode, errString);
                            }

                            @Override
                            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                pin = decodeSecurePIN();
                                doLogin();
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                            }
                        });

                        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                                .setTitle(getString(R.string.biometric_title))
                                .setSubtitle(getString(R.string.biometric_subtitle))
                                .setDescription(getString(R.string.biometric_description))
                                .setNegativeButtonText(getString(R.string.biometric_negative_button_text))
                                .build();

                        Log.w(TAG, "Initialising Biometric prompt");
                        biometricPrompt.authenticate(promptInfo);
                    });
                    // callOnClick opens the prompt at once instead of waiting for a tap on the
                    // fingerprint icon. The icon remains available for a retry.
                    fingerPrint.callOnClick();

                    sharedPreferences.edit().putInt("biologins", biologins + 1).apply();
                } else {
                    // Forced PIN login: the counter goes back to 0 and signData is emptied in
                    // memory. The next typed-PIN login then reaches LoginAsync with empty signData
                    // and stores the PIN again.
                    sharedPreferences.edit().putInt("biologins", 0).apply();
                    user.setSignData(new byte[0]);
                    fingerPrint.setVisibility(View.GONE);
                    String text = context.getResources().getString(R.string.biometric_login_with_pin);
                    Snackbar snackbar = Snackbar.make(fingerPrint, text, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                    // The snackbar's parent layout params are cast to FrameLayout params so that
                    // it can be centred with a 30-pixel top margin instead of sitting at the
                    // bottom.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                    params.gravity = Gravity.CENTER;
                    params.setMargins(10, 30, 10, 0);
                    snackbar.getView().setLayoutParams(params);
                    snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    Typeface mTypeFaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTypeface(mTypeFaceRegular);
                    snackbar.show();
                }
            } else {
                // No stored PIN yet: the icon is hidden and the user is asked for the PIN. That
                // login stores the PIN when the hardware allows it.
                fingerPrint.setVisibility(View.GONE);
                String text = context.getResources().getString(R.string.biometric_login_with_pin);
                Snackbar snackbar = Snackbar.make(fingerPrint, text, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                params.gravity = Gravity.CENTER;
                params.setMargins(10, 30, 10, 0);
                snackbar.getView().setLayoutParams(params);
                snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                Typeface mTypeFaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setTypeface(mTypeFaceRegular);
                snackbar.show();
            }
        } else {
            // Biometrics present but not enabled in settings: on a one-user device the icon still
            // shows, as a hint. Tapping it opens a dialog that explains how to turn biometrics on.
            // Any answer from whichBiometricAuthSupported other than Can't happen counts as
            // available.
            if (!BiometricUtils.whichBiometricAuthSupported(thisActivity).equals("Can't happen") && users.size() == 1) {
                fingerPrint.setVisibility(View.VISIBLE);
                final Drawable upArrow = ContextCompat.getDrawable(thisActivity, R.drawable.ic_bank_flower);
                DrawableCompat.wrap(upArrow).setTint(colorImgTint);
                fingerPrint.setOnClickListener(v -> {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                    alertDialog.setCancelable(false).setIcon(upArrow)
                            .setMessage("This device supports biometric login. To activate, please enable by accessing My App settings.\n" +
                                    "(Click on the person icon after you have logged in with your PIN to access the menu)")
                            .setTitle("Biometrics login")
                            .setNeutralButton("OK", (dialog, which) -> dialog.dismiss());
                    final AlertDialog alert = alertDialog.create();
                    alert.show();
                });
            } else {
                fingerPrint.setVisibility(View.GONE);
            }
        }

        // Moves focus to the field after one that already holds a digit. The third field's check
        // points at the fourth, the fourth field is not checked, and a filled last field gets
        // focus with the cursor after its digit.
        if (pin0.length() == 1) {
            pin1.requestFocus();
        }
        if (pin1.length() == 1) {
            pin2.requestFocus();
        }
        if (pin2.length() == 1) {
            pin3.requestFocus();
        }
        if (pin4.length() == 1) {
            pin4.requestFocus();
            pin4.setSelection(1);
        }
        
        // Fetches the messaging token asynchronously and stores it under FIREBASEID. On failure
        // the error is logged and nothing is written.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w("FBC_TOKEN", "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    sharedPreferences.edit().putString("FIREBASEID", token).apply();
                    Log.i("FBC_TOKEN", "Firebase token: " + token);
                });

        // The mask is hidden again at the end so the screen is usable whichever branches ran
        // above.
        loadingMask.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void doLogin() {
        // Joins the five fields in order: 1, 2, 3, 4, 5 gives 12345. After a biometric match the
        // fields are empty, so the decrypted pin is used instead, but only when it has exactly
        // five characters.
        String loginPIN = pin0.getText().toString() + pin1.getText().toString() + pin2.getText().toString() + pin3.getText().toString() + pin4.getText().toString();
        if (loginPIN.length() == 0 && pin.length() == 5) {
            loginPIN = pin;
        }
        // Exactly five characters are required. Anything else, including an empty pin returned by
        // a failed decrypt, goes to the invalid-PIN branch, which clears all five fields and
        // refocuses the first.
        if (loginPIN.length() == 5) {
            // Shows the mask, which swallows touches until onPostExecute hides it or the activity
            // finishes. The red error state is cleared at the same time.
            RelativeLayout loadingMask = findViewById(R.id.loadingPanelLogin);
            loadingMask.setVisibility(View.VISIBLE);
            loadingMask.setOnTouchListener((v, event) -> true);
            togglePinError(false, "", "");

            String url = "";
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Picks the login service base from the MAIN_URL preference by substring, and the
            // first match wins. dev02. selects the base URL, api-qa. the QA URL, api. production
            // and int01. integration. If nothing matches, url is only the path, new URL rejects
            // it, and LoginAsync answers with an IO_ERROR response.
            if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("dev02.")) {
                url = context.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.")) {
                url = context.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.")) {
                url = context.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.")) {
                url = context.getResources().getString(R.string.service_phoenix_intURL);
            }
            url += context.getResources().getString(R.string.url_getPLoginToken);

            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(pin4.getWindowToken(), 0);
            // LoginAsync gets the URL as argument 0 and the PIN as argument 1. It reads the field
            // user, so user must be set before this call.
            LoginAsync task = new LoginAsync(thisActivity);
            task.execute(url, loginPIN);
        } else {
            // busy is cleared so that the next completed PIN can start another attempt.
            busy = false;
            togglePinError(true, "Invalid PIN", "Please supply a valid PIN");

            pin0.setText("");
            pin1.setText("");
            pin2.setText("");
            pin3.setText("");
            pin4.setText("");

            pin0.requestFocus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("MenuItem", "" + item.getItemId());

        // Both home ids finish the screen. The pair and validate items open their screens as new
        // documents. The method returns false for every item, whether handled or not.
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d("MENU", "android.R.id.home");
                finish();
                break;
            case R.id.home:
                Log.d("MENU", "R.id.HOME");
                finish();
                break;
            case R.id.mnu_login_pair:
                Log.d("MENU", "Pair another user");
                Intent pair = new Intent(thisActivity, PairRegisterActivity.class);
                pair.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(pair);
                break;
            case R.id.mnu_login_validate:
                Log.d("MENU", "Validate proof of payment");
                Intent validate = new Intent(thisActivity, ProofOfPaymentActivity.class);
                validate.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(validate);
                break;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.w(TAG, "New intent received!");

        if (intent.getAction() != null) {
            if (intent.getAction().equalsIgnoreCase("za.co.talderex.registerzero")) {
                // Copies the registerzero action and accountId into the activity's current intent,
                // so that onPostExecute forwards them after login. The userId is read from the new
                // intent and is not copied across.
                getIntent().setAction(intent.getAction());
                getIntent().putExtra("accountId", intent.getStringExtra("accountId"));
                getIntent().putExtra("action", intent.getAction());

                UniqueInstallID uniqueInstallID = new UniqueInstallID();
                serial = uniqueInstallID.id(LoginActivity.this);
                UserDataSource od1 = new UserDataSource(LoginActivity.this, serial);
                TypeOfUser thisUser = od1.get(Long.parseLong(intent.getStringExtra("userId")));
                od1.close();

                if (thisUser != null) {

                    int edittextTextColor = ContextCompat.getColor(thisActivity, R.color.colorEditTextTextLight);
                    int edittextLabelColor = ContextCompat.getColor(thisActivity, R.color.color_edittext_label_light);
                    Typeface mTypeFaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
                    Typeface mTypeFaceBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

                    LinearLayout rootLayoutModify = new LinearLayout(thisActivity);
                    rootLayoutModify.setOrientation(LinearLayout.VERTICAL);
                    rootLayoutModify.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                    LinearLayout firstRow1 = new LinearLayout(thisActivity),
                            firstRow2,
                            firstRow3,
                            firstRow4;
                    LinearLayout.LayoutParams layoutParams1, layoutParams2, layoutParams3, layoutParams4, layoutParams5;
                    // Same activation dialog as in onCreate, but with label and value weights of
                    // 45 and 55, and a slightly different first line.
                    float weight1 = 45, weight2 = 55;

                    layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 65);
                    firstRow1.setOrientation(LinearLayout.HORIZONTAL);
                    layoutParams1.setMargins(100, 20, 10, 0);

                    firstRow1.setLayoutParams(layoutParams1);
                    firstRow1.setPadding(0, 0, 0, 0);
                    firstRow1.setId(View.generateViewId());

                    layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView modifyExpenseName = new TextView(thisActivity);
                    int ID = View.generateViewId();
                    modifyExpenseName.setLayoutParams(layoutParams2);
                    modifyExpenseName.setId(ID);
                    modifyExpenseName.setTypeface(mTypeFaceBold);
                    modifyExpenseName.setTextColor(edittextLabelColor);
                    modifyExpenseName.setText("Xero accounting link needs to be re-established. Please login to active");
                    modifyExpenseName.setPadding(0, 0, 0, 0);
                    modifyExpenseName.setTextSize(14);

                    firstRow1.addView(modifyExpenseName);
                    rootLayoutModify.addView(firstRow1);

                    firstRow2 = new LinearLayout(thisActivity);
                    layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 65);
                    firstRow2.setOrientation(LinearLayout.HORIZONTAL);
                    layoutParams1.setMargins(100, 20, 10, 0);

                    firstRow2.setLayoutParams(layoutParams1);
                    firstRow2.setPadding(0, 0, 0, 0);
                    firstRow2.setId(View.generateViewId());

                    layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams2.weight = 45;
                    TextView modifyExpenseNameRegistered = new TextView(thisActivity);
                    int ID2 = View.generateViewId();
                    modifyExpenseNameRegistered.setLayoutParams(layoutParams2);
                    modifyExpenseNameRegistered.setId(ID2);
                    modifyExpenseNameRegistered.setTypeface(mTypeFaceBold);
                    modifyExpenseNameRegistered.setTextColor(edittextLabelColor);
                    modifyExpenseNameRegistered.setText("For account");
                    modifyExpenseNameRegistered.setPadding(0, 0, 0, 0);
                    modifyExpenseNameRegistered.setTextSize(14);
                    firstRow2.addView(modifyExpenseNameRegistered);

                    modifyExpenseName = new TextView(thisActivity);
                    ID = View.generateViewId();
                    layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams2.weight = 55;

                    modifyExpenseName.setLayoutParams(layoutParams2);
                    modifyExpenseName.setId(ID);
                    modifyExpenseName.setTypeface(mTypeFaceRegular);
                    modifyExpenseName.setTextColor(edittextTextColor);
                    modifyExpenseName.setText(intent.getStringExtra("accountId"));
                    modifyExpenseName.setPadding(0, 0, 0, 0);
                    modifyExpenseName.setTextSize(14);

                    firstRow2.addView(modifyExpenseName);
                    rootLayoutModify.addView(firstRow2);

                    firstRow3 = new LinearLayout(thisActivity);
                    layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 65);
                    firstRow3.setOrientation(LinearLayout.HORIZONTAL);
                    layoutParams1.setMargins(100, 20, 10, 0);

                    firstRow3.setLayoutParams(layoutParams1);
                    firstRow3.setPadding(0, 0, 0, 0);
                    firstRow3.setId(View.generateViewId());

                    layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams2.weight = weight1;
                    modifyExpenseNameRegistered = new TextView(thisActivity);
                    ID2 = View.generateViewId();
                    modifyExpenseNameRegistered.setLayoutParams(layoutParams2);
                    modifyExpenseNameRegistered.setId(ID2);
                    modifyExpenseNameRegistered.setTypeface(mTypeFaceBold);
                    modifyExpenseNameRegistered.setTextColor(edittextLabelColor);
                    modifyExpenseNameRegistered.setText("For user");
                    modifyExpenseNameRegistered.setPadding(0, 0, 0, 0);
                    modifyExpenseNameRegistered.setTextSize(14);
                    firstRow3.addView(modifyExpenseNameRegistered);

                    uniqueInstallID = new UniqueInstallID();
                    serial = uniqueInstallID.id(LoginActivity.this);
                    layoutParams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams3.weight = weight2;

                    modifyExpenseName = new TextView(thisActivity);
                    modifyExpenseName.setPadding(0, 0, 0, 0);
                    int ID3 = View.generateViewId();

                    modifyExpenseName.setLayoutParams(layoutParams3);
                    modifyExpenseName.setId(ID3);
                    modifyExpenseName.setTypeface(mTypeFaceRegular);
                    modifyExpenseName.setTextColor(edittextTextColor);

                    modifyExpenseName.setText(new StringBuilder().append(thisUser.getUserName()).append(" ").append(thisUser.getSurName()));
                    modifyExpenseName.setTextSize(14);
                    firstRow3.addView(modifyExpenseName);
                    rootLayoutModify.addView(firstRow3);

                    firstRow4 = new LinearLayout(thisActivity);

                    layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 65);
                    firstRow4.setOrientation(LinearLayout.HORIZONTAL);

                    layoutParams4.setMargins(100, 0, 10, 0);

                    firstRow4.setLayoutParams(layoutParams4);
                    firstRow4.setId(View.generateViewId());

                    layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    TextView modifyExpenseDesc = new TextView(thisActivity);
                    modifyExpenseDesc.setPadding(0, 0, 0, 0);
                    ID3 = View.generateViewId();
                    modifyExpenseDesc.setLayoutParams(layoutParams5);
                    modifyExpenseDesc.setId(ID3);
                    modifyExpenseDesc.setTypeface(mTypeFaceBold);
                    modifyExpenseDesc.setTextColor(edittextLabelColor);
                    modifyExpenseDesc.setText("Activate?");
                    modifyExpenseDesc.setTextSize(14);
                    firstRow4.addView(modifyExpenseDesc);
                    rootLayoutModify.addView(firstRow4);

                    Drawable icon = ContextCompat.getDrawable(thisActivity, R.drawable.ic_bank_flower);
                    Drawable d = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(d, ContextCompat.getColor(thisActivity, R.color.colorEditTextTextLight));
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ZeroAuthoriseDialogStyleNew);
                    builder.setCancelable(false);
                    builder.setView(rootLayoutModify);
                    builder.setTitle("Xero Bankfeed")
                            .setIcon(d)
                            .setPositiveButton("Activate", (dialog, which) -> dialog.dismiss())
                            .setNegativeButton("Cancel", (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        TextView textView = findViewById(R.id.pageOfLogin);
        getMenuInflater().inflate(R.menu.login_menu, menu);

        // Menu icons take the theme's icon tint that onCreate chose, so they match the back arrow.
        final Drawable menuIcon1 = ContextCompat.getDrawable(context, R.drawable.ic_validate_shield);
        final Drawable menuIcon2 = ContextCompat.getDrawable(context, R.drawable.ic_pair_device);

        // Set Menuicon here
        DrawableCompat.wrap(menuIcon1);
        DrawableCompat.wrap(menuIcon2);
        DrawableCompat.setTint(menuIcon1, colorImgTint);
        DrawableCompat.setTint(menuIcon2, colorImgTint);

        menu.findItem(R.id.mnu_login_validate).setIcon(menuIcon1);
        menu.findItem(R.id.mnu_login_pair).setIcon(menuIcon2);

        DrawableCompat.wrap(menuIcon2);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "Inside onResume...");

        TextView wifiName = findViewById(R.id.wifi_name);
        wifiName.setVisibility(View.GONE);

        TextView appVersion = findViewById(R.id.appVersion);
        String version;
        // A fixed version string replaces the package version that onCreate displayed.
        version = "0.9.9.23";
        appVersion.setText(version);

        SparseArray<String> urls = new SparseArray<>();
        String[] url_names = getResources().getStringArray(R.array.url_names);
        String[] url_endpoints = getResources().getStringArray(R.array.url_endpoints);
        String MAIN_URL = sharedPreferences.getString("MAIN_URL", "");
        String URL_NAME = sharedPreferences.getString("URL_NAME", "");

        // Every resume resets MAIN_URL to the production URL resource. doLogin and UpdateTaskCount
        // therefore pick their base from that value, whatever was chosen before. The environment
        // label and the change-URL and forget-me links are hidden.
        sharedPreferences.edit().putString("MAIN_URL", getResources().getString(R.string.service_prodURL)).apply();
        findViewById(R.id.environment).setVisibility(View.GONE);
        findViewById(R.id.changeURL).setVisibility(View.GONE);
        findViewById(R.id.forgetMe).setVisibility(View.GONE);

        Log.w(TAG, "Exiting onResume()");
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Delete pressed in fields 1 to 4: when the focused field is already empty, it is
        // re-masked as a numeric password and focus moves to the field on its left. A view must
        // have focus, since its id is read directly.
        if (keyCode == KeyEvent.KEYCODE_DEL) {

            Log.w(TAG, "Need to delete current and jump back to previous");

            View v = getCurrentFocus();
            switch (v.getId()) {
                case R.id.login_pin_0_0_1:
                case R.id.login_pin_0_0_2:
                case R.id.login_pin_0_0_3:
                case R.id.login_pin_0_0_4:
                    EditText pin = findViewById(v.getId());
                    Log.i(TAG, "Item " + getResources().getResourceEntryName(v.getId()));
                    if (pin.getText().length() == 0) {
                        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        // focusSearch(FOCUS_LEFT) relies on the layout placing the PIN fields side
                        // by side, so the neighbour found is the previous digit.
                        pin.focusSearch(View.FOCUS_LEFT).requestFocus();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean togglePinError(boolean type, String text, String snackBarMessage) {

        // With type true, the five fields turn red (rounded start, three middles, rounded end),
        // the error label shows text, the screen is dimmed and the keyboard is hidden. With type
        // false, the normal backgrounds come back, the label is hidden and the screen tint is
        // cleared. It returns true in both cases.
        TextView pin0Field = findViewById(R.id.login_pin_0_0_0);
        TextView pin1Field = findViewById(R.id.login_pin_0_0_1);
        TextView pin2Field = findViewById(R.id.login_pin_0_0_2);
        TextView pin3Field = findViewById(R.id.login_pin_0_0_3);
        TextView pin4Field = findViewById(R.id.login_pin_0_0_4);

        if (type) {
            pin0Field.setBackgroundResource(R.drawable.edittxt_rounded_red_start);
            pin1Field.setBackgroundResource(R.drawable.edittxt_rounded_red_middle);
            pin2Field.setBackgroundResource(R.drawable.edittxt_rounded_red_middle);
            pin3Field.setBackgroundResource(R.drawable.edittxt_rounded_red_middle);
            pin4Field.setBackgroundResource(R.drawable.edittxt_rounded_red_end);

            pinError = findViewById(R.id.loginPINErrorMsg);
            // The label gets a half-white background and the warning text colour, so it stands out
            // over the dimmed screen.
            pinError.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorWhiteHalf));
            pinError.setTextColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));
            pinError.setText(text);

            ConstraintLayout loginScreen = findViewById(R.id.login_pin);
            loginScreen.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorWhiteHalf));

            pinError.setVisibility(View.VISIBLE);

            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
            }

            // SOFT_INPUT_STATE_ALWAYS_HIDDEN also keeps the keyboard hidden when the window next
            // gains focus, not only at this moment.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // The snackbar is prepared but not shown
            Snackbar mySnackbar = Snackbar.make(getWindow().getDecorView().getRootView(), snackBarMessage, Snackbar.LENGTH_LONG);
            TextView tv = mySnackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
        } else {
            pin0Field.setBackgroundResource(R.drawable.edittxt_rounded_start);
            pin1Field.setBackgroundResource(R.drawable.edittxt_rounded_middle);
            pin2Field.setBackgroundResource(R.drawable.edittxt_rounded_middle);
            pin3Field.setBackgroundResource(R.drawable.edittxt_rounded_middle);
            pin4Field.setBackgroundResource(R.drawable.edittxt_rounded_end);

            TextView pinErrorMsg = findViewById(R.id.loginPINErrorMsg);
            // In the clearing branch the label first takes snackBarMessage, which every caller
            // here passes as an empty string, and is then hidden.
            pinErrorMsg.setText(snackBarMessage);
            pinErrorMsg.setVisibility(View.GONE);

            ConstraintLayout loginScreen = findViewById(R.id.login_pin);
            loginScreen.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.transparent));
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    // Validates the check digit of an ID number and logs its parts
    private boolean isValidIDNumber(String idNo) {

        Log.w(TAG, "ID Number: " + idNo);
        boolean idIsValid = false;
        try {
            if (!idNo.isEmpty()) {

                // Splitting on (?!^) gives one string per character. Every character except the
                // last feeds the check: those at odd positions (1, 3, ...) are concatenated, those
                // at even positions (0, 2, ...) are summed.
                String[] digits = idNo.trim().split("(?!^)");
                Log.w(TAG, "ID Number length: " + digits.length);
                String odds = "";
                int temp = 0,
                        evens = 0;

                for (int i = 0; i < digits.length - 1; i++) {
                    Log.i(TAG, "ID digit: " + digits[i]);
                    if (i % 2 > 0) {
                        odds += digits[i];
                    } else {
                        evens += Integer.parseInt(digits[i]);
                    }
                }
                // The concatenated odd-position digits are read as one int, doubled, and their
                // digits summed. For 1234567890123 the even-position sum is 1+3+5+7+9+1 = 26, and
                // odds 246802 doubled is 493604, with digit sum 26. The total is 52.
                String temp1 = String.valueOf(Integer.parseInt(odds) * 2);
                String[] doubledDigits = temp1.trim().split("(?!^)");
                for (String digit : doubledDigits) {
                    temp += Integer.parseInt(digit);
                }

                String sum = String.valueOf(temp + evens);
                Log.e("IDCHECK", "evensCheck: " + sum);
                // substring(1) drops the leading digit of the total, so 52 becomes 2, and 10 - 2 =
                // 8. A result of 10 is cut to 0 below. In the example, 8 is compared with the last
                // digit 3, so the number is rejected.
                sum = String.valueOf(10 - Integer.parseInt(sum.substring(1)));
                if (sum.length() == 2) {
                    sum = sum.substring(1);
                }
                Log.e("IDCHECK", "lastDigit: " + sum);
                Log.e("IDCHECK", "compare with: " + digits[digits.length - 1]);
                boolean checkDigitMatches = true;

                checkDigitMatches &= sum.equalsIgnoreCase(digits[digits.length - 1]);

                // These logs read fixed positions: the first six characters, digit 6 against 5,
                // characters 7 to 9 and digit 10 against 0. Input shorter than eleven characters
                // throws here, and the catch then makes the method return false.
                Log.e("IDCHECK", "dobi: " + idNo.substring(0, 6));
                Log.e("IDCHECK", "ZeroGender: " + ((Integer.parseInt(digits[6]) < 5) ? "Female" : "Male"));
                Log.e("IDCHECK", "seqNo: " + idNo.substring(7, 10));
                Log.e("IDCHECK", "saCit: " + ((Integer.parseInt(digits[10]) != 0) ? false : true));
                Log.e("IDCHECK", "Valid: " + checkDigitMatches);

                Log.e(TAG, "dobFormat Length: " + getResources().getString(R.string.date_format).split("[-/]").length);
                Log.e("IDCHECK", "Valid: " + checkDigitMatches);
                return checkDigitMatches;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when idNo is empty or an exception was caught. In both cases the answer is
        // false.
        return idIsValid;
    }

    private void storeSecurePIN(String securePIN) {

        try {
            UniqueInstallID uniqueInstallID = new UniqueInstallID();
            String serial = uniqueInstallID.id(LoginActivity.this);
            // Encrypts the PIN as UTF-8 with RSA and PKCS#1 v1.5 padding under the public key of
            // the fixed bzero alias. The ciphertext is stored as the user's signData and users is
            // reloaded. decodeSecurePIN reverses this with the matching private key. Called from
            // LoginAsync.startInBackground; a crypto exception is printed and nothing is stored.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, CertKeyPairGenerator.getPublicKey("bzero"));
            byte[] encrypted = cipher.doFinal(securePIN.getBytes(StandardCharsets.UTF_8));

            UserDataSource data = new UserDataSource(context, serial);
            user.setSignData(encrypted);
            data.update(user);
            users = data.getAll();
            data.close();

        } catch (NoSuchAlgorithmException | IllegalBlockSizeException | NoSuchPaddingException | BadPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    private String decodeSecurePIN() {
        try {
            // With no stored ciphertext, the method skips to the end and returns an empty string,
            // which doLogin treats as an invalid PIN.
            if (user.getSignData().length > 0) {
                Cipher cipherStored = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipherStored.init(Cipher.DECRYPT_MODE, CertKeyPairGenerator.getPrivateKey("bzero"));
                byte[] decrypted = cipherStored.doFinal(user.getSignData());

                // The decrypted bytes are the stored PIN text, which doLogin expects to be five
                // characters.
                return new String(decrypted);
            }
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            // The stored PIN can no longer be decrypted: drop it and fall back to PIN login
            user.setSignData(new byte[0]);
            // The cleared signData is written back to the database and users is reloaded. The
            // fingerprint icon is hidden and loses its listener, so the next login needs a typed
            // PIN, which LoginAsync then stores again.
            UserDataSource data = new UserDataSource(context, serial);
            user.setSignData(new byte[0]);
            data.update(user);
            users = data.getAll();
            data.close();
            fingerPrint.setVisibility(View.GONE);
            fingerPrint.setOnClickListener(null);
            String text = getResources().getString(R.string.biometric_login_with_pin);
            Snackbar snackbar = Snackbar.make(findViewById(R.id.login_pin_0_0_0), text, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
            params.gravity = Gravity.CENTER;
            params.setMargins(10, 50, 10, 0);
            snackbar.getView().setLayoutParams(params);
            snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
            Typeface mTypeFaceRegular = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTypeface(mTypeFaceRegular);
            snackbar.show();
        }
        return "";
    }

    /**
     * One instance per PIN field. It masks a typed digit after a short delay, clears any error on
     * every change, moves focus to the right after a digit, and starts the login when the fifth
     * field is filled.
     */
    private class MyTextWatcher implements TextWatcher {

        private EditText inputView;

        public MyTextWatcher(View view) {
            inputView = (EditText) view;

            // Numeric password input brings up a digit keypad. The single-line transformation
            // leaves the digit visible until TransformText swaps in the password mask.
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            inputView.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() == 1) {
                // Masks the digit 100 ms after it appears, so it can be read for a moment. A
                // change that leaves no character posts nothing.
                inputView.postDelayed(new TransformText(inputView), 100);
            }
        }

        public void afterTextChanged(Editable s) {
            // Any edit, including the clear done by the delete handling, resets the red error
            // state.
            togglePinError(false, "", "");
            if (inputView.getId() == R.id.login_pin_0_0_4 && s.length() == 1) {
                pin4.setSelection(1);
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pin4.getWindowToken(), 0);
                // Last field with one digit: a one-user list logs in as that user, otherwise the
                // checked row is used; with no checked row nothing starts. busy blocks a second
                // start until the response arrives. signData is emptied so the typed PIN is stored
                // again when the hardware allows.
                if (userAdapter.getCount() == 1 && !busy) {
                    busy = true;
                    user = userAdapter.getItem(0);

                    Log.e(TAG, "Inside doLogin()");
                    user.setSignData(new byte[0]);
                    Log.w(TAG, "Doing login on 1052!");
                    doLogin();
                } else if (userList.getCheckedItemPosition() > -1 && !busy) {
                    busy = true;
                    user = userAdapter.getItem(userList.getCheckedItemPosition());
                    user.setSignData(new byte[0]);
                    Log.w(TAG, "Doing login on 1058!");
                    doLogin();
                }
            } else {
                // The other fields hand focus to their right neighbour once they hold a digit. A
                // deletion leaves focus where it is.
                if (inputView.focusSearch(View.FOCUS_RIGHT) != null && s.length() == 1) {
                    inputView.focusSearch(View.FOCUS_RIGHT).requestFocus();
                }
            }
        }
    }

    private class MyOnKeyListener implements View.OnKeyListener {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts on delete key-down only. Watchers are removed before setText, so clearing a
            // field does not run afterTextChanged and its focus move, and are added back
            // afterwards. The event is consumed, so the activity's onKeyDown does not also see it
            // for these fields.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                // perform action on key press
                if (v instanceof EditText) {
                    switch (v.getId()) {
                        case R.id.login_pin_0_0_0:
                            pin0.removeCallbacks(null);
                            // The first field is cleared in place and shown without a
                            // transformation. Focus stays on it because there is no field to its
                            // left.
                            pin0.removeTextChangedListener(p0Watcher);
                            pin0.setText("");
                            pin0.setTransformationMethod(null);
                            pin0.postInvalidate();
                            pin0.addTextChangedListener(p0Watcher);
                            break;
                        case R.id.login_pin_0_0_1:
                            // For fields 1 to 4 the current field is cleared and focus moves to
                            // the previous field. The previous field keeps its digit but is shown
                            // unmasked.
                            pin0.removeCallbacks(null);
                            pin1.removeCallbacks(null);
                            pin0.removeTextChangedListener(p0Watcher);
                            pin1.removeTextChangedListener(p1Watcher);
                            pin1.setText("");
                            pin0.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            pin1.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            pin1.postInvalidate();
                            pin0.setTransformationMethod(null);
                            pin0.requestFocus();
                            pin0.postInvalidate();
                            pin0.addTextChangedListener(p0Watcher);
                            pin1.addTextChangedListener(p1Watcher);
                            break;
                        case R.id.login_pin_0_0_2:
                            pin0.removeCallbacks(null);
                            pin1.removeCallbacks(null);
                            pin2.removeCallbacks(null);
                            pin1.removeTextChangedListener(p1Watcher);
                            pin2.removeTextChangedListener(p2Watcher);
                            pin2.setText("");
                            pin1.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            pin2.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            pin2.postInvalidate();
                            pin1.setTransformationMethod(null);
                            pin1.requestFocus();
                            pin1.postInvalidate();
                            pin1.addTextChangedListener(p1Watcher);
                            pin2.addTextChangedListener(p2Watcher);
                            break;
                        case R.id.login_pin_0_0_3:
                            pin0.removeCallbacks(null);
                            pin1.removeCallbacks(null);
                            pin2.removeCallbacks(null);
                            pin3.removeCallbacks(null);
                            pin2.removeTextChangedListener(p2Watcher);
                            pin3.removeTextChangedListener(p3Watcher);
                            pin3.setText("");
                            pin2.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            pin3.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            pin3.postInvalidate();
                            pin2.setTransformationMethod(null);
                            pin2.postInvalidate();
                            pin2.requestFocus();
                            pin2.addTextChangedListener(p2Watcher);
                            pin3.addTextChangedListener(p3Watcher);
                            break;
                        case R.id.login_pin_0_0_4:
                            pin0.removeCallbacks(null);
                            pin1.removeCallbacks(null);
                            pin2.removeCallbacks(null);
                            pin3.removeCallbacks(null);
                            pin4.removeCallbacks(null);
                            pin3.removeTextChangedListener(p3Watcher);
                            pin4.removeTextChangedListener(p4Watcher);
                            pin4.setText("");
                            pin3.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            pin4.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            pin4.postInvalidate();
                            pin3.postInvalidate();
                            pin3.requestFocus();
                            pin3.addTextChangedListener(p3Watcher);
                            pin4.addTextChangedListener(p4Watcher);
                            break;
                    }
                }
                // Clears any error display whichever field was edited, then consumes the key.
                togglePinError(false, "", "");
                return true;
            }
            return false;
        }
    }

    /**
     * BackgroundTask whose startInBackground builds and sends the login request and whose
     * onPostExecute acts on the answer. Every outcome of startInBackground, errors included, is
     * the JSON text of a LoginResponse, so onPostExecute only has to parse that one type.
     */
    class LoginAsync extends BackgroundTask {

        private LoginRequest request;
        private String pw;
        Context context;
        /**
         * Plain codes that onPostExecute compares with LoginResponse.getErrorCode, next to the
         * ErrorCode values.
         */
        final private int REQUEST_NOTAUTH = 3,
                REQUEST_BADGWAY = 502,
                REQUEST_NOINTN = 600;

        LoginAsync(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object... arguments) {

            URL url;
            StringBuilder sb = new StringBuilder();
            ByteArrayOutputStream normalData = new ByteArrayOutputStream();
            HttpsURLConnection c;
            try {
                url = new URL(arguments[0].toString());

                request = new LoginRequest();

                request.setUserId(String.valueOf(user.getUserID()));

                // When a cert preference exists and the user has no cKey yet, the preference value
                // becomes the user's cKey and is saved. The PIN is encrypted under that key
                // further down.
                if (sharedPreferences.contains("cert")) {
                    if (user.getcKey() == null || user.getcKey().isEmpty()) {
                        String key = sharedPreferences.getString("cert", "");
                        user.setcKey(key);
                        UserDataSource ods = new UserDataSource(LoginActivity.thisActivity, serial);
                        ods.update(user);
                        ods.close();
                    }
                }

                // Creates a key pair under the alias bzero-<userId> (for user 42, bzero-42) and
                // sends its public key base64-encoded. API 26 and later use java.util.Base64,
                // older versions android.util.Base64 with NO_WRAP, so neither output contains line
                // breaks.
                CertKeyPairGenerator.generateSelfSigned(String.format("bzero-%s", user.getUserID()));

                String base64PublicKey;
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    base64PublicKey = Base64.getEncoder().encodeToString(CertKeyPairGenerator.getPublicKey(String.format("bzero-%s", user.getUserID())).getEncoded());
                } else {
                    base64PublicKey = android.util.Base64.encodeToString(CertKeyPairGenerator.getPublicKey(String.format("bzero-%s", user.getUserID())).getEncoded(), android.util.Base64.NO_WRAP);
                }
                // The request's password field carries the PIN encrypted with the user's cKey.
                // Device info comes from the user's phone number and dialling code.
                request.setPassword(CertKeyPairGenerator.encryptRSAData(arguments[1].toString(), user.getcKey()));
                request.setAppPublicKey(base64PublicKey);
                request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(user.getTelNumber(), String.valueOf(user.getIdd()), thisActivity));

                Log.w(TAG, "USER PUBLIC KEY " + base64PublicKey);
                Log.w(TAG, "USER " + String.format("bzero-%s", user.getUserID()));
                Log.w(TAG, "USER SIGN DATA............" + user.getSignData().length);
                Log.w(TAG, "STRONGHARDWARE SUPPORTED? " + BiometricUtils.isStrongHardwareSupported(thisActivity));
                // Empty signData, which a typed-PIN login sets, together with strong hardware
                // reported as Supported stores this PIN for later biometric logins.
                if (user.getSignData().length == 0 && BiometricUtils.isStrongHardwareSupported(thisActivity).equals("Supported")) {
                    Log.i(TAG, "Storing secured PIN");
                    storeSecurePIN(arguments[1].toString());
                }

                request.setX("Initial");
                // pw keeps the plain PIN, which onPostExecute passes to AccountsActivity as
                // loginPIN.
                pw = arguments[1].toString();

                Gson gson = GsonHelper.customGson;
                String requestJson = gson.toJson(request, LoginRequest.class);

                Log.i(TAG, "Connecting to: " + arguments[0].toString());
                Log.w(TAG, requestJson);
                try {
                    // The JSON is staged in normalData so that its byte length is known for
                    // Content-Length before the body is written.
                    if (!requestJson.isEmpty())
                        normalData.write(requestJson.trim().getBytes(StandardCharsets.UTF_8));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                c = (HttpsURLConnection) url.openConnection();
                c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                c.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                c.setRequestProperty("accept-encoding", "gzip,deflate");
                c.setRequestProperty("X-Environment", "android");
                // The verifier defers to the platform default verifier and only adds a log line
                // with its verdict.
                c.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(hostname, session);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });
                c.setRequestProperty("Content-Encoding", "gzip");
                c.setRequestProperty("Content-Length", String.valueOf(normalData.toByteArray().length));
                c.setRequestMethod("POST");
                // Both timeouts use DURATION, which is 30 seconds.
                c.setConnectTimeout(DURATION);
                c.setReadTimeout(DURATION);
                c.setUseCaches(false);
                c.setDoInput(true);
                c.setDoOutput(true);

                c.connect();

                // The body is written in full and the stream closed before getResponseCode, which
                // waits for the server's answer.
                DataOutputStream dos = new DataOutputStream(c.getOutputStream());
                dos.write(normalData.toByteArray());
                dos.flush();
                dos.close();

                int status = c.getResponseCode();
                Reader reader;
                // On HTTP 200 the body is read one character at a time, through GZIPInputStream
                // when the server marks it as gzip, and returned unchanged for onPostExecute to
                // parse.
                if (status == HttpURLConnection.HTTP_OK) {
                    if ("gzip".equals(c.getContentEncoding())) {
                        reader = new InputStreamReader(new GZIPInputStream(c.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        reader = new InputStreamReader(c.getInputStream());
                    }

                    int c1;
                    while ((c1 = reader.read()) != -1) {
                        sb.append((char) c1);
                    }
                    reader.close();

                    System.out.println("--------------------------------------------HHHHHHHH--------------------------------------------");
                    System.out.println(sb + "");
                    return sb;
                }

                // Any status other than 200 becomes a NETWORK_ERROR response whose message is the
                // status in brackets followed by the reason phrase, for example [502] Bad Gateway.
                LoginResponse out = new LoginResponse();
                out.setErrorCode(ErrorCode.NETWORK_ERROR);
                out.setErrorCodeMessage(String.format("[%s] %s", c.getResponseCode(), c.getResponseMessage()));

                String r = gson.toJson(out);
                return new StringBuilder(r);
            } catch (Exception e) {
                // Any exception, including a malformed URL or a hostname mismatch, becomes an
                // IO_ERROR response: a fixed number in brackets followed by the exception message.
                LoginResponse out = new LoginResponse();
                out.setErrorCode(ErrorCode.IO_ERROR);
                out.setErrorCodeMessage(String.format("[%s] %s", 1463, e.getMessage()));

                sb = new StringBuilder(GsonHelper.customGson.toJson(out));
                return sb;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            Log.i(TAG, "Login response received");
            // busy is cleared first, so a new PIN entry can try again whatever the outcome.
            busy = false;
            try {
                // Text that is not LoginResponse JSON throws here and is only printed by the catch
                // at the end; none of the branches below runs.
                LoginResponse loginResponse = GsonHelper.customGson.fromJson(result.toString(), LoginResponse.class);
                RelativeLayout loadingMask = findViewById(R.id.loadingPanelLogin);

                // Success needs both the success code and a token. A success code without a token
                // is handled further down.
                if (loginResponse.getErrorCode() == ErrorCode.SUCCESS.getCode() && loginResponse.getToken() != null) {
                    // Seconds to milliseconds: 300 becomes 300000. The value is passed as
                    // secondsBeforeExpiry.
                    long duration = loginResponse.getToken().getSecondsBeforeExpiry() * 1000L;

                    LocationService locationService = new LocationService();
                    locationService.setLoggedInUser(user);

                    // Queues a worker that refreshes this user's images with the new access token.
                    // When it finishes, the list is re-sorted by user id, as long as the
                    // observer's lifecycle is still active.
                    Data updateImageIdRequest = new Data.Builder()
                            .putLong("userId", user.getUserID())
                            .putString("userPhone", user.getTelNumber())
                            .putString("userIdd", String.valueOf(user.getIdd()))
                            .putString("userImageId", user.getImageId())
                            .putString("loginToken", loginResponse.getToken().getAccessToken())
                            .putString("action", "UPDATE_IMAGES")
                            .build();

                    OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(UpdateDeviceUserImages.class)
                            .setInputData(updateImageIdRequest)
                            .build();
                    WorkManager.getInstance(thisActivity).enqueue(work);
                    WorkManager.getInstance(thisActivity).getWorkInfoByIdLiveData(work.getId())
                            .observe(thisActivity, workInfo -> {
                                if (workInfo != null && workInfo.getState().isFinished()) {
                                    Log.w(TAG, "Info received from UpdateDeviceUserImages WORKER");
                                    userAdapter.sort(Comparator.comparing(TypeOfUser::getUserID));
                                    userAdapter.notifyDataSetChanged();
                                }
                            });

                    SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format) + " HH:mm:ss", Locale.US);
                    Calendar now = Calendar.getInstance();
                    now.setTimeInMillis(System.currentTimeMillis());
                    // NEW_TASK starts AccountsActivity in a new task, and finish below takes the
                    // login screen off the back stack.
                    Intent intent = new Intent(thisActivity, AccountsActivity.class);
                    intent.putExtra("accessToken", loginResponse.getToken().getAccessToken())
                            .putExtra("secondsBeforeExpiry", duration)
                            .putExtra("loginPIN", pw)
                            .putExtra("userId", user.getUserID())
                            .putExtra("userImageId", user.getImageId())
                            .putExtra("primaryUser", user.isPrimary())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A registerzero launch forwards its accountId and action. Otherwise a shared
                    // document URI is forwarded when one was received.
                    if (getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("za.co.talderex.registerzero")) {
                        intent.putExtra("accountId", getIntent().getStringExtra("accountId"));
                        intent.putExtra("action", getIntent().getAction());
                    } else {
                        if (uploadShareDoc) {
                            intent.putExtra("uploadSharedDoc", true);
                            intent.putExtra("docURL", imageUri);
                        }
                    }
                    // When both registration keys checked here are present, every registration key
                    // in the list is removed from the preferences after the login succeeds.
                    if (sharedPreferences.contains("ID_DOCUMENT") && sharedPreferences.contains("COMPUSCAN_ID")) {
                        sharedPreferences.edit()
                                .remove("ID_NUMBER")
                                .remove("MAIN_REG_POJO")
                                .remove("FEES")
                                .remove("ID_DOCUMENT")
                                .remove("COMPUSCAN_SALUTATION")
                                .remove("CELL_NUMBER")
                                .remove("card_option")
                                .remove("child_register")
                                .remove("res_type")
                                .remove("USER_ID")
                                .remove("IDD")
                                .remove("PREFERRED_NAME")
                                .remove("COMPUSCAN_NATIONALITY")
                                .remove("COMPUSCAN_ID")
                                .apply();
                    }

                    // Tags crash reports with this user's identity and the login time. The time
                    // uses the date_format resource plus HH:mm:ss in the US locale.
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.setUserId(user.getTelNumber());
                    crashlytics.setCustomKey("Username", user.getUserName());
                    crashlytics.setCustomKey("Surname", user.getSurName());
                    crashlytics.setCustomKey("PreferredName", user.getNickName());
                    crashlytics.setCustomKey("Last Login", dateFormat.format(now.getTime()));
                    crashlytics.setCustomKey("Build variant", "prod");
                    crashlytics.setCustomKey("Environment", sharedPreferences.getString("URL_NAME", ""));
                    crashlytics.setCustomKey("PhoneNumber", user.getTelNumber());
                    crashlytics.setCustomKey("userId", user.getUserID());
                    crashlytics.setCustomKey("primaryUser", user.isPrimary());

                    // The next screen is started before finish, so the handover happens before
                    // this activity is destroyed.
                    startActivity(intent);
                    finish();
                } else if (loginResponse.getErrorCode() == REQUEST_BADGWAY || loginResponse.getErrorCode() == ErrorCode.BAD_GATEWAY.getCode()) {
                    findViewById(R.id.login_pin_0_0_0).requestFocus();
                    loadingMask.setVisibility(View.GONE);
                    togglePinError(true, "Service unavailable. Please try again.",
                            "Gateway Error. Please try again later.");
                } else if (loginResponse.getErrorCode() == REQUEST_NOINTN) {
                    loadingMask.setVisibility(View.GONE);
                    togglePinError(true, "Internet Error. Check your connection.", "Internet Error. Check your connection.");
                } else if (loginResponse.getErrorCode() == ErrorCode.DEVICE_NOT_PAIRED.getCode()) {
                    // Device not paired: a snackbar at the top explains it.
                    String text = getResources().getString(R.string.login_unpaired_device);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.login_pin_0_0_0), text, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                    params.gravity = Gravity.TOP;
                    params.setMargins(10, 50, 10, 0);
                    snackbar.getView().setLayoutParams(params);
                    snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                    Typeface mTypeFaceRegular = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTypeface(mTypeFaceRegular);
                    snackbar.show();

                    UserDataSource ods = new UserDataSource(thisActivity, serial);
                    Log.w(TAG, "Supposed to delete unpaired user here...");
                    loadingMask.setVisibility(View.GONE);

                    // The user is deleted from the database, users and the adapter only when more
                    // than one user is stored. With a single stored user, only the message and the
                    // hidden mask remain.
                    if (ods.getAll().size() > 1) {
                        Log.w(TAG, "Delete user here!!");
                        ods.delete(user);
                        ods.close();
                        users.remove(user);
                        userAdapter.remove(user);
                        userAdapter.notifyDataSetChanged();

                        loadingMask.setVisibility(View.GONE);

                        userList.clearChoices();

                        togglePinError(true, "Unpaired from this device", "");
                        // Three seconds later the fields are cleared and set back to numeric
                        // password input with visible single-line text, which leaves the unpaired
                        // message on screen until then.
                        userList.postDelayed(() -> {
                            pin0.requestFocus();
                            pin0.setText("");
                            pin1.setText("");
                            pin2.setText("");
                            pin3.setText("");
                            pin4.setText("");
                            pin0.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            pin0.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                            pin1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            pin1.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                            pin2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            pin2.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                            pin3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            pin3.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                            pin4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            pin4.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                        }, 3000);
                    }
                } else if (loginResponse.getErrorCode() == REQUEST_NOTAUTH) {
                    // Wrong PIN: the error shows at once, and the fields are cleared and re-armed
                    // two seconds later.
                    busy = false;
                    findViewById(R.id.login_pin_0_0_0).requestFocus();
                    togglePinError(true, "Invalid PIN", "Please supply a valid PIN");
                    loadingMask.setVisibility(View.GONE);
                    pin0.requestFocus();
                    pin0.postDelayed(() -> {
                        pin0.setText("");
                        pin1.setText("");
                        pin2.setText("");
                        pin3.setText("");
                        pin4.setText("");
                        pin0.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin0.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin1.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin2.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin3.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin4.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                    }, 2000);
                } else if (loginResponse.getErrorCode() == ErrorCode.APP_UPGRADE_REQUIRED.ordinal()) {
                    findViewById(R.id.login_pin_0_0_0).requestFocus();
                    togglePinError(true, "Current app version no longer supported", "App version not supported");
                    appVersion.setTextColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));
                    appVersion.setOnClickListener(v -> {
                        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    });
                    loadingMask.setVisibility(View.GONE);
                    pin0.requestFocus();
                    pin0.postDelayed(() -> {
                        pin0.setText("");
                        pin1.setText("");
                        pin2.setText("");
                        pin3.setText("");
                        pin4.setText("");
                        pin0.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin0.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin1.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin2.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin3.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin4.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                    }, 5000);
                } else if (loginResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal() && loginResponse.getToken() == null) {
                    loadingMask.setVisibility(View.GONE);
                    togglePinError(true, "Invalid login PIN", "Invalid login PIN");
                    pin0.requestFocus();
                    pin0.postDelayed(() -> {
                        pin0.setText("");
                        pin1.setText("");
                        pin2.setText("");
                        pin3.setText("");
                        pin4.setText("");
                        pin0.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin0.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin1.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin2.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin3.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin4.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                    }, 5000);
                } else {
                    // Any other code shows the server's own message in the error label and resets
                    // the fields after five seconds.
                    loadingMask.setVisibility(View.GONE);
                    togglePinError(true, loginResponse.getErrorCodeMessage(), loginResponse.getErrorCodeMessage());
                    pin0.requestFocus();
                    pin0.postDelayed(() -> {
                        pin0.setText("");
                        pin1.setText("");
                        pin2.setText("");
                        pin3.setText("");
                        pin4.setText("");
                        pin0.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin0.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin1.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin2.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin3.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                        pin4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pin4.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                    }, 5000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs each submitted task on the main looper. BiometricPrompt uses it to deliver its
     * callbacks, so the callbacks here can touch views and call doLogin.
     */
    private class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable runnable) {
            handler.post(runnable);
        }
    }

    /**
     * Task form of storeSecurePIN. It encrypts arguments[0] with the bzero public key, stores the
     * result as the current user's signData and reloads users. onPostExecute does nothing.
     */
    private class StoreSecurePIN extends BackgroundTask {

        protected StoreSecurePIN(Context context) {
            super(context);
        }

        @Override
        protected Object startInBackground(Object... arguments) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, CertKeyPairGenerator.getPublicKey("bzero"));
                byte[] encrypted = cipher.doFinal(arguments[0].toString().getBytes(StandardCharsets.UTF_8));

                UserDataSource data = new UserDataSource(LoginActivity.context, serial);
                user.setSignData(encrypted);
                data.update(user);
                users = data.getAll();
                data.close();

            } catch (NoSuchAlgorithmException | IllegalBlockSizeException | NoSuchPaddingException | BadPaddingException | InvalidKeyException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
        }
    }

    /**
     * Requests a user's task count and last-active time from the server and writes them into the
     * list entry with the same phone number, the adapter and the database. The user to update is
     * passed as arguments[0].
     */
    private class UpdateTaskCount extends BackgroundTask {

        TypeOfUser activeUser;
        GenericUserRequest request = new GenericUserRequest();

        public UpdateTaskCount(Context context) {
            super(context);
        }

        @Override
        protected Object startInBackground(Object... arguments) {
            activeUser = (TypeOfUser) arguments[0];
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(activeUser.getTelNumber(), String.valueOf(activeUser.getIdd()), thisActivity));
            request.setUserId(activeUser.getUserID());

            String url = "";
            // Same first-match base URL choice as in doLogin, with the task-count path appended.
            if (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("dev02.")) {
                url = getResources().getString(R.string.service_phoenix_baseURL);
            } else if (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.")) {
                url = getResources().getString(R.string.service_phoenix_qaURL);
            } else if (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.")) {
                url = getResources().getString(R.string.service_phoenix_prodURL);
            } else if (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.")) {
                url = getResources().getString(R.string.service_phoenix_intURL);
            }
            url += getResources().getString(R.string.url_phoenix_taskcount);

            StringBuilder sb = new StringBuilder();
            String requestJson = GsonHelper.customGson.toJson(request);
            HttpsURLConnection c = null;
            try {
                c = (HttpsURLConnection) new URL(url).openConnection();
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                c.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                c.setRequestProperty("accept-encoding", "gzip,deflate");
                // Content-Length and the body both use getBytes with the platform default charset,
                // so the two lengths agree.
                c.setRequestProperty("Content-Length", String.valueOf(requestJson.getBytes().length));
                c.setRequestProperty("X-Environment", "android");
                c.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(hostname, session);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });
                // 15-second timeouts, half of those used by the login request.
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                c.setUseCaches(false);
                c.setDoInput(true);
                c.setDoOutput(true);

                c.connect();

                DataOutputStream dos = new DataOutputStream(c.getOutputStream());
                dos.write(requestJson.getBytes());
                dos.flush();
                dos.close();

                int status = c.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    Reader reader;
                    if ("gzip".equals(c.getContentEncoding())) {
                        reader = new InputStreamReader(new GZIPInputStream(c.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        reader = new InputStreamReader(c.getInputStream());
                    }

                    int c1;
                    while ((c1 = reader.read()) != -1) {
                        sb.append((char) c1);
                    }
                    reader.close();
                } else if (status == 502) {
                    TaskCountResponse out = new TaskCountResponse();
                    out.setErrorCode(ErrorCode.NETWORK_ERROR);
                    out.setErrorCodeMessage(String.format("[%s] %s", c.getResponseCode(), c.getResponseMessage()));
                    sb = new StringBuilder(GsonHelper.customGson.toJson(out));
                } else {
                    TaskCountResponse out = new TaskCountResponse();
                    out.setErrorCode(ErrorCode.IO_ERROR);
                    out.setErrorCodeMessage(String.format("[%s] %s", c.getResponseCode(), c.getResponseMessage()));
                    sb = new StringBuilder(GsonHelper.customGson.toJson(out));
                }
            } catch (IOException e) {
                // Transport failures get the bracket tag 2075 in front of the message.
                // onPostExecute looks for that prefix to pick out hostname verification failures.
                TaskCountResponse out = new TaskCountResponse();
                out.setErrorCode(ErrorCode.IO_ERROR);
                out.setErrorCodeMessage(String.format("[%s] %s", 2075, e.getLocalizedMessage()));
                sb = new StringBuilder(GsonHelper.customGson.toJson(out));
            } finally {
                // The connection is released on every path, including after a caught exception.
                if (c != null) {
                    c.disconnect();
                }
            }
            return sb;
        }

        @Override
        protected void onPostExecute(Object result) {
            String json = result.toString();
            Log.d("TASKCOUNT4LOGIN", json);
            // Empty text is ignored. JSON that does not parse is printed by the catch.
            if (json.length() > 0) {
                try {
                    TaskCountResponse response = GsonHelper.customGson.fromJson(json, TaskCountResponse.class);
                    if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                        activeUser.setLastActiveDate(response.getLastActive().getTime());
                        activeUser.setTaskCount(response.getCount().intValue());
                        // The first users entry whose phone number matches, ignoring case, gets
                        // the new count and last-active time.
                        for (TypeOfUser listedUser : users) {
                            if (listedUser.getTelNumber().equalsIgnoreCase(activeUser.getTelNumber())) {
                                listedUser.setTaskCount(response.getCount().intValue());
                                listedUser.setLastActiveDate(response.getLastActive().getTime());
                                break;
                            }
                        }
                        // In the adapter the matching item is removed, updated and added back at
                        // the end. The sort by user id below puts it back in order.
                        for (int i = 0; i < userAdapter.getCount(); i++) {
                            TypeOfUser item = userAdapter.getItem(i);
                            if (item.getTelNumber().equalsIgnoreCase(activeUser.getTelNumber())) {
                                userAdapter.remove(item);
                                item.setTaskCount(response.getCount().intValue());
                                item.setLastActiveDate(response.getLastActive().getTime());
                                userAdapter.add(item);
                                break;
                            }
                        }
                        for (int i = 0; i < userAdapter.getCount(); i++) {
                            Log.w(TAG, "User: " + userAdapter.getItem(i).getUserName() + "; "
                                    + userAdapter.getItem(i).isPrimary() + "::"
                                    + userAdapter.getItem(i).getUserID());
                        }
                        userAdapter.sort(Comparator.comparing(TypeOfUser::getUserID));
                        userAdapter.notifyDataSetChanged();
                        // The database write is posted to the list's message queue, so it runs on
                        // the UI thread after the adapter refresh has been queued.
                        userList.post(() -> {
                            String installId = new UniqueInstallID().id(thisActivity);
                            UserDataSource ods = new UserDataSource(thisActivity, installId);
                            ods.update(activeUser);
                            ods.close();
                        });
                        return;
                    }
                    // Hostname failures arrive as IO_ERROR with a message starting [2075] Hostname
                    // and are only logged. Other IO errors are dropped silently, and any other
                    // error code raises a toast with its message and code.
                    if (response.getErrorCode() == ErrorCode.IO_ERROR.getCode()) {
                        if (response.getErrorCodeMessage().startsWith("[2075] Hostname")) {
                            Log.e("IO_ERROR", "Certificate hostname verification error! Connection closed.");
                        }
                    } else {
                        Log.i("ASYNCRESULT", response.getErrorCodeMessage() + ": " + response.getErrorCode());
                        Toast.makeText(thisActivity, response.getErrorCodeMessage() + " (" + response.getErrorCode() + ")", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the server to forget the user id passed as objects[0], using a GET. When the answer
     * says deleted, the current user is removed from the database and the adapter.
     */
    class ForgetAll extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {

            String url;
            SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // An empty or missing MAIN_URL falls back to the base URL resource. The forget path
            // and then the id are appended.
            if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                url = sharedPreferences.getString("MAIN_URL", "");
            } else {
                url = getResources().getString(R.string.service_baseURL);
            }
            url += getResources().getString(R.string.url_forgetme);
            url += objects[0].toString();

            Log.w("FORGET", "Forget User " + url);

            int status = 0;
            StringBuilder sb = new StringBuilder();
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
                conn.setRequestProperty("Accept", "text/html");
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setConnectTimeout(DURATION);
                conn.setReadTimeout(DURATION);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(false);

                conn.connect();
                status = conn.getResponseCode();

                if (status == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    System.out.println("" + sb.toString());
                } else {
                    System.out.println(conn.getResponseMessage() + " (" + conn.getResponseCode() + ")");
                }
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The id is appended after a colon whatever the outcome. A body of deleted with id 42
            // gives deleted, a line break, :42, which splits into two parts.
            sb.append(":").append(objects[0]);

            return sb;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            Log.w(TAG, o.toString());
            String[] result = o.toString().split(":");
            // Deletion needs exactly two parts. A body that contains its own colon gives more
            // parts, and an empty body from a failed call gives a first part without deleted;
            // neither deletes anything.
            if (result.length == 2 && result[0].contains("deleted")) {
                // Opens the database for this installation's serial and removes the current field
                // user, not a user looked up by the returned id.
                UserDataSource ods = new UserDataSource(thisActivity, serial);
                ods.delete(user);
                userAdapter.remove(user);
                userAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runnable that MyTextWatcher posts 100 ms after a digit is typed. It switches the field to
     * the password mask, so the digit shows briefly before it is hidden.
     */
    private class TransformText implements Runnable {

        private TextView view;

        TransformText(TextView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
