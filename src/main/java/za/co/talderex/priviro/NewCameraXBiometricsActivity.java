/*
 * Captures face images with the front camera and uploads them as JSON to a web service. The
 * launching intent's action picks the flow. For a selfie (PHOTO) the user shoots or attaches one
 * picture and can pan and zoom it, while the biometrics flows run an ML Kit analyzer that turns
 * head yaw, pitch and eye state into a right-profile, left-profile and blink capture sequence
 * driven by the shared state field. Each capture is written under a fixed name in an app-private
 * image folder, picked by code / 10, and UploadDocument later reads those files back, deletes them
 * and posts them with OkHttp. The requestCode field links permission requests, the camera start
 * and the file picker, so it has to be set before askPermissions runs.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationDocuments;
import za.co.torbeto.phoenix.common.external.pojo.safemode.SafeModeRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;
import za.co.torbeto.phoenix.common.global.document.dto.RegistrationDocument;
import za.co.torbeto.phoenix.common.global.document.dto.SubmitDocumentRequest;
import za.co.torbeto.phoenix.common.global.document.dto.SubmitDocumentResponse;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Single activity that owns the camera, the face analyzer, the selfie editor and the upload. It is
 * also the TaskRunner callback: GetImageTask's AttachmentFile result comes back through
 * onComplete, and onClick serves the redo link.
 */
public class NewCameraXBiometricsActivity extends AppCompatActivity  implements View.OnClickListener, TaskRunner.Callback<Object> {
    private static final String TAG = "NewBiometricsX";
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Gesture modes for the selfie pan/zoom listener. Besides steering the matrix math, mode NONE
     * (set on finger lift) is the condition under which the delayed task saves the panned selfie
     * to disk.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Set when startCamera binds the use cases; the only use in this class is resetting linear
     * zoom to 0 right after binding.
     */
    private static Camera camera;
    /**
     * Rebuilt on every startCamera call and bound together with the preview and image capture, so
     * analysis frames stop whenever the provider unbinds all use cases.
     */
    private static ImageAnalysis imageAnalyzer;
    private NewCameraXBiometricsActivity thisActivity;
    /**
     * Pending provider lookup from startCamera; onDestroy cancels it and clears it so a late
     * listener has no future to read.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Stays null until startCamera's listener has run. onStop and onDestroy call unbindAll inside
     * try blocks that swallow any exception, including the one a still-null reference gives.
     */
    private AtomicReference<ProcessCameraProvider> cameraProvider;
    /**
     * Step of the capture sequence. The analyzer moves it RIGHT_PROFILE to LEFT_PROFILE to
     * BLINK_PROFILE and back to RIGHT_PROFILE after the blink shot; the selfie flow parks it at
     * SELFIE, where no analyzer branch fires.
     */
    private int state;

    /**
     * Null until startCamera builds it; both the shutter button and takePhoto reach it inside try
     * blocks that print any exception.
     */
    private ImageCapture imageCapture = null;

    private final int CAPTURE_PAIR_BIOMETRICS = 1000;
    final int ATTACH_PHOTO = 21;
    final int VOICE_RECORD_DURATION = 10000;
    final float MATCH_PERCENT_PASS = 0.1f;
    final long MAX_IMAGE_SIZE = 500000;

    final int FRONTCAMERA_RS_HEIGHT = 780;
    final int FRONTCAMERA_RS_WIDTH = 520;

    final int IMAGE_WIDTH = 1071;
    final int IMAGE_HEIGHT = 714;

    /**
     * Capture codes are multiples of 10 so that code / 10 indexes fileNames: 0 gives
     * right_profile.jpg, 10 gives left_profile.jpg, 20 gives smile_profile.jpg and 30 gives
     * selfie.jpg. A new code needs a matching entry at the same index.
     */
    final int RIGHT_PROFILE = 0;
    final int LEFT_PROFILE = 10;
    final int BLINK_PROFILE = 20;
    final int SELFIE = 30;

    private TextView mainInstruction;
    private Preview preview;
    private PreviewView previewView;
    private CustomFAB takePic;
    private CustomFAB attach;
    private ImageView selfie;
    private TextView viewFinderTitle;
    private Button submitButton;
    private RelativeLayout loadingMask;
    private TextView loadingText;
    private ProgressBar progressBar;
    private ImageView rightProfile;
    private ImageView leftProfile;
    private ImageView blinkProfile;
    private ImageView recordVoice;
    private TextView voiceInstruction;
    private TextView voiceResult;
    private ProfileAccount profileAccount;

    private SharedPreferences sharedPreferences;
    private TextView timerText;
    private Button startButton;
    /**
     * Theme colours chosen in onCreate. iconsColor is assigned only in the dark-theme branch and
     * keeps its default 0 under the light theme.
     */
    private int iconsColor;
    private  int textColor;
    private int enableColor;
    private int disableColor;
    private int formIconColorTint;
    private String ficaStatus;
    private String documentDescription;
    private DocumentType documentType;
    private long userId;
    /**
     * Music-stream volume read in onCreate, before any shutter sound changes it; takePhoto writes
     * it back when the final blink capture completes.
     */
    private int userVolume;
    /**
     * matrix is the live image transform of the selfie view; savedMatrix is the snapshot taken at
     * gesture start, so every move is applied relative to the start rather than accumulated frame
     * by frame.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    int mode = NONE;
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    private String idNumber;
    private String customerOwnerId;

    /**
     * Index is capture code / 10. The files live under getFilesDir() in the folder named by
     * R.string.image_folder, and every create, load, delete and upload path builds the same
     * directory from that resource.
     */
    final String[] fileNames = new String[]{"right_profile.jpg", "left_profile.jpg", "smile_profile.jpg", "selfie.jpg"};

    private boolean profiles = false;
    private MediaPlayer player = null;
    /**
     * ATTACH_FILE and TAKE_PHOTO are the two values askPermissions and the permission callback
     * branch on; requestCode starts at -1, which neither branch matches.
     */
    final int ATTACH_FILE = 21;
    final int TAKE_PHOTO = 20;
    /**
     * Shared by the permission callback, askPermissions and resultIntentHandler. The result lambda
     * reads this field when the result arrives, so whatever value it holds then decides how
     * activityResult treats the returned intent.
     */
    private int requestCode = -1;
    //-----NEW PERMISSIONS SETUP-----

    private ActivityResultLauncher<String[]> permissionsLauncher;
    /**
     * Both arrays are static and filled in onCreate according to the SDK level, before any
     * launcher can use them.
     */
    private ActivityResultContracts.RequestMultiplePermissions permissionsContract;
    private static String[] CAMERA_PERMISSION;
    private static String[] FILE_PERMISSION;
    /**
     * Request code handed to the Play services error dialog shown from startCamera when services
     * are unavailable.
     */
    private static final int RC_HANDLE_GMS = 9001;

    /**
     * Analyzer instance; startCamera replaces it on each call, which also resets its one-shot
     * capture flags.
     */
    private FaceDetect faceDetect;
    /**
     * Reassigned to a fresh ML Kit client by each still-image detection pass (selfie save,
     * attached image, loaded profile image).
     */
    private FaceDetector detector;

    /**
     * Value stored in requestCode before this activity launches another copy of itself.
     */
    final int REQUEST_FOR_BIOMETRICS = 2000;

    /**
     * Stores the document context and starts another instance of this activity through
     * resultIntentHandler, so it can only run after onCreate has registered that launcher. Extras
     * and the ficadocs action are added only for PROFILE_IMAGE_SMILE and PHOTO, and reading the
     * account id needs profileAccount to be non-null.
     */
    void launchNewCameraXActivity(DocumentType documentType,String description, String status, String kycRejIds){
        Log.w("INSIDE", "LAUNCHING FROM HERE...");
        this.documentType = documentType;
        this.documentDescription = description;
        // kycRejIds packs two ids separated by a comma. "123,456" gives idNumber "123" and
        // customerOwnerId "456"; "123" gives idNumber "123" and an empty owner id; extra parts
        // after the second are ignored.
        if(!TextUtils.isEmpty(kycRejIds) && kycRejIds.contains(","))  {
            this.idNumber = kycRejIds.split(",")[0];
            this.customerOwnerId = kycRejIds.split(",")[1];
        } else {
            this.idNumber = kycRejIds;
            this.customerOwnerId = "";
        }
        this.ficaStatus = status;
        Intent intent = new Intent(thisActivity, NewCameraXBiometricsActivity.class);
        // The new instance's onCreate reads exactly these extras: the action picks the ficadocs
        // branch, "profileAccount" is looked up among the customer's accounts, and "status" and
        // "description" fill the viewfinder title.
        if (documentType.equals(DocumentType.PROFILE_IMAGE_SMILE) || documentType.equals(DocumentType.PHOTO)) {
            intent.setAction("za.co.talderex.ficadocs");
            intent.putExtra("document", documentType)
                    .putExtra("profileAccount", profileAccount.getAccountid())
                    .putExtra("description", description)
                    .putExtra("status", status);
        }
        // The result callback passes this value to activityResult, which acts only on ATTACH_FILE,
        // so the returned intent from this launch is not processed there.
        requestCode = REQUEST_FOR_BIOMETRICS;
        resultIntentHandler.launch(intent);
    }

    /**
     * One launcher for both the document picker and self-launch; registered in onCreate because
     * activity-result launchers have to be registered before the activity starts.
     */
    private ActivityResultLauncher<Intent> resultIntentHandler = null;

    /**
     * Sets theme and colours, registers both launchers, binds views, then configures the screen
     * from the intent action: the ficadocs action with PHOTO or PROFILE_IMAGE_SMILE, or the
     * pair-biometrics action. Each branch sets state and requestCode and calls askPermissions,
     * which starts the camera once camera permission is held. It ends by wiring the touch handlers
     * and deleting leftover profile captures.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "********************************************INSIDE ONCREATE********************************************");
        super.onCreate(savedInstanceState);
        thisActivity = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before any capture runs, so it is the user's own level that the final blink capture
        // restores.
        userVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        // setTheme has to run before setContentView for the style to apply to the inflated layout.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")){
            setTheme(R.style.AppTheme_Light);
            disableColor = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsLight);
            textColor = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsLight);
            enableColor = ContextCompat.getColor(thisActivity, R.color.colorWhite);
            formIconColorTint = ContextCompat.getColor(thisActivity, R.color.colorFormImagesLight);
        } else {
            setTheme(R.style.AppTheme_Dark);
            disableColor = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsLight);
            textColor = ContextCompat.getColor(thisActivity, R.color.colorEditTextTextLight);
            enableColor = ContextCompat.getColor(thisActivity, R.color.colorWhite);
            iconsColor = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
            formIconColorTint = ContextCompat.getColor(thisActivity, R.color.colorFormImagesDark);
        }
        setContentView(R.layout.activity_newcamerax_biometrics);
        // The lambda forwards the live requestCode field, not a value captured at launch, so the
        // field must still hold the right code when the result comes back.
        resultIntentHandler = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onNewActivityResult(requestCode, result.getResultCode(), result.getData()));
        // From Android 13 (TIRAMISU) image reads need READ_MEDIA_IMAGES; older versions ask for
        // the two external-storage permissions instead. The camera permission is the same either
        // way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CAMERA_PERMISSION = new String[]{Manifest.permission.CAMERA};
            FILE_PERMISSION = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            CAMERA_PERMISSION = new String[]{Manifest.permission.CAMERA};
            FILE_PERMISSION = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        // Handles the outcome of any permission request. If something was denied and the system
        // would show a rationale, an explanation dialog can re-ask; if something was denied with
        // no rationale, the user is sent to the app's settings page; if all were granted, the
        // action for the current requestCode proceeds.
        permissionsLauncher = registerForActivityResult(
                (permissionsContract = new ActivityResultContracts.RequestMultiplePermissions()),
                result -> {
                    Log.d("PERMISSIONS", "Launcher result: " + result.toString());
                    // Ends up true if at least one requested permission reports that a rationale
                    // should be shown; once true, later entries do not reset it.
                    boolean showRationale = false;
                    for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                        String permission = entry.getKey();
                        Boolean isGranted = entry.getValue();
                        Log.w("PERMISSIONS", permission + ": " + isGranted);
                        Log.i("PERMISSIONS", permission + ": " + ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, permission));
                        if (!showRationale) {
                            showRationale = ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, permission);
                        }
                    }
                    // Denied with a rationale available: the CONTINUE button re-launches the same
                    // permission set chosen by requestCode, while DECLINE only closes the dialog.
                    if (result.containsValue(false) && showRationale) {
                        Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                        View view1 = LayoutInflater.from(thisActivity).inflate(R.layout.layout_prominent_disclosure, null);
                        WebView webView = view1.findViewById(R.id.content);
                        webView.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.transparent));
                        // The dialog body is an HTML string resource rendered in a WebView with a
                        // transparent background so it blends into the dialog style.
                        webView.loadDataWithBaseURL(null, getResources().getString(R.string.filepermissions), "text/html", "utf-8", null);
                        Drawable drawable = ContextCompat.getDrawable(thisActivity, R.drawable.ic_bank_flower);
                        DrawableCompat.wrap(drawable).setTint(ContextCompat.getColor(thisActivity, android.R.color.black));
                        builder1.setCancelable(false).setTitle("Location permissions").setIcon(drawable).
                                setView(view1).
                                setNegativeButton("DECLINE", (dialog, which) -> {
                                    dialog.dismiss();
                                })
                                .setPositiveButton("CONTINUE", (dialog, which) -> {
                                    // Re-asks for the set matching the pending action; any other
                                    // requestCode leaves the dialog closed without a new request.
                                    if (requestCode == ATTACH_FILE) permissionsLauncher.launch(FILE_PERMISSION);
                                    else if (requestCode == TAKE_PHOTO) permissionsLauncher.launch(CAMERA_PERMISSION);
                                }).create().show();
                    } else if (result.containsValue(false)) {
                            // Denied and no rationale to show, which on Android follows a
                            // permanent refusal; the request cannot be shown again, so the OK
                            // button opens this app's system settings page instead.
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                            View view1 = LayoutInflater.from(thisActivity).inflate(R.layout.layout_prominent_disclosure, null);
                            WebView webView = view1.findViewById(R.id.content);
                            webView.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.transparent));
                            // The resource holds a format placeholder filled with "camera" when
                            // requestCode is TAKE_PHOTO and with the files/photos wording
                            // otherwise; the ampersand is escaped because the text is rendered as
                            // HTML.
                            webView.loadDataWithBaseURL(null, String.format(getResources().getString(R.string.camerafilepermissions1), requestCode == TAKE_PHOTO ? "camera" : "files/photos &amp; videos"), "text/html", "utf-8", null);
                            Drawable drawable = ContextCompat.getDrawable(thisActivity, R.drawable.ic_warning);
                            DrawableCompat.wrap(drawable);
                            DrawableCompat.setTint(drawable, formIconColorTint);
                            builder1.setCancelable(false).setTitle(requestCode == TAKE_PHOTO ? "Camera Permission" : "Files/Photos & Videos").setIcon(drawable).setView(view1).
                                    setNeutralButton("OK", (dialog, which) -> {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", thisActivity.getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }).create().show();
                    } else {
                        // All granted: clears any preference entries keyed by the granted
                        // permission names before continuing.
                        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                            sharedPreferences.edit().remove(entry.getKey()).apply();
                        }
                            // Continues the action that triggered the request: TAKE_PHOTO starts
                            // the camera, ATTACH_FILE opens the picker; other codes do nothing.
                            if (requestCode == TAKE_PHOTO) {
                                Log.w(TAG, "LAUNCH CAMERA FROM TOP");
                                startCamera();
                            } else if (requestCode == ATTACH_FILE) {
                                // Same picker as in askPermissions except that this one also
                                // accepts PDF files through EXTRA_MIME_TYPES.
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setFlags(intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("*/*");
                                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
                                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                                resultIntentHandler.launch(intent);
                            }
                    }
                }
        );

        // These lookups assume activity_newcamerax_biometrics contains every id; a missing one
        // would surface as a null later when it is used.
        previewView = findViewById(R.id.previewView);
        takePic = (CustomFAB) findViewById(R.id.takePhoto);
        attach = (CustomFAB) findViewById(R.id.attachPhoto);
        selfie = (ImageView) findViewById(R.id.selfie);
        viewFinderTitle = findViewById(R.id.viewFinderTitle);
        submitButton = findViewById(R.id.submit_btn);
        loadingMask = (RelativeLayout) findViewById(R.id.loadingMask);
        loadingText = (TextView) findViewById(R.id.progress_message);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        rightProfile = findViewById(R.id.right_profile);
        leftProfile = findViewById(R.id.left_profile);
        blinkProfile = findViewById(R.id.id_profile);
        loadingMask.setVisibility(View.GONE);
        // Returning true consumes every touch, so while the mask is visible nothing beneath it
        // (for example the upload button) can be pressed again.
        loadingMask.setOnTouchListener((v, event) -> true);
        TextView redoText = findViewById(R.id.redo_text);

        Drawable button_icon = ContextCompat.getDrawable(thisActivity,R.drawable.ic_backopen_white);
        DrawableCompat.wrap(button_icon);
        DrawableCompat.setTint(button_icon, textColor);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.startup_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setHomeAsUpIndicator(button_icon);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolBarText = myToolbar.findViewById(R.id.toolbar_title);
        // getAction() is compared directly, so this screen expects to be started with one of the
        // two known actions.
        if (getIntent().getAction().equalsIgnoreCase("za.co.talderex.ficadocs")) {
            // Finds the customer's account whose id equals the long extra (0 when absent) and
            // wraps it; if none matches, profileAccount stays null.
            long account = getIntent().getLongExtra("profileAccount", 0);
            for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount acc :
                        ((BZApplication) getApplicationContext()).getCustomerProfile().getProfileAccounts()) {
                if (acc.getAccountid().equals(account)) {
                    profileAccount = new ProfileAccount(acc, new byte[0],AccountsActivity.loggedInUser.getUserID());
                    break;
                }
            }
            // Selfie mode: state becomes SELFIE so the analyzer's capture branches never fire, and
            // the profile thumbnails are hidden.
            if (getIntent().getSerializableExtra("document").equals(DocumentType.PHOTO)) {
                toolBarText.setText("Selfie image");
                viewFinderTitle.setText(String.format(getResources().getString(R.string.ficadocuments_selfie_instruction), getIntent().getStringExtra("status").toLowerCase(), getIntent().getStringExtra("description")));
                TextView instruction = (TextView) findViewById(R.id.instruction);
                instruction.setText("Take a new selfie. Use the side buttons. Read the hings below.");
                ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.sublayout);
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(constraintLayout);
                SeekBar seekY = (SeekBar) findViewById(R.id.seek_y);
                ViewGroup.LayoutParams lp1 = seekY.getLayoutParams();
                lp1.width = previewView.getWidth() / 2;
                seekY.setLayoutParams(lp1);
                // Anchors the vertical seek bar's top to the preview container's top and its end
                // to the container's start, placing the pitch indicator beside the preview.
                constraintSet.connect(R.id.seek_y, ConstraintSet.TOP, R.id.container, ConstraintSet.TOP);
                constraintSet.connect(R.id.seek_y, ConstraintSet.END, R.id.container, ConstraintSet.START);
                constraintSet.applyTo(constraintLayout);
                state = SELFIE;
                thisActivity.findViewById(R.id.profileImages).setVisibility(View.GONE);

                // Shows the shutter and attach buttons and the selfie container, and hides the
                // hints, before the camera starts.
                revealFAB();
                // TAKE_PHOTO makes askPermissions start the camera directly when permission is
                // held, or via the permission callback after the user grants it.
                requestCode = TAKE_PHOTO;
                askPermissions(permissionsLauncher);
            } else if (getIntent().getSerializableExtra("document").equals(DocumentType.PROFILE_IMAGE_SMILE)) {
                toolBarText.setText("Biometrics");
                viewFinderTitle.setText(String.format(getResources().getString(R.string.ficadocuments_biometrics_instruction), "rejected. ", getIntent().getStringExtra("description")));
                ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.sublayout);
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(constraintLayout);
                SeekBar seekY = (SeekBar) findViewById(R.id.seek_y);
                ViewGroup.LayoutParams lp1 = seekY.getLayoutParams();
                lp1.width = previewView.getWidth() / 2;
                seekY.setLayoutParams(lp1);
                constraintSet.connect(R.id.seek_y, ConstraintSet.TOP, R.id.container, ConstraintSet.TOP);
                constraintSet.connect(R.id.seek_y, ConstraintSet.END, R.id.container, ConstraintSet.START);
                constraintSet.applyTo(constraintLayout);
                // Profile mode starts at the first step of the head-turn sequence; the analyzer
                // advances it from there.
                state = RIGHT_PROFILE;
                requestCode = TAKE_PHOTO;
                askPermissions(permissionsLauncher);
            }
            // Upload stays disabled until a capture or a face check enables it.
            submitButton.setText("Upload");
            submitButton.setEnabled(false);
        } else if (getIntent().getAction().equalsIgnoreCase("za.co.talderex.pair.biometrics")) {
            toolBarText.setText("Biometrics");
            state = RIGHT_PROFILE;
            ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.sublayout);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            SeekBar seekY = (SeekBar) findViewById(R.id.seek_y);
            ViewGroup.LayoutParams lp1 = seekY.getLayoutParams();
            lp1.width = previewView.getWidth() / 2;
            seekY.setLayoutParams(lp1);
            constraintSet.connect(R.id.seek_y, ConstraintSet.TOP, R.id.container, ConstraintSet.TOP);
            constraintSet.connect(R.id.seek_y, ConstraintSet.END, R.id.container, ConstraintSet.START);
            RequestOptions requestOptions;
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            assert activityManager != null;
            // Low-RAM devices decode to RGB_565 at 2 bytes per pixel instead of ARGB_8888 at 4,
            // halving memory: a 1000x1000 image takes 2,000,000 bytes rather than 4,000,000. Disk
            // and memory caching are both skipped.
            if (activityManager.isLowRamDevice()) requestOptions = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .skipMemoryCache(true);
            else requestOptions = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .skipMemoryCache(true);

            // The look-right guide is drawn at 70 % opacity as a hint; takePhoto later replaces it
            // with the real capture at full opacity.
            Glide.with(thisActivity).load(ResourcesCompat.getDrawable(getResources(), R.drawable.look_right, getTheme())).apply(requestOptions).into(rightProfile);
            rightProfile.setAlpha(0.7f);
            constraintSet.applyTo(constraintLayout);
            requestCode = TAKE_PHOTO;
            // Read by UploadDocument's callers only indirectly; the submit handler derives its own
            // type from the intent action.
            documentType = DocumentType.BIOMETRICS_DATA;
            askPermissions(permissionsLauncher);
        }

        // Acts on ACTION_DOWN, so the upload starts when the finger touches rather than on
        // release; returning false lets the button keep its normal pressed feedback.
        submitButton.setOnTouchListener((v, event) -> {
            v.performClick();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                DocumentType type;
                // The pair-biometrics action always uploads BIOMETRICS_DATA; otherwise the type
                // comes from the "document" extra.
                if (getIntent().getAction().equals("za.co.talderex.pair.biometrics")) {
                    Log.w(TAG, "Setting documentType to biometrics");
                    type = DocumentType.BIOMETRICS_DATA;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Log.w(TAG, "Setting documentType to something else");
                    // The class-typed overload of getSerializableExtra exists from Android 13;
                    // older versions need the untyped call and a cast.
                    type = getIntent().getSerializableExtra("document", DocumentType.class);
                } else {
                    type = (DocumentType) getIntent().getSerializableExtra("document");
                }
                String url;
                // A non-empty MAIN_URL preference overrides the built-in base URL.
                if (sharedPreferences.getString("MAIN_URL", "").length() > 0)
                    url = sharedPreferences.getString("MAIN_URL", "");
                else url = getResources().getString(R.string.service_baseURL);

                // The base URL is swapped for a matching service root by host fragment, checked in
                // the order dev02., api-qa., api., int01., lowercase; the first match wins, and a
                // URL matching none is kept as it is.
                if (url.toLowerCase().contains("dev02."))
                    url = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                else if (url.toLowerCase().contains("api-qa."))
                    url = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                else if (url.toLowerCase().contains("api."))
                    url = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                else if (url.toLowerCase().contains("int01."))
                    url = thisActivity.getResources().getString(R.string.service_phoenix_intURL);

                // The endpoint path depends on the action: the biometrics path for
                // pair-biometrics, the document-upload path for everything else.
                if (getIntent().getAction().equalsIgnoreCase("za.co.talderex.pair.biometrics"))
                    url = url + getResources().getString(R.string.url_biometrics);
                else url = url + getResources().getString(R.string.url_upload_documents_phoenix);
                // The mask is shown before the request is built; UploadDocument hides it again
                // when there is nothing to send or once a response or failure arrives.
                loadingMask.setVisibility(View.VISIBLE);
                loadingText.setText("Uploading...");
                UploadDocument(url, type);
            }
            return false;
        });

        redoText.setOnClickListener(this);

        // Pan/zoom handler for the selfie image, which also saves the framed result and runs face
        // detection once a gesture ends.
        selfie.setOnTouchListener(onTouchListener());
        ImageButton takePicture = takePic.findViewById(R.id.imgButton);
        ImageButton attachFile = attach.findViewById(R.id.imgButton);
        // Shutter button for selfie mode; it always writes to selfie.jpg (SELFIE / 10 = 3),
        // replacing any earlier shot or attached image.
        takePicture.setOnTouchListener((v, event) -> {
            v.performClick();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    // createFile only builds the path and makes the folder; the empty file is
                    // created here when it does not exist yet.
                    File file = createFile(SELFIE);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Selfie");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                    if (!file.exists()) file.createNewFile();
                    ImageCapture.OutputFileOptions fileOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
                    // The main executor makes the callbacks run on the UI thread, so the views can
                    // be touched inside them.
                    imageCapture.takePicture(fileOptions, ContextCompat.getMainExecutor(this),
                            new ImageCapture.OnImageSavedCallback() {
                                @Override
                                public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                                    thisActivity.runOnUiThread(() -> {
                                        try {
                                            // Plays the shutter sound once and releases the player
                                            // when playback ends.
                                            MediaPlayer mMediaPlayer = MediaPlayer.create(thisActivity, R.raw.camera_shutter);
                                            mMediaPlayer.setLooping(false);
                                            mMediaPlayer.start();
                                            mMediaPlayer.setOnCompletionListener(mp -> mp.release());
                                            // loadImage decodes selfie.jpg, applies EXIF rotation,
                                            // re-saves the framed version and runs face detection
                                            // on it.
                                            loadImage(selfie, fileNames[SELFIE / 10]);
                                            selfie.postInvalidate();
                                            // Visually represent the action
                                            findViewById(R.id.image_tools).setVisibility(View.VISIBLE);
                                            // Upload becomes available as soon as a selfie is
                                            // saved, before the face check reports.
                                            submitButton.setEnabled(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    });

                                }

                                @Override
                                public void onError(@NonNull ImageCaptureException exception) {
                                    exception.printStackTrace();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        });
        // Attach button. Returning true consumes the touch. Setting ATTACH_FILE before
        // askPermissions makes it open the image picker directly, or after the storage permission
        // is granted; the picked image comes back through activityResult and GetImageTask.
        attachFile.setOnTouchListener((v, event) -> {
            v.performClick();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                System.out.println("File fab clicked");
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setFlags(intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                requestCode = ATTACH_FILE;
                askPermissions(permissionsLauncher);
            }
            return true;
        });

        // On screens under 300 dpi the pinch-and-move hint is enlarged by 20 % in both directions.
        int dpi = getResources().getDisplayMetrics().densityDpi;
        Log.w(TAG, "Density dpi: " + dpi);
        if (dpi < 300) {
            ImageView pinchHelper = findViewById(R.id.pinch_move_helper);
            pinchHelper.setScaleX(1.2f);
            pinchHelper.setScaleY(1.2f);
        }

        // Clears leftover right, left and smile captures from an earlier session so a
        // half-finished sequence cannot be uploaded; selfie.jpg (index 3) is not removed here.
        File directory = new File(getFilesDir(), getResources().getString(R.string.image_folder));
        if (new File(directory, fileNames[0]).exists()) new File(directory, fileNames[0]).delete();
        if (new File(directory, fileNames[1]).exists()) new File(directory, fileNames[1]).delete();
        if (new File(directory, fileNames[2]).exists()) new File(directory, fileNames[2]).delete();
        submitButton.setText("Upload");
        submitButton.setEnabled(false);
    }

    /**
     * Builds the selfie's touch handler: drag translates and two-finger pinch scales the image
     * matrix, the current view is drawn into a bitmap on each event, and 800 ms after the next
     * pre-draw the image is saved (when no gesture is active) and checked for exactly one face.
     * Returning true keeps the view receiving the whole gesture.
     */
    private View.OnTouchListener onTouchListener (){
        return (v, event) -> {
            // handle touch events here
            dumpEvent(event);

            Log.d(TAG,"Inside onTouch....................................");

            // Masking strips the pointer index from multi-touch actions, so POINTER_DOWN and
            // POINTER_UP match whichever finger they belong to.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Drag starts from a snapshot of the current transform and the touch position;
                    // ACTION_MOVE translates relative to both.
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    Log.d(TAG, "mode=DRAG");
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Pinch start: the distance between the first two fingers becomes the
                    // reference for scaling.
                    oldDist = (float) spacing(event);
                    Log.d(TAG, "oldDist=" + oldDist);
                    // Zoom is entered only when the fingers are more than 10 px apart; closer
                    // touches would give unstable scale ratios.
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                        Log.d(TAG, "mode=ZOOM");
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) {
                        // Restoring the saved matrix first means each move applies the total
                        // offset since touch-down, not a delta added on top of the last move.
                        matrix.set(savedMatrix);
                        // create the transformation in the matrix of points
                        matrix.postTranslate(event.getX() - start.x, event.getY()
                                - start.y);
                    } else if (mode == ZOOM) {
                        // Same 10 px floor as at pinch start, so a near-zero distance never turns
                        // into a tiny scale factor.
                        float newDist = (float) spacing(event);
                        Log.d(TAG, "newDist=" + newDist);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            // scale > 1 zooms in, scale < 1 zooms out
                            float scale = newDist / oldDist;
                            // Scale is the ratio of current to starting finger distance, pivoted
                            // on the fingers' midpoint: fingers moving from 200 px to 300 px apart
                            // give 1.5x; from 200 px to 100 px, 0.5x.
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                    }
                    break;
            }

            // Offscreen bitmap the size of the selfie view; drawing the view into it after
            // setImageMatrix captures exactly the panned and zoomed framing the user sees. Low-RAM
            // devices use RGB_565.
            Bitmap result = Bitmap.createBitmap(selfie.getWidth(), selfie.getHeight(),
                            (((ActivityManager) getSystemService(ACTIVITY_SERVICE)).isLowRamDevice() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888));
            // The view must be in MATRIX scale type (set by onComplete) for this matrix to affect
            // how the image is drawn.
            selfie.setImageMatrix(matrix);
            Canvas canvas = new Canvas(result);
            selfie.draw(canvas);

            // A one-shot pre-draw listener is added on every touch event; it removes itself on its
            // first call so listeners do not pile up across frames.
            final ViewTreeObserver vto = selfie.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    vto.removeOnPreDrawListener(this);

                    // Starts true; the delayed task sets it false when the drawable is not a
                    // usable bitmap. onPreDraw returns the value synchronously, before the 800 ms
                    // task has run.
                    AtomicBoolean hasError = new AtomicBoolean();
                    hasError.set(true);
                    // The 800 ms delay lets the last matrix change render before the image is read
                    // and saved.
                    selfie.postDelayed(() -> {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        BufferedOutputStream bos = null;
                        Bitmap arr;

                        try {
                            // The cast throws when the view holds no drawable or a non-bitmap
                            // drawable; the catch reports to Crashlytics, shows a retry toast and
                            // skips saving and detection.
                            arr = ((BitmapDrawable) selfie.getDrawable()).getBitmap();
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().setCustomKey("Image", "Selfie");
                            FirebaseCrashlytics.getInstance().recordException(e);
                            Toast.makeText(thisActivity, "An error occurred. Please try to upload again", Toast.LENGTH_LONG).show();
                            hasError.set(false);
                            arr = null;
                        }

                        if (arr != null) {
                            // Saves only when the gesture is over (an UP sets NONE), so mid-drag
                            // frames are not written to disk.
                            if (mode == NONE) {
                                Log.w(TAG, "Saving selfie image");
                                // Quality 100 keeps the JPEG as close to the drawn framing as the
                                // format allows; selfie.jpg is what the PHOTO upload reads.
                                result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                File directory = new File(getFilesDir(), getResources().getString(R.string.image_folder));
                                // Create imageDir
                                if (!directory.exists()) directory.mkdirs();
                                File mypath = new File(directory, "selfie.jpg");
                                try {
                                    bos = new BufferedOutputStream(new FileOutputStream(mypath));
                                    bos.write(baos.toByteArray());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        if (bos != null) {
                                            bos.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                AttachmentFile file = new AttachmentFile();
                                file.setFile(mypath);
                                file.setImageData(baos.toByteArray());
                                file.setSize(baos.toByteArray().length);
                                file.setThumbNail(baos.toByteArray());
                            }
                            // Still-image detector: faces narrower than 40 % of the image width
                            // are not reported, which forces a close-up.
                            FaceDetectorOptions faceDetectorOptions =
                                    new FaceDetectorOptions.Builder()
                                            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                                            .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                                            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                                            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                                            .enableTracking()
                                            .setMinFaceSize(0.4f)
                                            .build();
                            // A new client is created for each pass rather than reused from the
                            // field.
                            detector = FaceDetection.getClient(faceDetectorOptions);
                            TextView outputText = (TextView) findViewById(R.id.selfieResult);
                            // Detection runs on the drawable's own bitmap with rotation 0, not on
                            // the framed snapshot that was saved.
                            InputImage image = InputImage.fromBitmap(arr, 0);
                            detector.process(image)
                                    .addOnSuccessListener(
                                            faces -> {
                                                // Exactly one face makes the upload button visible
                                                // and enabled; zero or several only show a warning
                                                // and leave the button as it was.
                                                if (faces.size() == 1) {
                                                    outputText.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.holo_green_dark));
                                                    outputText.setText("Valid face detected. To be verified.");
                                                    submitButton.setVisibility(View.VISIBLE);
                                                    submitButton.setEnabled(true);
                                                } else if (faces.size() > 1) {
                                                    outputText.setTextColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));
                                                    outputText.setText("More than one face detected. Please correct.");
                                                } else {
                                                    outputText.setTextColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));
                                                    outputText.setText("No valid face detected. Please correct.");
                                                }
                                            })
                                    .addOnFailureListener(
                                            e -> {
                                                // Task failed with an exception
                                                e.printStackTrace();
                                            });
                        }
                    }, 800);
                    return hasError.get();
                }
            });
            return true;
        };
    }

    /** Show an event in the LogCat view, for debugging */
    private void dumpEvent(MotionEvent event) {
        // Labels indexed by masked action code, e.g. 5 (ACTION_POINTER_DOWN) gives "POINTER_DOWN";
        // codes 7 to 9 have placeholder labels.
        String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" , "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        // The masked code selects the label, so a pointer action still maps to its base name.
        sb.append("event ACTION_" ).append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // Shifting by ACTION_POINTER_ID_SHIFT (8) leaves the pointer index: action 0x0105 is
            // POINTER_DOWN for index 1.
            sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")" );
        }
        sb.append("[" );
        // Lists each active pointer as index, id and integer coordinates, separated by semicolons,
        // for the log line.
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#" ).append(i);
            sb.append("(pid " ).append(event.getPointerId(i));
            sb.append(")=" ).append((int) event.getX(i));
            sb.append("," ).append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";" );
        }
        sb.append("]" );
        Log.d("NewBiometricsX", sb.toString());
    }


    /** Determine the space between the first two fingers */
    private double spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; fingers at (100,100) and (400,500) give
        // sqrt(300^2 + 400^2) = 500. It needs two pointers, which the listener guarantees by
        // calling it only for pinch events.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
        // Average of the first two pointers: (100,100) and (400,500) give (250,300), the pivot for
        // zoom scaling.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Routes requestCode: if the needed permissions are missing it launches the request, whose
     * callback finishes the job; otherwise it starts the camera (TAKE_PHOTO) or opens the image
     * picker (ATTACH_FILE). Returns true only when it acted directly, false when it asked for
     * permissions or the code matched neither.
     */
    private boolean askPermissions(ActivityResultLauncher<String[]> permissionsLauncher) {
        // CAMERA_PERMISSION and FILE_PERMISSION must already be filled by onCreate, or
        // hasPermissions treats the null array as not granted.
        if (requestCode == TAKE_PHOTO && !hasPermissions(CAMERA_PERMISSION)) {
            permissionsLauncher.launch(CAMERA_PERMISSION);
        } else if (requestCode == ATTACH_FILE && !hasPermissions(FILE_PERMISSION)) {
            permissionsLauncher.launch(FILE_PERMISSION);
        } else {
            // Permissions are already held here, so the camera can bind immediately.
            if (requestCode == TAKE_PHOTO) {
                Log.w(TAG, "LAUNCH CAMERA INTENT FROM BOTTOM");
                startCamera();
                return true;
            }
            if (requestCode == ATTACH_FILE) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setFlags(intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                resultIntentHandler.launch(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks every permission in order and stops at the first one not granted. A null array counts
     * as not granted, while an empty array counts as granted.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(thisActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Log.d("PERMISSIONS", "Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }

    /**
     * Every interaction stamps the current time into the last-activity fields of AccountsActivity
     * and LocationService.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    /**
     * Builds a timestamped path of the form JPEG_yyyyMMdd_HHmmss.jpg in the image folder, creating
     * the folder but not the file.
     */
    private File createImageFile() throws Exception {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File storageDir = new File(getFilesDir(), getResources().getString(R.string.image_folder));
        try {

            storageDir.mkdirs();
            return new File(storageDir, imageFileName + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getCause());
        }
    }

    /**
     * An empty name falls back to the timestamped form; any other name is used as given inside the
     * image folder.
     */
    private File createImageFile(String fileName) throws Exception {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName;
        if (fileName.isEmpty()) {
            imageFileName = "JPEG_" + timeStamp + ".jpg";
        } else imageFileName = fileName;

        File storageDir = new File(getFilesDir(), getResources().getString(R.string.image_folder));
        try {
            storageDir.mkdirs();
            return new File(storageDir, imageFileName);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getCause());
        }
    }

    /**
     * Defers entirely to the default back handling, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.w(TAG, "Back pressed");
    }

    /**
     * Both the app's home id and the platform's home id act as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.home || id == android.R.id.home) {
            onBackPressed();
            return false;
        }
        return false;
    }

    /**
     * Releases the camera when the activity is no longer visible; the next startCamera call binds
     * it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            cameraProvider.get().unbindAll();
        } catch (Exception e) {
        }
    }

    /**
     * Redo link: restarts capture for the current mode. PHOTO re-shows the camera and buttons;
     * PROFILE_IMAGE_SMILE resets the layout, deletes all four capture files and restarts the
     * head-turn sequence; any other action or document type only shows a toast.
     */
    @Override
    public void onClick(View v) {
        // redo_text is the only view that registers this activity as its click listener.
        if (v.getId() == R.id.redo_text) {
            if (getIntent().getAction().equalsIgnoreCase("za.co.talderex.ficadocs") &&
                    getIntent().getSerializableExtra("document").equals(DocumentType.PHOTO)) {
                ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.main_layout);
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(layout);
                SeekBar seekY = (SeekBar) findViewById(R.id.seek_y);
                ViewGroup.LayoutParams lp1 = seekY.getLayoutParams();
                lp1.width = previewView.getWidth() / 2;
                seekY.setLayoutParams(lp1);
                constraintSet.connect(R.id.seek_y, ConstraintSet.TOP, R.id.container, ConstraintSet.TOP);
                constraintSet.connect(R.id.seek_y, ConstraintSet.END, R.id.container, ConstraintSet.START);
                constraintSet.applyTo(layout);
                viewFinderTitle.setText("Video clip");
                findViewById(R.id.intro_0).setVisibility(View.GONE);
                findViewById(R.id.container).setVisibility(View.VISIBLE);
                findViewById(R.id.selfiecontainer).setVisibility(View.VISIBLE);
                revealFAB();
                requestCode = TAKE_PHOTO;
                askPermissions(permissionsLauncher);
            } else if (getIntent().getAction().equalsIgnoreCase("za.co.talderex.ficadocs") &&
                    getIntent().getSerializableExtra("document").equals(DocumentType.PROFILE_IMAGE_SMILE)) {
                // startCamera creates a new FaceDetect, so its one-shot flags and blink count
                // start fresh for the repeated sequence.
                profiles = true;
                ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.main_layout);
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(layout);
                SeekBar seekY = (SeekBar) findViewById(R.id.seek_y);
                ViewGroup.LayoutParams lp1 = seekY.getLayoutParams();
                lp1.width = previewView.getWidth() / 2;
                seekY.setLayoutParams(lp1);
                constraintSet.connect(R.id.seek_y, ConstraintSet.TOP, R.id.container, ConstraintSet.TOP);
                constraintSet.connect(R.id.seek_y, ConstraintSet.END, R.id.container, ConstraintSet.START);
                constraintSet.applyTo(layout);
                findViewById(R.id.intro_0).setVisibility(View.GONE);
                findViewById(R.id.container).setVisibility(View.VISIBLE);

                findViewById(R.id.viewFinderTitle).setVisibility(View.VISIBLE);
                viewFinderTitle.setText("Video clip");

                // Several constraint sets are applied in turn; the last connection for a view's
                // TOP wins, so profileImages ends up below the instruction text, not the
                // container.
                ConstraintSet constraintSet2 = new ConstraintSet();
                constraintSet2.clone(layout);
                constraintSet2.connect(R.id.profileImages, ConstraintSet.TOP, R.id.container, ConstraintSet.BOTTOM, 5);
                constraintSet2.applyTo(layout);

                ConstraintSet constraintSet1 = new ConstraintSet();
                constraintSet1.clone(layout);
                constraintSet1.connect(R.id.selfiecontainer, ConstraintSet.TOP, R.id.container, ConstraintSet.BOTTOM, 15);
                constraintSet1.applyTo(layout);
                findViewById(R.id.selfie_instructions).setVisibility(View.VISIBLE);
                findViewById(R.id.selfiecontainer).setVisibility(View.GONE);
                findViewById(R.id.profileImages).setVisibility(View.GONE);
                selfie.setImageDrawable(null);
                ConstraintSet constraintSet3 = new ConstraintSet();
                constraintSet3.clone(layout);
                constraintSet3.connect(R.id.profileImages, ConstraintSet.TOP, R.id.instruction, ConstraintSet.BOTTOM, 15);
                constraintSet3.applyTo(layout);
                // All four capture files are removed so neither earlier profile shots nor a selfie
                // can be uploaded with the new sequence.
                File directory = new File(getFilesDir(), getResources().getString(R.string.image_folder));
                if (new File(directory, fileNames[RIGHT_PROFILE / 10]).exists())
                    new File(directory, fileNames[RIGHT_PROFILE / 10]).delete();
                if (new File(directory, fileNames[LEFT_PROFILE / 10]).exists())
                    new File(directory, fileNames[LEFT_PROFILE / 10]).delete();
                if (new File(directory, fileNames[BLINK_PROFILE / 10]).exists())
                    new File(directory, fileNames[BLINK_PROFILE / 10]).delete();
                if (new File(directory, fileNames[SELFIE / 10]).exists())
                    new File(directory, fileNames[SELFIE / 10]).delete();
                // The instruction text reappears one second after the layout change.
                viewFinderTitle.postDelayed(()-> findViewById(R.id.instruction).setVisibility(View.VISIBLE),1000);
                // startButton is never assigned in this class, hence the null guard.
                if (startButton != null) startButton.setEnabled(false);
                state = RIGHT_PROFILE;
                requestCode = TAKE_PHOTO;
                askPermissions(permissionsLauncher);
            } else {
                Toast.makeText(thisActivity, "Please remove headset first", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same test as hasPermissions without null handling or logging; an empty array returns true.
     */
    private boolean hasPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(thisActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Receives GetImageTask's result for an attached image. A null file or missing image data ends
     * silently. Otherwise the bytes are decoded, framed with CENTER_CROP, and that framing is
     * copied into matrix and savedMatrix before switching to MATRIX, so pan and zoom start from
     * what the user already sees.
     */
    @Override
    public void onComplete(Object data) {
        AttachmentFile file = (AttachmentFile) data;
        if (file == null || file.getImageData() == null) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        // Decoding follows the same low-RAM rule as the Glide options: RGB_565 on low-RAM devices,
        // ARGB_8888 elsewhere.
        options.inPreferredConfig = (((ActivityManager) getSystemService(ACTIVITY_SERVICE)).isLowRamDevice() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
        Bitmap myBitmap = BitmapFactory.decodeByteArray(file.getImageData(), 0, file.getImageData().length, options);
        selfie.setScaleType(ImageView.ScaleType.CENTER_CROP);
        selfie.setImageBitmap(myBitmap);
        // ImageView has just computed the centre-crop transform for the new bitmap; copying it
        // keeps the image from jumping when the scale type changes below.
        matrix.set(selfie.getImageMatrix());
        savedMatrix.set(matrix);
        selfie.setScaleType(ImageView.ScaleType.MATRIX);
        selfie.postInvalidate();

        FaceDetectorOptions faceDetectorOptions =
                new FaceDetectorOptions.Builder()
                        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                        .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                        .enableTracking()
                        .setMinFaceSize(0.4f)
                        .build();
        // Detection runs on the decoded bitmap at rotation 0; GetImageTask already applied the
        // EXIF rotation before encoding.
        detector = FaceDetection.getClient(faceDetectorOptions);
        findViewById(R.id.image_tools).setVisibility(View.VISIBLE);
        TextView outputText = (TextView) findViewById(R.id.selfieResult);
        InputImage image = InputImage.fromBitmap(myBitmap, 0);
        detector.process(image)
                .addOnSuccessListener(
                        faces -> {
                            // One face enables upload only under the ficadocs action; zero or
                            // several faces disable it under any action.
                            if (faces.size() == 1) {
                                outputText.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.holo_green_dark));
                                outputText.setText("Valid face detected. To be verified.");
                                if (getIntent().getAction().equalsIgnoreCase("za.co.talderex.ficadocs"))
                                    submitButton.setEnabled(true);
                            } else if (faces.size() > 1) {
                                outputText.setTextColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));
                                outputText.setText("More than one face detected. Please correct.");
                                submitButton.setEnabled(false);
                            } else {
                                outputText.setTextColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));
                                outputText.setText("No valid face detected. Please correct.");
                                submitButton.setEnabled(false);
                            }
                        })
                .addOnFailureListener(
                        e -> {
                            // Task failed with an exception
                            e.printStackTrace();
                        });

    }

    //    A method that lets us capture images with the CameraX API is takePhoto():
    private void takePhoto(int code) {
        // Captures one profile shot for code (RIGHT_PROFILE, LEFT_PROFILE or BLINK_PROFILE) into
        // fileNames[code / 10]. After saving it plays the shutter sound, shows the next guide
        // image, loads the shot into its thumbnail and, after the blink shot, ends the sequence:
        // guides hidden, upload enabled, volume restored, camera unbound.
        try {
            // Any existing file for this code is deleted and recreated empty, so a repeated
            // sequence overwrites the earlier shot.
            File photoFile = createFile(code);
            if (photoFile.exists()) {
                Log.e(TAG, "Delete and create file " + photoFile.getAbsolutePath());
                photoFile.delete();
                photoFile.createNewFile();
            } else {
                Log.e(TAG, "File " + photoFile.getAbsolutePath());
                photoFile.createNewFile();
            }

            // Setup image capture metadata
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();

            // Setup image capture listener which is triggered after photo has
            // been taken
            imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this),
                    new ImageCapture.OnImageSavedCallback() {
                        @Override
                        public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                            TextView text = findViewById(R.id.viewFinderTitle);
                            // Posted to the title view so the sound runs on the UI thread once the
                            // save has completed.
                            text.post(() -> {
                                final MediaPlayer mMediaPlayer = MediaPlayer.create(thisActivity, R.raw.camera_shutter);
                                final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                assert audioManager != null;
                                // The current music-stream volume is remembered so the completion
                                // listener can put it back after the shutter sound.
                                int previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                // Requests volume index 100 on the music stream so the shutter is
                                // audible.
                                audioManager.setStreamVolume(
                                        AudioManager.STREAM_MUSIC,
                                        100, 0);
                                mMediaPlayer.setLooping(false);
                                mMediaPlayer.start();
                                // Releases the player and restores the volume read just before
                                // playback.
                                mMediaPlayer.setOnCompletionListener(mp -> {
                                    mp.release();
                                    audioManager.setStreamVolume(
                                            AudioManager.STREAM_MUSIC,
                                            previousVolume, 0);
                                });
                            });
                            // Each code loads its own thumbnail and prepares the next step: the
                            // right shot shows the look-left guide, the left shot shows the blink
                            // guide, and the blink shot finishes the sequence.
                            thisActivity.runOnUiThread(() -> {
                                try {
                                    RequestOptions requestOptions;
                                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                                    assert activityManager != null;
                                    if (activityManager.isLowRamDevice())
                                        requestOptions = new RequestOptions()
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .format(DecodeFormat.PREFER_RGB_565)
                                                .skipMemoryCache(true);
                                    else requestOptions = new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .format(DecodeFormat.PREFER_ARGB_8888)
                                            .skipMemoryCache(true);

                                    ImageView view = null;
                                    if (code == RIGHT_PROFILE) {
                                        view = (ImageView) findViewById(R.id.right_profile);
                                        Glide.with(thisActivity).load(ResourcesCompat.getDrawable(getResources(), R.drawable.look_left, getTheme())).apply(requestOptions).into(leftProfile);
                                        leftProfile.setAlpha(0.7f);
                                    } else if (code == LEFT_PROFILE) {
                                        // The blink guide appears only after the left profile has
                                        // been captured.
                                        view = (ImageView) findViewById(R.id.left_profile);
                                        Glide.with(thisActivity).load(ResourcesCompat.getDrawable(getResources(), R.drawable.blink, getTheme())).apply(requestOptions).into(blinkProfile);
                                        blinkProfile.setAlpha(0.7f);
                                    } else if (code == BLINK_PROFILE) {
                                        // Final step: the tilt bars and instruction disappear, the
                                        // thumbnails show, and upload becomes possible.
                                        view = (ImageView) findViewById(R.id.id_profile);
                                        TextView instruction = (TextView) findViewById(R.id.instruction);
                                        instruction.setVisibility(View.GONE);
                                        findViewById(R.id.seek_x).setVisibility(View.GONE);
                                        findViewById(R.id.seek_y).setVisibility(View.GONE);
                                        thisActivity.findViewById(R.id.profileImages).setVisibility(View.VISIBLE);
                                        submitButton.setText("Upload");
                                        submitButton.setEnabled(true);
                                        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                        assert audioManager != null;
                                        audioManager.setStreamVolume(
                                                AudioManager.STREAM_MUSIC,
                                                userVolume, 0);
                                        text.setText(getResources().getString(R.string.ficadocuments_biometrics_done));
                                        // Unbinding stops preview and analysis, so no further
                                        // frames reach FaceDetect after the last capture.
                                        cameraProvider.get().unbindAll();
                                    }

                                    // Only the three profile codes reach this method, so view is
                                    // assigned before use.
                                    loadImage(view, fileNames[code / 10]);
                                    view.setAlpha((float) 1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }

                        @Override
                        public void onError(@NonNull ImageCaptureException exception) {
                            exception.printStackTrace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an image file into view with its EXIF rotation applied, centre-cropped. 500 ms later
     * it draws the view into a bitmap of the view's size, saves that JPEG back over the same file,
     * shows the re-decoded copy and runs face detection on it. The stored file therefore holds the
     * on-screen crop: a 300x400 view yields a 300x400 JPEG.
     */
    private void loadImage(ImageView view, String fileName) {
        // Get the image dimensions
        File directory = new File(getFilesDir(), getResources().getString(R.string.image_folder));
        File mypath = new File(directory, fileName);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        // inMutable returns a bitmap that can be modified after decoding.
        Bitmap arr = BitmapFactory.decodeFile(mypath.getAbsolutePath(), options);
        ExifInterface exif;
        int rotate = 0;

        try {
            // Reading EXIF can fail on a missing or unreadable file; the catch leaves the rotation
            // at 0.
            exif = new ExifInterface(mypath.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations are handled; any other orientation, including mirrored
            // ones, falls into the default case and is shown unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A rotation of 90 swaps the dimensions: a 400x300 bitmap becomes 300x400. With rotation 0
        // the matrix is identity and the copy keeps its size.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);

        arr = Bitmap.createBitmap(arr, 0, 0, arr.getWidth(), arr.getHeight(), matrix, true);

        // CENTER_CROP fills the view, trimming whichever side overflows; that framing is what the
        // delayed snapshot captures.
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageBitmap(arr);
        view.postInvalidate();

        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        Matrix smatrix = new Matrix(view.getImageMatrix());
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), smatrix, true);
        view.setImageBitmap(bitmap);

        // The delay gives the view time to lay out and draw the new bitmap so getWidth and
        // getHeight are non-zero when the snapshot is taken.
        view.postDelayed(() -> {
            // The snapshot has the view's own size, not the image's; low-RAM devices use RGB_565.
            Bitmap result1 = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    (((ActivityManager) getSystemService(ACTIVITY_SERVICE)).isLowRamDevice() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888));
            final Canvas canvas = new Canvas(result1);
            view.draw(canvas);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality 100; these are the bytes written to disk and later uploaded.
            result1.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            Image imageDto = new Image();
            imageDto.setFace(false);
            imageDto.setImageId("");
            imageDto.setImageBytes(bytes.toByteArray());
            // Overwrites the source file with the cropped, rotated snapshot; any later load of
            // this name sees the crop, not the camera frame.
            saveFile(mypath, bytes.toByteArray());
            Log.w("NewBiometricsX", "Image size: " + bytes.size());
            // Switching to MATRIX with an identity matrix below shows the re-decoded bitmap at its
            // natural size, which equals the view size after scaling.
            view.setScaleType(ImageView.ScaleType.MATRIX);
            Bitmap bm = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.toByteArray().length);
            // Scaling to the view's exact width and height makes the identity matrix a 1:1 fit.
            bm = Bitmap.createScaledBitmap(bm, view.getWidth(), view.getHeight(), true);
            view.setImageMatrix(new Matrix());
            view.setImageBitmap(bm);
            view.postInvalidate();
            view.setImageBitmap(bm);

            FaceDetectorOptions faceDetectorOptions =
                    new FaceDetectorOptions.Builder()
                            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                            .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                            .enableTracking()
                            .setMinFaceSize(0.4f)
                            .build();
            detector = FaceDetection.getClient(faceDetectorOptions);
            TextView outputText = (TextView) findViewById(R.id.selfieResult);
            // Detection uses the on-screen copy at rotation 0 since the rotation was already baked
            // in.
            InputImage image = InputImage.fromBitmap(bm, 0);
            detector.process(image)
                    .addOnSuccessListener(
                            faces -> {
                                // Same outcome handling as onComplete: one face enables upload
                                // only under the ficadocs action, while zero or several faces
                                // disable it.
                                if (faces.size() == 1) {
                                    outputText.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.holo_green_dark));
                                    outputText.setText("Valid face detected. To be verified.");
                                    if (getIntent().getAction().equalsIgnoreCase("za.co.talderex.ficadocs"))
                                        submitButton.setEnabled(true);
                                } else if (faces.size() > 1) {
                                    outputText.setTextColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));
                                    outputText.setText("More than one face detected. Please correct.");
                                    submitButton.setEnabled(false);
                                } else {
                                    outputText.setTextColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));
                                    outputText.setText("No valid face detected. Please correct.");
                                    submitButton.setEnabled(false);
                                }
                            })
                    .addOnFailureListener(
                            e -> {
                                // Task failed with an exception
                                e.printStackTrace();
                            });

        }, 500);
    }

    /**
     * Replaces the file at myPath with bytes. An empty array writes nothing and leaves any
     * existing file in place. When the file cannot be created, an error is logged and nothing is
     * written.
     */
    private void saveFile(File myPath, byte[] bytes) {
        if (bytes.length > 0) {
            BufferedOutputStream bos = null;
            try {
                // Deleting first makes createNewFile return true, which is the condition for
                // writing.
                if (myPath.exists()) myPath.delete();
                boolean result = myPath.createNewFile();
                if (result) {
                    bos = new BufferedOutputStream(new FileOutputStream(myPath));
                    Log.w("IMAGE", "Saving image bytes..." + bytes.length + " : " + myPath.getName());
                    bos.write(bytes);
                    bos.close();
                } else {
                    Log.e(TAG, "UNABLE TO CREATE NEW FILE!!");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void startCamera() {
        // Camera setup is asynchronous: the provider future resolves later and the listener does
        // the binding on the main thread.
        cameraProviderFuture = ProcessCameraProvider.getInstance(thisActivity);
        cameraProviderFuture.addListener(() -> {
            try {
                previewView = (PreviewView) findViewById(R.id.previewView);

                // Preview
                preview = new Preview.Builder()
                        .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                        .build();
                // Connects the preview to the PreviewView surface; the aspect ratio is 4:3.
                preview.setSurfaceProvider(previewView.getSurfaceProvider());

                // Used to bind the lifecycle of cameras to the lifecycle owner
                cameraProvider = new AtomicReference<>(cameraProviderFuture.get());

                // Clears any use cases from an earlier call (for example after redo) so the new
                // preview, capture and analysis can be bound without conflict.
                this.cameraProvider.get().unbindAll();

                // Choose the camera by requiring a lens facing
                CameraSelector cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;

                // A missing or outdated Play services install only shows the system error dialog;
                // setup continues either way.
                int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(thisActivity);
                if (code != ConnectionResult.SUCCESS) {
                    Dialog dlg =
                            GoogleApiAvailability.getInstance().getErrorDialog(thisActivity, code, RC_HANDLE_GMS);
                    dlg.show();
                }

                // The analysis target and overlay below are derived from the preview's current
                // pixel size.
                Log.w(TAG, String.format("%s x %s resolution", previewView.getWidth(), previewView.getHeight()));

                // Frames are requested at half the preview size, e.g. 540x720 for a 1080x1440
                // preview. KEEP_ONLY_LATEST drops older frames so detection works on the newest
                // one instead of falling behind.
                imageAnalyzer = new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(previewView.getWidth() / 2, previewView.getHeight() / 2))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();
                // A fresh analyzer per start resets the one-shot flags and blink count, and
                // re-initialises both seek bars.
                faceDetect = new FaceDetect(thisActivity);
                // Capture favours speed and asks for a 714x1071 portrait resolution with rotation
                // 0.
                imageCapture = new ImageCapture.Builder()
                        .setTargetRotation(Surface.ROTATION_0)
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .setDefaultResolution(new Size(714, 1071))
                        .build();
                // The analyzer runs on the main executor, so its callbacks can update views
                // directly.
                imageAnalyzer.setAnalyzer(ContextCompat.getMainExecutor(thisActivity), faceDetect);
                // Bind use cases to camera
                camera = cameraProvider.get().bindToLifecycle(thisActivity, cameraSelector, imageCapture, preview, imageAnalyzer);
                // Starts fully zoomed out each time the camera binds.
                camera.getCameraControl().setLinearZoom(0.0f);

                // The face oval is inset a quarter of the width on each side and 15 px top and
                // bottom: a 1080x1440 preview gives the rectangle (270, 15, 810, 1425).
                float space = previewView.getWidth() / 4.0f;

                RectF rect = new RectF(space, 15,previewView.getWidth() - space, previewView.getHeight() - 15);
                Log.w("RECT", String.format("w:%s h:%s", previewView.getWidth(), previewView.getHeight()));
                ImageOvalOverlay imageOvalOverlay = thisActivity.findViewById(R.id.ovalOverlay);
                // The overlay draws its oval inside rect; the meaning of the second argument is
                // set by ImageOvalOverlay.
                imageOvalOverlay.setCircle(rect, 250);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }, ContextCompat.getMainExecutor(thisActivity));
    }

    //used for facial recognition
    private class FaceDetect implements ImageAnalysis.Analyzer {
        /**
         * Analyzer that turns each camera frame into head-pose feedback and capture triggers: yaw
         * and pitch drive two seek bars coloured green or red, and the state machine fires
         * takePhoto for each step. isBusy lets only one frame be in detection at a time; frames
         * arriving meanwhile are not processed.
         */
        AtomicBoolean isBusy = new AtomicBoolean(false);
        /**
         * One-shot guards: once a profile has been captured in this instance, its branch cannot
         * fire again even if state comes back round.
         */
        AtomicBoolean lookedLeft = new AtomicBoolean(false);
        AtomicBoolean lookedRight = new AtomicBoolean(false);
        AtomicBoolean lookedUp = new AtomicBoolean(false);
        /**
         * Set after the blink capture; smile and lookedUp are not read anywhere in this class.
         */
        AtomicBoolean smile = new AtomicBoolean(false);
        List<Float> xes = new ArrayList<>();
        List<Float> ys = new ArrayList<>();
        /**
         * Counts processed one-face frames; the seek bars are updated on every third, e.g. frames
         * 3, 6 and 9, to limit how often they jump.
         */
        int counter = 0;
        /**
         * Number of frames with an eye nearly closed while facing forward; the blink capture fires
         * once it exceeds 2, i.e. on the third such frame.
         */
        private int blink = 0;

        /**
         * Field initialisers run when startCamera constructs the analyzer, after setContentView,
         * so these lookups succeed.
         */
        SeekBar seekY = (SeekBar) findViewById(R.id.seek_y);
        SeekBar seekX = (SeekBar) findViewById(R.id.seek_x);

        private FaceDetector faceDetector;

        /**
         * Green bands, with strict bounds. seekX (showing yaw) is green between 35 and 45 around
         * its centre 40, and seekY (showing pitch) between 10 and 20 around its centre 15. So
         * seekX at 45 or seekY at 10 already shows red.
         */
        private int eulerXGreenMin = 35;
        private int eulerXGreenMax = 45;
        private int eulerYGreenMin = 10;
        private int eulerYGreenMax = 20;
        /**
         * Head yaw must pass 30 degrees in either direction to trigger a profile capture;
         * eulerXTrigger is not read in this class.
         */
        private int eulerYTrigger = 30;
        private int eulerXTrigger = 15;

        private Context context;

        /**
         * Sets up the tilt indicators: seekX ranges 0 to 80 with 40 as centre, seekY 0 to 30 with
         * 15 as centre, then creates the streaming detector.
         */
        FaceDetect(Context context) {
            this.context = context;
            seekX.setMax(80);
            seekX.setProgress(40);
            // SeekBar.setMin exists from Android 8.0 (API 26), so newer versions set the minimum
            // directly; older ones get listeners that push any negative progress back to 0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                seekY.setMin(0);
                seekX.setMin(0);
            } else {
                seekX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (progress < 0) seekX.setProgress(0);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                seekY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (progress < 0) seekY.setProgress(0);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }

            // 15 is half of 30, so a level head sits in the middle of the bar.
            seekY.setMax(30);
            seekY.setProgress(15);
            seekX.setVisibility(View.VISIBLE);
            seekY.setVisibility(View.VISIBLE);

            // Streaming detector without contours or tracking; classification is what yields the
            // eye-open probabilities the blink step reads.
            FaceDetectorOptions faceDetectorOptions =
                    new FaceDetectorOptions.Builder()
                            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                            .setMinFaceSize(0.4f)
                            .build();

            faceDetector = FaceDetection.getClient(faceDetectorOptions);
            // Keeps the horizontal bar drawn above overlapping views.
            findViewById(R.id.seek_x).bringToFront();
        }

        /**
         * Called per camera frame on the main executor. One frame at a time is sent to ML Kit; its
         * success callback updates the warning, the seek bars and, with exactly one face, the
         * capture state; both callbacks release the busy flag and close the frame.
         */
        @Override
        public void analyze(@NonNull ImageProxy imageProxy) {

            // getImage is an experimental CameraX API, so its opt-in lint error is suppressed
            // here.
            @SuppressLint("UnsafeOptInUsageError") android.media.Image mediaImage = imageProxy.getImage();
            TextView warning = (TextView) findViewById(R.id.camera_position);
            TextView instruction = (TextView) findViewById(R.id.instruction);
            if (mediaImage != null) {
                // Claims the detector atomically; if a detection is still pending the frame is not
                // processed.
                if (isBusy.compareAndSet(false, true)) {
                    // Passing the frame's rotation lets ML Kit read the face upright, so the Euler
                    // angles are relative to the upright head.
                    InputImage image =
                            InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
                    faceDetector
                            .process(image)
                            .addOnSuccessListener(
                                    faces -> {
                                        // The flag is cleared first so the next frame can start
                                        // even if the handling below throws.
                                        isBusy.set(false);
                                        if (faces.size() == 1) {
                                            Face face = faces.get(0);

                                            // With exactly one face the "Face not valid" warning
                                            // is hidden.
                                            warning.setVisibility(View.GONE);

                                            // Incrementing and testing in one step: when the
                                            // counter reaches 3 it resets to 0, so the bars move
                                            // every third frame.
                                            if (++counter % 3 == 0) {
                                                counter = 0;
                                                // seekX = 40 - yaw: yaw 0 gives 40 (centre), yaw -30
                                                // gives 70, yaw 30 gives 10. seekY = 15 + pitch:
                                                // pitch 5 gives 20, just outside the green band
                                                // because the bound is strict.
                                                seekX.setProgress((int) (40 - face.getHeadEulerAngleY()));
                                                seekY.setProgress ((int) (15 + face.getHeadEulerAngleX ()));
                                            }

                                            // The green/red test reads the bar's current progress,
                                            // so between bar updates it reflects the last value
                                            // set, not this frame's angle.
                                            if (seekY.getProgress() < eulerYGreenMax && seekY.getProgress() > eulerYGreenMin) {
                                                // BlendModeColorFilter exists from Android 10 (Q);
                                                // older versions use the PorterDuff overload of
                                                // setColorFilter.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                    seekY.getThumb().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(thisActivity, R.color.colorGreenPlay), BlendMode.SRC_ATOP));
                                                    seekY.getProgressDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(thisActivity, R.color.colorGreenPlay), BlendMode.SRC_ATOP));
                                                } else {
                                                    seekY.getThumb().setColorFilter(ContextCompat.getColor(thisActivity, R.color.colorGreenPlay), PorterDuff.Mode.SRC_ATOP);
                                                    seekY.getProgressDrawable().setColorFilter(ContextCompat.getColor(thisActivity, R.color.colorGreenPlay), PorterDuff.Mode.SRC_ATOP);
                                                }
                                            } else {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                    seekY.getThumb().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(thisActivity, R.color.colorRed), BlendMode.SRC_ATOP));
                                                    seekY.getProgressDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(thisActivity, R.color.colorRed), BlendMode.SRC_ATOP));
                                                } else {
                                                    seekY.getThumb().setColorFilter(ContextCompat.getColor(thisActivity, R.color.colorRed), PorterDuff.Mode.SRC_ATOP);
                                                    seekY.getProgressDrawable().setColorFilter(ContextCompat.getColor(thisActivity, R.color.colorRed), PorterDuff.Mode.SRC_ATOP);
                                                }
                                            }

                                            // Same green/red logic for the yaw bar, using the 35
                                            // to 45 band around 40.
                                            if (seekX.getProgress() < eulerXGreenMax && seekX.getProgress() > eulerXGreenMin) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                    seekX.getThumb().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(thisActivity, R.color.colorGreenPlay), BlendMode.SRC_ATOP));
                                                    seekX.getProgressDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(thisActivity, R.color.colorGreenPlay), BlendMode.SRC_ATOP));
                                                } else {
                                                    seekX.getThumb().setColorFilter(ContextCompat.getColor(thisActivity, R.color.colorGreenPlay), PorterDuff.Mode.SRC_ATOP);
                                                    seekX.getProgressDrawable().setColorFilter(ContextCompat.getColor(thisActivity, R.color.colorGreenPlay), PorterDuff.Mode.SRC_ATOP);
                                                }
                                            } else {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                    seekX.getThumb().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(thisActivity, R.color.colorRed), BlendMode.SRC_ATOP));
                                                    seekX.getProgressDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(thisActivity, R.color.colorRed), BlendMode.SRC_ATOP));
                                                } else {
                                                    seekX.getThumb().setColorFilter(ContextCompat.getColor(thisActivity, R.color.colorRed), PorterDuff.Mode.SRC_ATOP);
                                                    seekX.getProgressDrawable().setColorFilter(ContextCompat.getColor(thisActivity, R.color.colorRed), PorterDuff.Mode.SRC_ATOP);
                                                }
                                            }
                                            // Right profile: yaw below -30 while in RIGHT_PROFILE,
                                            // once per instance. The thumbnails row is shown as
                                            // this first capture begins.
                                            if ((face.getHeadEulerAngleY() < -eulerYTrigger) && !lookedRight.get() && state == RIGHT_PROFILE) {
                                                thisActivity.findViewById(R.id.profileImages).setVisibility(View.VISIBLE);
                                                thisActivity.findViewById(R.id.profileImages).requestLayout();
                                                // State moves on before takePhoto so that frames
                                                // arriving while the capture runs asynchronously
                                                // already test the left-profile condition.
                                                state = LEFT_PROFILE;
                                                takePhoto(RIGHT_PROFILE);
                                                lookedRight.set(true);
                                                instruction.setText(getResources().getText(R.string.selfie_instruct_2));
                                            } else if ((face.getHeadEulerAngleY() > eulerYTrigger) && !lookedLeft.get() && state == LEFT_PROFILE) {
                                                // Left profile: yaw above +30 while in LEFT_PROFILE,
                                                // once per instance; the instruction then asks for
                                                // the blink.
                                                takePhoto(LEFT_PROFILE);
                                                state = BLINK_PROFILE;
                                                lookedLeft.set(true);
                                                instruction.setText(getResources().getText(R.string.selfie_instruct_4));
                                            }
                                            else if (state == BLINK_PROFILE) {
                                                // The eye-open probabilities are boxed Floats that
                                                // are null when ML Kit could not classify an eye;
                                                // unboxing a null throws, and this catch skips such
                                                // frames.
                                                try {
                                                    // A frame counts when either eye is below 10 % open
                                                    // and yaw is strictly within -5 to +5 degrees, so
                                                    // the blink has to happen facing forward.
                                                    // Consecutive frames of one long blink each count.
                                                    if (((face.getLeftEyeOpenProbability() < 0.1f) || (face.getRightEyeOpenProbability() < 0.1f)) && face.getHeadEulerAngleY() > -5 && face.getHeadEulerAngleY() < 5) {
                                                        blink++;
                                                    }
                                                    // The third counted frame captures. State returns to
                                                    // RIGHT_PROFILE, but lookedRight is already true, so
                                                    // no branch fires again in this instance.
                                                    if (blink > 2) {
                                                        smile.set(true);
                                                        state = RIGHT_PROFILE;
                                                        takePhoto(BLINK_PROFILE);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            // Zero or several faces: the warning is shown; when
                                            // there are several, the first face's roll angle is
                                            // logged.
                                            warning.setTextColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));
                                            warning.setText("Face not valid");
                                            if (!faces.isEmpty())
                                                Log.w(TAG, "EulerZ " + faces.get(0).getHeadEulerAngleZ());
                                        }
                                        // Closing the proxy hands the buffer back to CameraX so
                                        // the next frame can be delivered.
                                        imageProxy.close();
                                    })
                            .addOnFailureListener(
                                    e -> {
                                        Log.e("SCANNER", "Inside onFailure! ");
                                        e.printStackTrace();
                                        // On failure the busy flag is cleared and the frame
                                        // closed, just as on success, so analysis keeps running.
                                        isBusy.set(false);
                                        imageProxy.close();
                                    });
                }
            }
        }
    }

    /**
     * Unbinds the camera, cancels a provider lookup still in progress and drops the future so its
     * listener cannot start the camera after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            cameraProvider.get().unbindAll();
        } catch (Exception ignored) {
        }
        if (cameraProviderFuture != null) {
            cameraProviderFuture.cancel(true);
        }
        cameraProviderFuture = null;
        Log.e(TAG, "********************************************INSIDE ONDESTROY********************************************");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows both capture buttons and the selfie container and hides the hints; used when entering
     * or redoing selfie mode.
     */
    private void revealFAB() {
        CustomFAB DialFab = findViewById(R.id.takePhoto);
        CustomFAB DialFab2 = findViewById(R.id.attachPhoto);
        DialFab.setVisibility(View.VISIBLE);
        DialFab2.setVisibility(View.VISIBLE);
        findViewById(R.id.selfiecontainer).setVisibility(View.VISIBLE);
        findViewById(R.id.hints).setVisibility(View.GONE);
    }

    /**
     * Bridge from the activity-result launcher to activityResult, carrying the requestCode read
     * when the result arrived.
     */
    private void onNewActivityResult(int requestCode, int resultCode, Intent data) {
        activityResult(requestCode, resultCode, data);
    }
    /**
     * Only a successful ATTACH_FILE result is handled. The picked URI is read by GetImageTask
     * through TaskRunner with this activity as the callback, so the AttachmentFile arrives in
     * onComplete; cancelled picks and other codes are ignored.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "Inside onActivityresult");
        if (requestCode == ATTACH_FILE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // The URI is passed straight on; reading, rotating and encoding happen inside
            // GetImageTask.call.
            GetImageTask task = new GetImageTask(uri, thisActivity);
            new TaskRunner().executeAsync(task, thisActivity);
        }
    }

    /**
     * Removes the capture file for a code, e.g. 20 gives smile_profile.jpg; a file that is already
     * absent is no problem.
     */
    private void deleteFile(int requestCode) {
        File file;
        String fileName = fileNames[requestCode / 10];
        File directory = new File(getFilesDir(), getResources().getString(R.string.image_folder));
        file = new File(directory, fileName);
        if (file.exists()) file.delete();
    }

    /**
     * Returns the path for a capture code (code / 10 picks the name) and creates the image folder;
     * the file itself is not created. A code above 39 gives an index past the end of fileNames.
     */
    private File createFile(int requestCode) throws Exception {
        File file;
        String fileName = fileNames[requestCode / 10];
        File directory = new File(getFilesDir(), getResources().getString(R.string.image_folder));
        try {
            directory.mkdirs();
            file = new File(directory, fileName);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getCause());
        }
    }

    /**
     * Reads a whole file into memory. Any failure, including a missing file, comes out as an
     * IOException wrapping the cause, and the file is closed in every case.
     */
    public static byte[] readFile(File file) throws IOException {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(file, "r");
            long length = f.length();
            // Byte arrays are limited to int length, so the cast is checked: 3,000,000,000 bytes
            // casts to a different int, fails the comparison and is rejected.
            int size = (int) length;
            if (size != length) throw new IOException("File size >= 2 GB");
            byte[] b = new byte[size];
            f.readFully(b);
            return b;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            if (f != null) {
                f.close();
            }
        }
    }

    /**
     * Same write as saveFile, but performed on a new background thread, so the file may not be
     * written yet when this method returns.
     */
    private void reSaveFile(File myPath, byte[] bytes) {
        if (bytes.length > 0) {
            new Thread(() -> {
                BufferedOutputStream bos = null;
                try {
                    if (myPath.exists()) myPath.delete();
                    boolean result = myPath.createNewFile();
                    if (result) {
                        bos = new BufferedOutputStream(new FileOutputStream(myPath));
                        Log.w("IMAGE", "Saving image bytes..." + bytes.length + " : " + myPath.getName());
                        bos.write(bytes);
                        bos.close();
                    } else {
                        Log.e(TAG, "UNABLE TO CREATE NEW FILE!!");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * Background job for an attached image. It reads the EXIF orientation from the content stream,
     * decodes the image with Glide, rotates it upright, encodes it as JPEG at quality 80, writes
     * it to selfie.jpg and returns an AttachmentFile with the path, bytes, size, thumbnail and
     * URI. On failure it returns the AttachmentFile with its fields unset.
     */
    class GetImageTask implements Callable<Object> {

        private Uri imageUri;
        private Context context;
        private AttachmentFile newFile;
        private byte[] imageBytes;
        private String fileName;


        public GetImageTask(Uri imageUri, Context context) {
            this.imageUri = imageUri;
            this.context = context;
        }

        @Override
        public Object call() {
            try {
                // Created before any work so call() returns a non-null object even when reading
                // fails; onComplete then finds no image data and stops.
                newFile = new AttachmentFile();
                RequestOptions requestOptions;
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                assert activityManager != null;
                // Same low-RAM decoding rule as elsewhere: RGB_565 on low-RAM devices, ARGB_8888
                // otherwise, with caching off.
                if (activityManager.isLowRamDevice())
                    requestOptions = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .skipMemoryCache(true);
                else requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .skipMemoryCache(true);

                try {
                    int orientation = 0;
                    Bitmap bitmap = null;
                    // Only URIs with an authority (content URIs) are read; without one, bitmap
                    // stays null, compress throws, the inner catch logs it and the returned file
                    // has no image data.
                    if (imageUri.getAuthority() != null) {
                        // EXIF is read from its own stream, opened and closed by the
                        // try-with-resources; Glide opens the URI again separately.
                        try (InputStream is = context.getContentResolver().openInputStream(imageUri)) {
                            assert is != null;
                            ExifInterface exif = new ExifInterface(is);
                            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);
                            // submit().get() blocks until Glide has decoded the bitmap, so this
                            // call must not run on the main thread.
                            bitmap = Glide.with(thisActivity).asBitmap().load(imageUri).apply(requestOptions).submit().get();
                            fileName = getNameFromURI(imageUri);
                            Log.e("FILENAME", "Filename from uri: " + fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Asserts have effect only when assertions are enabled; otherwise a null
                    // bitmap throws at compress below.
                    assert bitmap != null;

                    // Only the three pure rotations are corrected; mirrored or normal orientations
                    // leave the bitmap as decoded.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bitmap = rotateImage(bitmap, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bitmap = rotateImage(bitmap, 270);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            bitmap = rotateImage(bitmap, 90);
                            break;
                    }

                    ByteArrayOutputStream buff = new ByteArrayOutputStream();
                    // Quality 80 keeps attached images smaller than the quality-100 camera
                    // captures.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, buff);
                    imageBytes = buff.toByteArray();

                    File directory = new File(getFilesDir(), getResources().getString(R.string.image_folder));
                    if (!directory.exists()) directory.mkdirs();
                    Log.e(TAG, "File name on 1521: " + fileName);
                    File directory1 = new File(getFilesDir(), getResources().getString(R.string.image_folder));
                    // The attachment overwrites selfie.jpg, the same file the PHOTO upload reads,
                    // so attaching replaces any earlier shot.
                    File mypath = new File(directory1, "selfie.jpg");
                    BufferedOutputStream bos = null;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(mypath));
                        bos.write(imageBytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (bos != null) {
                                bos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    newFile.setFile(mypath);
                    newFile.setImageData(imageBytes);
                    newFile.setSize(imageBytes.length);
                    newFile.setThumbNail(imageBytes);
                    newFile.setUri(imageUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return newFile;
        }
    }

    /**
     * Returns the DISPLAY_NAME column of the first row the content resolver reports for uri.
     */
    private String getNameFromURI(Uri uri) {
        Cursor c = getContentResolver().query(uri, null, null, null, null);
        c.moveToFirst();
        return c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
    }

    /**
     * Rotates by angle degrees around the origin; createBitmap shifts the result back into view,
     * and filtering smooths the resampling. 90 degrees turns 400x300 into 300x400.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Builds the JSON body from the capture files for documentType and posts it asynchronously.
     * Files are deleted once their bytes are read, so a second attempt after a failed request has
     * nothing left to send. An empty JSON string (serialisation never reached) only hides the
     * loading mask.
     */
    private void UploadDocument(String url, DocumentType documentType) {
        String json = "";
        // Biometrics payload: four documents in the fixed order right, left, up, smile, with user
        // id and phone number taken from the launching intent.
        if (documentType.equals(DocumentType.BIOMETRICS_DATA)) {
            Log.e(TAG, "INSIDE BIOMETRICS DATA INSIDE BIOMETRICS DATA INSIDE BIOMETRICS DATA INSIDE BIOMETRICS DATA ");
            SafeModeRequest safeModeRequest = new SafeModeRequest();
            safeModeRequest.setUserId(getIntent().getLongExtra("userId", 0));
            safeModeRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(getIntent().getStringExtra("cellNumber"), String.valueOf(27), thisActivity));
            // The list starts empty so the documents below can be appended in order.
            safeModeRequest.setRegistrationDocuments(new ArrayList<>());
            Log.w(TAG, "DeviceInfo: " + GsonHelper.customGson.toJson(safeModeRequest.getDeviceInfo()));
            try {
                // Each readFile failure (e.g. a missing capture) jumps to the catch, leaving json
                // empty so nothing is sent.
                RegistrationDocuments doc = new RegistrationDocuments();
                doc.setDocumentType(DocumentType.PROFILE_IMAGE_RIGHT);
                byte[] data = readFile(createFile(RIGHT_PROFILE));
                doc.setContent(data);
                safeModeRequest.getRegistrationDocuments().add(doc);
                RegistrationDocuments doc1 = new RegistrationDocuments();
                doc1.setDocumentType(DocumentType.PROFILE_IMAGE_LEFT);
                byte[] data1 = readFile(createFile(LEFT_PROFILE));
                doc1.setContent(data1);
                safeModeRequest.getRegistrationDocuments().add(doc1);
                RegistrationDocuments doc2 = new RegistrationDocuments();
                // Both the UP and the SMILE entries read smile_profile.jpg, so the blink capture
                // is sent twice under two types.
                doc2.setDocumentType(DocumentType.PROFILE_IMAGE_UP);
                byte[] data2 = readFile(createFile(BLINK_PROFILE));
                doc2.setContent(data2);
                safeModeRequest.getRegistrationDocuments().add(doc2);
                RegistrationDocuments doc3 = new RegistrationDocuments();
                doc3.setDocumentType(DocumentType.PROFILE_IMAGE_SMILE);
                byte[] data3 = readFile(createFile(BLINK_PROFILE));
                doc3.setContent(data3);
                safeModeRequest.getRegistrationDocuments().add(doc3);
                // Files are deleted only after all four reads succeed, so a failing read leaves
                // every capture on disk.
                deleteFile(LEFT_PROFILE);
                deleteFile(RIGHT_PROFILE);
                deleteFile(BLINK_PROFILE);
                json = GsonHelper.customGson.toJson(safeModeRequest);
            } catch (Exception e) {
                // The failure is recorded in Crashlytics with the phone number, user name and
                // document type as context.
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().setUserId(safeModeRequest.getDeviceInfo().getPhoneNumber());
                FirebaseCrashlytics.getInstance().setCustomKey("UserName", AccountsActivity.loggedInUser.getUserName());
                FirebaseCrashlytics.getInstance().setCustomKey("failedDoc", documentType.getText());
                FirebaseCrashlytics.getInstance().recordException(e);

            }
            // Logs each document's type and byte count.
            for (RegistrationDocuments doc : safeModeRequest.getRegistrationDocuments()) {
                Log.w(TAG, doc.getDocumentType() + ": " + doc.getContent().length);
            }
        } else {
            // Document-upload payload for the ficadocs action, filled with the logged-in user's
            // phone, dialling code and id.
            SubmitDocumentRequest safeModeRequest = new SubmitDocumentRequest();
            safeModeRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
            safeModeRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            RegistrationDocument document = new RegistrationDocument();
            Log.w(TAG, "On 1646 busy preparing for upload of " + documentType);
            safeModeRequest.setRegistrationDocuments(new ArrayList<>());
            // Selfie upload: sends selfie.jpg. The document is added and the file deleted only
            // when it has bytes; json is produced even if the list stays empty.
            if (documentType.equals(DocumentType.PHOTO)) {
                document.setDocumentType(documentType);
                // Starts with an empty byte array so the length check below is defined if readFile
                // throws before assigning.
                document.setContent(new byte[0]);
                try {
                    document.setContent(readFile(createFile(SELFIE)));
                    if (document.getContent().length > 0) {
                        safeModeRequest.getRegistrationDocuments().add(document);
                        deleteFile(SELFIE);
                    }
                    json = GsonHelper.customGson.toJson(safeModeRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().setCustomKey("failedDoc", "SELFIE");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    FirebaseCrashlytics.getInstance().setCustomKey("failedDoc", "");
                    FirebaseCrashlytics.getInstance().setUserId(AccountsActivity.loggedInUser.getTelNumber());
                    FirebaseCrashlytics.getInstance().setCustomKey("UserName", AccountsActivity.loggedInUser.getUserName());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (documentType.equals(DocumentType.PROFILE_IMAGE_SMILE)) {
                // Profile upload in the order left, right, smile, up. Each entry is added only
                // when its file has bytes, and left and right are deleted right after reading.
                document.setDocumentType(DocumentType.PROFILE_IMAGE_LEFT);
                try {
                    byte[] data = readFile(createFile(LEFT_PROFILE));
                    document.setContent(data);
                    if (document.getContent().length > 0) {
                        safeModeRequest.getRegistrationDocuments().add(document);
                        deleteFile(LEFT_PROFILE);
                    }
                    RegistrationDocument doc = new RegistrationDocument();
                    doc.setDocumentType(DocumentType.PROFILE_IMAGE_RIGHT);
                    data = readFile(createFile(RIGHT_PROFILE));
                    doc.setContent(data);
                    if (doc.getContent().length > 0) {
                        safeModeRequest.getRegistrationDocuments().add(doc);
                        deleteFile(RIGHT_PROFILE);
                    }
                    RegistrationDocument doc2 = new RegistrationDocument();
                    doc2.setDocumentType(DocumentType.PROFILE_IMAGE_SMILE);
                    // smile_profile.jpg is read for both SMILE and UP and deleted only after the
                    // second read, so both entries get the same bytes.
                    data = readFile(createFile(BLINK_PROFILE));
                    doc2.setContent(data);
                    if (doc2.getContent().length > 0) {
                        safeModeRequest.getRegistrationDocuments().add(doc2);
                    }
                    RegistrationDocument doc3 = new RegistrationDocument();
                    doc3.setDocumentType(DocumentType.PROFILE_IMAGE_UP);
                    data = readFile(createFile(BLINK_PROFILE));
                    doc3.setContent(data);
                    if (doc3.getContent().length > 0) {
                        safeModeRequest.getRegistrationDocuments().add(doc3);
                        deleteFile(BLINK_PROFILE);
                    }
                    json = GsonHelper.customGson.toJson(safeModeRequest);
                } catch (IOException e) {
                    // A missing profile file stops the sequence here; entries added before it are
                    // not serialised because json is still empty.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().setUserId(AccountsActivity.loggedInUser.getTelNumber());
                    FirebaseCrashlytics.getInstance().setCustomKey("UserName", AccountsActivity.loggedInUser.getUserName());
                    FirebaseCrashlytics.getInstance().setCustomKey("failedDoc", documentType.getText());
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Logs each document's type and size, then the request's voice text or "Null".
            for (RegistrationDocument doc : safeModeRequest.getRegistrationDocuments()) {
                Log.w(TAG, doc.getDocumentType() + ": " + doc.getContent().length);
            }
            Log.d(TAG, safeModeRequest.getVoiceText() == null ? "Null" : String.valueOf(safeModeRequest.getVoiceText().length()));
            Log.d(TAG, safeModeRequest.getVoiceText() != null ? safeModeRequest.getVoiceText() : "Null");
            Log.d(TAG, "--------------------------------------------------------------------------------");
        }

        // Anything thrown while building or enqueueing the request is printed; the loading mask
        // stays up in that case.
        try {
            Log.w(TAG, json);
            Log.d(TAG, "Connecting to "+url);
            // Nothing to send: hide the mask so the user can try again.
            if (json.isEmpty()) loadingMask.setVisibility(View.GONE);
            if (!json.isEmpty()) {
                // json.getBytes() uses the platform default charset, which is UTF-8 on Android,
                // matching the declared content type; the request is a POST to url.
                Request request = new Request.Builder().
                        url(url)
                        .addHeader("accept-encoding", "gzip,deflate")
                        .addHeader("content-type", "application/json; charset=UTF-8")
                        .addHeader("content-encoding", "gzip")
                        .addHeader("content-language", "en-US")
                        .post(RequestBody.create(json.getBytes()))
                        .build();
                OkHttpClient okHttpClient;

                // Connect, write and read each time out after 15 seconds; a timeout arrives in
                // onFailure.
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .addInterceptor(new GZipRequestInterceptor())
                        .addInterceptor(new GZipResponseInterceptor())
                        .build();

                Call call = okHttpClient.newCall(request);
                // OkHttp runs these callbacks on its own thread, so both hop to the UI thread
                // before touching views.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // Network failure: the exception text is shown as a toast and the mask is
                        // hidden so the user can retry.
                        thisActivity.runOnUiThread(() -> {
                            Log.e("getWebService", e.getMessage());
                            Toast.makeText(thisActivity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            loadingMask.setVisibility(View.GONE);
                            e.printStackTrace();
                        });
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) {
                        thisActivity.runOnUiThread(() -> {
                            try {
                                Log.e("Message", response.message());
                                // A body of exactly "timeout" (any case) is treated as a server
                                // timeout and shows the retry toast instead of being parsed.
                                String utcresp = new String(response.body().bytes());
                                Log.e("getWeb", utcresp);
                                // For biometrics, success is an errorCode equal to
                                // ErrorCode.SUCCESS.getCode(). The result then carries
                                // "biometrics" = true, is set on the parent activity when there is
                                // one, and this activity finishes; any other code just hides the
                                // mask.
                                if (documentType.equals(DocumentType.BIOMETRICS_DATA) && !utcresp.equalsIgnoreCase("timeout")) {
                                    StandardResponse standardResponse = GsonHelper.customGson.fromJson(utcresp, StandardResponse.class);
                                    if (standardResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                                        Log.i("SUBMIT", "Document submitted success!!");
                                        //PUT RESULTS INTENT INSIDE INTENT
                                        Intent intent = new Intent();
                                        intent.putExtra("biometrics", true);
                                        if (thisActivity.getParent() == null) {
                                            //SET RESULT if no parent just itself
                                            thisActivity.setResult(Activity.RESULT_OK, intent);
                                        } else {
                                            thisActivity.getParent().setResult(Activity.RESULT_OK, intent);
                                        }
                                        thisActivity.finish();
                                    }
                                } else if (!utcresp.equalsIgnoreCase("timeout")) {
                                    // Document uploads are parsed as SubmitDocumentResponse, and
                                    // success is an HTTP 2xx with errorCode equal to
                                    // ErrorCode.SUCCESS.ordinal().
                                    SubmitDocumentResponse submitDocumentResponse = GsonHelper.customGson.fromJson(utcresp, SubmitDocumentResponse.class);
                                    if (response.isSuccessful() && (submitDocumentResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal())) {
                                        Toast.makeText(thisActivity, submitDocumentResponse.getMessage(), Toast.LENGTH_LONG).show();
                                        response.close();
                                        thisActivity.finish();
                                    } else if (response.isSuccessful()) {
                                        // HTTP succeeded but the service reported an error: its
                                        // message and code are shown, e.g. "Invalid document (5)".
                                        Log.i("SUBMIT_DOC", submitDocumentResponse.getErrorCodeMessage() + ": " + submitDocumentResponse.getErrorCode());
                                        Toast.makeText(thisActivity, submitDocumentResponse.getErrorCodeMessage() + " (" + submitDocumentResponse.getErrorCode() + ")", Toast.LENGTH_LONG).show();
                                    } else {
                                        // HTTP-level failure: the status message is shown.
                                        Log.i("SUBMIT_DOC", response.message());
                                        Toast.makeText(thisActivity, response.message(), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(thisActivity, "The upload timed out due to connectivity issues.  Please retry again later", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Log.e("getWeb", "Error during get body");
                                e.printStackTrace();
                            } finally {
                                // The response is closed in every case, including parse errors, to
                                // release the connection.
                                response.close();
                            }
                            // Runs after every outcome, so the screen is usable again unless the
                            // activity has finished.
                            loadingMask.setVisibility(View.GONE);
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
