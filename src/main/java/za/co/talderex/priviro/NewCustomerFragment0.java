/*
 * Runs the biometric step of registration. A front-camera preview with live face analysis takes a
 * right head-turn photo, a left head-turn photo and a blink photo, and then a selfie that is
 * either captured or picked from storage. Permission prompts go through askPermissions and the
 * permissionsLauncher callback, and both branch on the requestCode field to decide whether the
 * camera starts, a photo is taken or the file picker opens. FaceDetect, the CameraX analyzer,
 * moves the shared state field from RIGHT_PROFILE to LEFT_PROFILE to BLINK_PROFILE and calls
 * takePhoto, which writes each JPEG to the app's image folder and updates the thumbnails. The
 * selfie can be panned, pinched or rotated, and a detection result of exactly one face enables the
 * activity's submit button. When all four files already exist the page opens in a review state,
 * and the redo link deletes them and restarts capture.
 */
package za.co.talderex.priviro;

import static com.google.mlkit.vision.face.FaceDetectorOptions.CLASSIFICATION_MODE_ALL;
import static com.google.mlkit.vision.face.FaceDetectorOptions.CONTOUR_MODE_ALL;
import static com.google.mlkit.vision.face.FaceDetectorOptions.LANDMARK_MODE_ALL;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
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
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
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
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.SharedRegisterUserViewModel;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationRequest;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

/**
 * Must be attached to a RegisterActivity, because onAttach casts the context to it. The UI code
 * also reaches that activity's static views directly (submitButton, pageTitle, pageIndicators,
 * screenMask), so those views must exist while this fragment runs.
 */
public class NewCustomerFragment0 extends Fragment implements View.OnClickListener, TaskRunner.Callback<Object> {

    private static final String TAG = "RegisterFragment0";
    private RegisterActivity parentActivity;
    private SharedRegisterUserViewModel model;
    private SharedPreferences sharedPreferences;
    private PreviewView previewView;
    /**
     * Filled in by onCreateView according to the SDK level. The field is static, so whichever
     * instance ran onCreateView last decides the array that every instance checks.
     */
    private static String[] CAMERA_PERMISSION;
    /**
     * On API 33 and above this holds the single READ_MEDIA_IMAGES entry; below that it holds the
     * read and write storage pair. hasPermissions treats the pair as held when either one is
     * granted.
     */
    private static String[] FILE_PERMISSION;
    /**
     * These theme-dependent colours are resolved in onCreateView from the theme preference.
     * iconsColor tints the warning icons and imageColor tints the camera and attach buttons.
     */
    private int disableColor;
    private int textColor;
    private int imageColor;
    private int iconsColor;
    private CustomFAB takePic;
    private CustomFAB attach;
    private ImageView selfie;
    private ImageView imageR;
    private ImageView imageL;
    private ImageView imageB;
    private TextView viewFinderTitle;
    private TextView mainInstruction;
    private RegistrationRequest request;
    /**
     * Set by newInstance. activityResult hands this, not this instance, to TaskRunner, so
     * onComplete reaches the instance that launched the pick.
     */
    private static NewCustomerFragment0 thisFragment;
    /**
     * Capture stage shared by FaceDetect, takePhoto's callers and onClick: RIGHT_PROFILE (0), then
     * LEFT_PROFILE (10), then BLINK_PROFILE (20), after which FaceDetect sets it back to
     * RIGHT_PROFILE. Dividing the stage by 10 gives its index in fileNames.
     */
    private int state;
    private static ImageAnalysis imageAnalyzer;
    private static Camera camera;
    /**
     * Assigned only inside startCamera's provider listener and null until that listener runs.
     * onDestroy and onDestroyView call get() on it inside empty catches, so the null case is
     * absorbed there.
     */
    private AtomicReference<ProcessCameraProvider> cameraProvider;
    private static final int RC_HANDLE_GMS = 9001;
    private Preview preview;
    /**
     * Built in startCamera. takePhoto and both capture branches of askPermissions dereference it,
     * so they depend on the camera having been started first.
     */
    private ImageCapture imageCapture = null;
    private FaceDetector detector;
    private Map<String, Boolean> reRequest;
    private ActivityResultContracts.RequestMultiplePermissions permissionsContract;
    private ActivityResultLauncher<String[]> permissionsLauncher;
    private int REQUEST_VIDEO_PERMISSIONS = 1;
    private int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    /**
     * startCamera replaces it with a new analyzer on every call, which resets its look flags,
     * blink count and frame counter.
     */
    private FaceDetect faceDetect;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Action codes stored in requestCode, the one pending-action slot. askPermissions and the
     * permission callback branch on it to decide what follows a grant.
     */
    final int ATTACH_PHOTO = 21;
    final int START_CAMERA = 27;
    final int TAKE_PHOTO = 25;
    final float MATCH_PERCENT_PASS = 0.1f;
    final long MAX_IMAGE_SIZE = 500000; //Bytes
    final int FRONTCAMERA_RS_HEIGHT = 780;
    final int FRONTCAMERA_RS_WIDTH = 520;
    final int IMAGE_WIDTH = 1071;
    final int IMAGE_HEIGHT = 714;
    /**
     * Stage codes are multiples of 10, and code / 10 selects the file. For example BLINK_PROFILE
     * 20 / 10 = 2 gives smile_profile.jpg, and SELFIE 30 / 10 = 3 gives selfie.jpg.
     */
    final int RIGHT_PROFILE = 0;
    final int LEFT_PROFILE = 10;
    final int BLINK_PROFILE = 20;
    final int SELFIE = 30;
    /**
     * Set just before each askPermissions call. The picker-result callback passes the value on and
     * then sets it to -1, which matches none of the action codes.
     */
    private int requestCode;
    /**
     * The order must match the stage codes divided by 10. The first three entries are the
     * automatic profile captures and the last is the selfie; several methods also write selfie.jpg
     * by its literal name.
     */
    final String[] fileNames = {"right_profile.jpg", "left_profile.jpg", "smile_profile.jpg", "selfie.jpg"};
    /**
     * Current image transform of the selfie view, shared by the touch listener, the rotate button
     * and onComplete. savedMatrix holds the transform from when the gesture began, and each move
     * starts from savedMatrix again instead of adding to the last frame.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * Gesture mode of the selfie touch listener (NONE, DRAG or ZOOM). takePhoto also sets it to
     * SELFIE (30) after the blink capture, and FaceDetect's constructor reads that value to hide
     * the angle bars.
     */
    int mode = NONE;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * start is the touch-down point for drags, mid is the pinch centre, and oldDist is the spacing
     * between the two fingers when the pinch began.
     */
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    private ActivityResultLauncher<Intent> resultIntentHandler = null;
    /**
     * Set from ActivityManager.isLowRamDevice. When true, Glide decodes in RGB_565 at 2 bytes per
     * pixel instead of 4 for ARGB_8888, so a 1071×714 image takes about 1.5 MB instead of about
     * 3.1 MB.
     */
    private boolean lowMem = false;
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Static copy of the arguments from the latest onCreateView; the layout id to inflate is read
     * from it.
     */
    private static Bundle args;

    /**
     * Creates the fragment and also stores it in thisFragment.
     */
    public static NewCustomerFragment0 newInstance(Bundle args) {
        thisFragment = new NewCustomerFragment0();
        thisFragment.setArguments(args);
        return thisFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is a RegisterActivity. Every later use of
        // parentActivity, including its public views and fields, depends on this cast.
        parentActivity = (RegisterActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The default preferences hold both the theme choice and the per-permission denial flags
        // that the permission callback writes.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // Writes directly into the activity's static title and indicator views. The review path in
        // onViewCreated, takePhoto's blink branch and the redo handler change them again.
        RegisterActivity.pageTitle.setText("Register - Biometrics");
        RegisterActivity.pageIndicators.setVisibility(View.GONE);
        // The arguments must carry a layout resource id under content_view, which is read when
        // inflating at the end of this method.
        args = getArguments();
        // The view model is scoped to the activity, so every registration page reads and writes
        // the same request object.
        model = new ViewModelProvider(parentActivity).get(SharedRegisterUserViewModel.class);
        // Requires the view model to already hold a request, because getValue() returning null
        // would throw here.
        Log.e(TAG, "INSIDE FRAGMENT 0 > " + Boolean.valueOf(model.getRequest().getValue().getCard() == null).toString());
        // The LIGHT theme takes the resources named Dark, and every other value, including the
        // default DARK, takes the ones named Light.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            disableColor = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            textColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            imageColor = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsBrightDark);
            iconsColor = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        } else {
            disableColor = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            textColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            imageColor = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsBrightLight);
            iconsColor = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        }


        // API 33 is where READ_MEDIA_IMAGES replaced broad storage reads for images, so only that
        // entry is requested there.
        if (Build.VERSION.SDK_INT >= 33) {
            CAMERA_PERMISSION = new String[]{
                    Manifest.permission.CAMERA,
            };
            FILE_PERMISSION = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES
            };
        } else {
            CAMERA_PERMISSION = new String[]{
                    Manifest.permission.CAMERA,
            };
            FILE_PERMISSION = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }


        permissionsContract = new ActivityResultContracts.RequestMultiplePermissions();

        // Registered here, before the fragment reaches STARTED, as the Activity Result API
        // requires. The callback gets a map from permission name to grant result and takes one of
        // three paths: denied but the system will ask again, all granted, or denied with no
        // further prompt possible.
        permissionsLauncher = registerForActivityResult(permissionsContract,
                isGranted -> {
                    Log.w("PERMISSIONS", "Launcher result on 197: " + isGranted.toString());
                    // isGranted maps key = permission, value = boolean to indicate if the
                    // particular permission was granted. Iterate over the entire result and handle
                    // accordingly.
                    boolean canReRequest = false;
                    for (Map.Entry<String, Boolean> entry : isGranted.entrySet()) {
                        String key = entry.getKey();
                        Log.w("PERMISSIONS", key + ": " + entry.getValue());
                        Log.i("PERMISSIONS", key + ": " + ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, key));
                        if (!canReRequest) {
                            canReRequest = ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, key);
                        }
                    }
                    // Denied but re-askable: a dialog explains the need. CONTINUE calls
                    // askPermissions again with the same requestCode, and CANCEL leaves the page
                    // in a permissions-required state.
                    if (isGranted.containsValue(false) && canReRequest) {
                        Log.e(TAG, "Permission not granted and canReRequest - relaunching permissionLauncher..");
                        //ask again
                        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                        // The disclosure layout's WebView renders an HTML string resource, with a
                        // transparent background so the dialog theme shows through.
                        View dialogView = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);
                        WebView webView = dialogView.findViewById(R.id.content);
                        webView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                        // The resource is a format string. Its placeholder becomes camera for
                        // START_CAMERA and the files wording for any other code, written with
                        // &amp; because the text is loaded as HTML.
                        String data = String.format(getResources().getString(R.string.camerafilepermissions), requestCode == START_CAMERA ? "camera" : "files/photos &amp; videos");
                        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                        Drawable d = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
                        Drawable icon = DrawableCompat.wrap(d);
                        DrawableCompat.setTint(icon, ContextCompat.getColor(parentActivity, android.R.color.black));
                        // Not cancellable, so the user has to choose CONTINUE or CANCEL.
                        builder.setCancelable(false)
                                .setTitle(requestCode == START_CAMERA ? "Camera" : "Files/Photos & Videos")
                                .setIcon(icon)
                                .setView(dialogView)
                                .setNegativeButton("CANCEL", (dialogInterface, i) -> {
                                    dialogInterface.dismiss();

                                    // CANCEL disables submit, hides the redo link and hints, and
                                    // turns tips_title into a warning header. A later tap on that
                                    // header or on permissions_notice retries the camera
                                    // permission through the listeners set in onViewCreated.
                                    RegisterActivity.submitButton.setEnabled(false);
                                    getView().findViewById(R.id.redo_text).setVisibility(View.GONE);
                                    TextView tipsTitle = getView().findViewById(R.id.tips_title);
                                    TextView permissionsNoticte = getView().findViewById(R.id.permissions_notice);
                                    tipsTitle.setTextSize(15);
                                    tipsTitle.setText("Permissions required");
                                    getView().findViewById(R.id.hints).setVisibility(View.GONE);
                                    tipsTitle.setVisibility(View.VISIBLE);
                                    Drawable d1 = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
                                    Drawable icon1 = DrawableCompat.wrap(d1);
                                    DrawableCompat.setTint(icon1, iconsColor);
                                    tipsTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, icon1, null);
                                    permissionsNoticte.setText(Html.fromHtml(getResources().getString(R.string.startup_perms_0), Html.FROM_HTML_OPTION_USE_CSS_COLORS));
                                    permissionsNoticte.setVisibility(View.VISIBLE);

                                })

                                .setPositiveButton("CONTINUE", (dialog, which) -> {
                                    // CONTINUE goes back into askPermissions, which launches the
                                    // system request again only while the permission is still
                                    // missing.
                                    dialog.cancel();
                                    askPermissions(permissionsLauncher);
                                });

                        AlertDialog cameraPermAlert = builder.create();
                        cameraPermAlert.show();

                    } else if (!isGranted.containsValue(false)) {
                        // All granted: the stored denial flags for these permissions are removed,
                        // undoing the false values written in the final branch.
                        isGranted.forEach((key, value) -> sharedPreferences.edit().remove(key).apply());
                        //loop to delete prefs
                        if (requestCode == START_CAMERA) {
                            Log.i(TAG, "Granted, start camera from TOP!");
                            File file = new File(parentActivity.getFilesDir(),
                                    parentActivity.getResources().getString(R.string.image_folder)
                            );
                            // Same four-file check as onViewCreated. When every capture is saved,
                            // only the redo text is refreshed; otherwise the tips replace the
                            // permission notice. The camera starts in both cases.
                            if (new File(file, fileNames[RIGHT_PROFILE]).exists() && new File(file, fileNames[LEFT_PROFILE / 10]).exists() &&
                                    new File(file, fileNames[BLINK_PROFILE / 10]).exists() && new File(file, fileNames[SELFIE / 10]).exists()) {
                                TextView redoText = getView().findViewById(R.id.redo_text);
                                String text = requireActivity().getResources().getString(R.string.registercustomer_redo_voiceandimage);
                                SpannableString content = new SpannableString(text);
                                content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                                redoText.setText(content);
                            } else {
                                TextView tipsTitle = getView().findViewById(R.id.tips_title);
                                TextView permissionsNoticte = getView().findViewById(R.id.permissions_notice);
                                tipsTitle.setTextSize(13);
                                tipsTitle.setText("Tips");
                                tipsTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                getView().findViewById(R.id.hints).setVisibility(View.VISIBLE);
                                permissionsNoticte.setVisibility(View.GONE);
                                tipsTitle.setVisibility(View.VISIBLE);
                            }
                            startCamera();
                        } else if (requestCode == ATTACH_PHOTO) {
                            //Do a file search
                            Log.i(TAG, "Granted, launch attach FROM TOP!");
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            // A new Intent has no flags, so ANDing with getFlags() gives 0 and no
                            // URI grant flags are set.
                            i.setFlags((Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION) & i.getFlags());
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            // The wildcard type together with EXTRA_MIME_TYPES limits the chooser
                            // to images. EXTRA_ALLOW_MULTIPLE false asks for a single file, whose
                            // result arrives in resultIntentHandler.
                            i.setType("*/*");
                            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
                            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                            // The picker result comes back through resultIntentHandler while
                            // requestCode still reads ATTACH_PHOTO, which activityResult needs in
                            // order to act.
                            resultIntentHandler.launch(i);
                        }
                    } else {
                        //User disabled perms.  Force settings creeen
                        Log.e(TAG, "Permission not granted - cannot relaunch..");
                        // Only denied entries are recorded, each stored as a false boolean keyed
                        // by permission name in the default preferences.
                        isGranted.forEach((key, value) -> {
                            if (!value)
                                sharedPreferences.edit().putBoolean(key, value).apply();
                        });
                        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                        View dialogView = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);
                        WebView webView = dialogView.findViewById(R.id.content);
                        webView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                        String data = getResources().getString(R.string.camerapermissions_final_alert);
                        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

                        Drawable d = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
                        Drawable icon = DrawableCompat.wrap(d);
                        DrawableCompat.setTint(icon, iconsColor);
                        // This dialog sends the user to the app's page in system settings, the
                        // only place the permission can be granted once the system stops showing
                        // the request.
                        builder.setCancelable(false)
                                .setTitle("Camera permission")
                                .setIcon(icon)
                                .setView(dialogView)
                                .setNegativeButton("CANCEL", (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                    RegisterActivity.submitButton.setEnabled(false);
                                    getView().findViewById(R.id.redo_text).setVisibility(View.GONE);
                                    TextView tipsTitle = getView().findViewById(R.id.tips_title);
                                    TextView permissionsNoticte = getView().findViewById(R.id.permissions_notice);
                                    tipsTitle.setTextSize(15);
                                    tipsTitle.setText("Permissions required");
                                    getView().findViewById(R.id.hints).setVisibility(View.GONE);
                                    tipsTitle.setVisibility(View.VISIBLE);
                                    tipsTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                                    permissionsNoticte.setText(Html.fromHtml(getResources().getString(R.string.startup_perms_0), Html.FROM_HTML_OPTION_USE_CSS_COLORS));
                                    permissionsNoticte.setVisibility(View.VISIBLE);
                                })

                                .setPositiveButton("CONTINUE", (dialog, which) -> {
                                    dialog.cancel();
                                    // Opens the details page for this package, built from a
                                    // package: URI of the app's own name.
                                    Intent intent1 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", parentActivity.getPackageName(), null);
                                    intent1.setData(uri);
                                    startActivity(intent1);
                                    // For camera start the process ends with System.exit after
                                    // settings are opened. For the file picker the app keeps
                                    // running.
                                    if (requestCode == START_CAMERA) {
                                        System.exit(0);
                                    }
                                });
                        AlertDialog cameraPermAlert = builder.create();
                        cameraPermAlert.show();
                    }
                }
        );

        ActivityManager activityManager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);

        // Read once per view creation; every Glide load in this fragment chooses its decode format
        // from this value.
        lowMem = activityManager.isLowRamDevice();

        // Inflates whichever layout id the arguments carry, so the same class can back different
        // content views.
        return layoutInflater.inflate(args.getInt(PARAM_CONTENT_VIEW), viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Hide virtual keyboard on initial load of fragment
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token is taken from the activity's static submitButton, so that view must
        // already be attached.
        im.hideSoftInputFromWindow(RegisterActivity.submitButton.getWindowToken(), 0);

        previewView = view.findViewById(R.id.previewView);
        takePic = view.findViewById(R.id.takePhoto);
        attach = view.findViewById(R.id.attachPhoto);
        selfie = view.findViewById(R.id.selfie);
        imageR = view.findViewById(R.id.right_profile);
        imageL = view.findViewById(R.id.left_profile);
        imageB = view.findViewById(R.id.id_profile);
        viewFinderTitle = view.findViewById(R.id.viewFinderTitle);
        mainInstruction = view.findViewById(R.id.instruction);
        TextView redoText = view.findViewById(R.id.redo_text);
        redoText.setOnClickListener(this);

        // Each CustomFAB contains a child with id imgButton; that inner ImageButton gets the
        // tinted icon and the touch listener.
        ImageButton takePhoto = takePic.findViewById(R.id.imgButton);
        ImageButton attachPhoto = attach.findViewById(R.id.imgButton);
        Drawable d = ContextCompat.getDrawable(parentActivity, R.drawable.ic_camera_white);

        Drawable icon = DrawableCompat.wrap(d);
        DrawableCompat.setTint(icon, imageColor);
        Drawable d2 = ContextCompat.getDrawable(parentActivity, R.drawable.ic_clip_add);
        DrawableCompat.wrap(d2);
        DrawableCompat.setTint(d2, imageColor);
        takePhoto.setImageDrawable(icon);
        attachPhoto.setImageDrawable(d2);
        // The same request object the view model holds; it is read here for the nickname fallback
        // in the review state.
        request = model.getRequest().getValue();


        // Start handler and set value on return and finish
        resultIntentHandler =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            // Forwards requestCode as it stands when the picker returns, then
                            // resets it to -1.
                            onNewActivityResult(requestCode, result.getResultCode(), result.getData());
                            requestCode = -1;
                        });


        TextView tips_title = view.findViewById(R.id.tips_title);
        TextView perms = view.findViewById(R.id.permissions_notice);

        // Tapping the tips header acts like tapping the notice, which sets START_CAMERA and runs
        // the permission flow again.
        tips_title.setOnClickListener(view14 -> perms.callOnClick());
        perms.setOnClickListener(view12 -> {
            requestCode = START_CAMERA;
            askPermissions(permissionsLauncher);
        });

        // Submit stays hidden until a selfie is captured or picked, or until the review state
        // below shows it.
        RegisterActivity.submitButton.setVisibility(View.GONE);
        imageR.setVisibility(View.VISIBLE);
        RequestOptions requestOptions;
        // These lowMem-based options recur throughout the file: no disk cache, memory cache kept,
        // and a decode format chosen by the device's RAM class.
        if (lowMem) {
            requestOptions = new RequestOptions()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(false);
        } else {
            requestOptions = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(false);
        }
        // Shows the look-right prompt at 70% opacity in the right-profile slot. takePhoto raises
        // the slot to full opacity once the real photo replaces the prompt.
        Glide.with(parentActivity)
                .load(ResourcesCompat.getDrawable(getResources(), R.drawable.look_right, parentActivity.getTheme()))
                .apply(requestOptions)
                .into(imageR);
        imageR.setAlpha(0.7f);

        // The rotate button belongs to the activity layout, not this fragment's view, so it is
        // found through parentActivity.
        CustomFAB rotate = parentActivity.findViewById(R.id.image_rotate);
        ImageButton rotateButton = rotate.findViewById(R.id.imgButton);
        // Acts only on ACTION_DOWN and always returns true, which consumes the whole gesture. The
        // selfie bitmap is turned 90 degrees counter-clockwise, so a 400×300 bitmap becomes
        // 300×400. The view is then drawn into a bitmap of its own size and saved as selfie.jpg,
        // so the file holds what the view shows rather than the raw bitmap.
        rotateButton.setOnTouchListener((view18, motionEvent) -> {
            rotateButton.performClick();
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                Drawable selfieImage = selfie.getDrawable();
                // Requires the selfie view to hold a BitmapDrawable. With no image set,
                // getDrawable returns null and this line throws.
                Bitmap bitmap1 = ((BitmapDrawable) selfieImage).getBitmap();

                matrix = new Matrix(selfie.getImageMatrix());
                Bitmap bmRotated = rotateImage(bitmap1, -90);
                selfie.setScaleType(ImageView.ScaleType.CENTER_CROP);
                selfie.setImageBitmap(bmRotated);
                selfie.invalidate();

                Bitmap d1 = ((BitmapDrawable) selfie.getDrawable()).getBitmap();

                Bitmap.createBitmap(d1, 0, 0, d1.getWidth(), d1.getHeight(), matrix, true);
                selfie.setImageBitmap(null);
                selfie.setScaleType(ImageView.ScaleType.MATRIX);
                selfie.setImageBitmap(d1);

                Bitmap zImage = Bitmap.createBitmap(selfie.getWidth(), selfie.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(zImage);
                selfie.draw(c);
                // Posting moves the JPEG encoding and the file write to a later pass of the UI
                // thread's queue, after this touch event has been handled.
                selfie.post(() -> {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    zImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    try {
                        File f = createImageFile("selfie.jpg");
                        saveFile(f, bos.toByteArray());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });

            }
            return true;
        });
        // Returning false leaves the touch unconsumed. The capture itself starts on ACTION_DOWN by
        // setting TAKE_PHOTO and going through askPermissions.
        takePhoto.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.w(TAG, "TAPPING CAMERAI");
                takePhoto.performClick();
                requestCode = TAKE_PHOTO;
                askPermissions(permissionsLauncher);
            }
            return false;
        });

        // Same pattern as the camera button but with ATTACH_PHOTO: askPermissions either requests
        // the file permissions or opens the picker straight away.
        attachPhoto.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.w(TAG, "File fab clicked");
                attachPhoto.performClick();
                requestCode = ATTACH_PHOTO;
                Log.w(TAG, "Request code " + requestCode);

                askPermissions(permissionsLauncher);
            }
            return false;
        });

        // Image folder under internal app storage. The folder name comes from a string resource
        // that the file helpers below also use.
        File file = new File(parentActivity.getFilesDir(),
                parentActivity.getResources().getString(R.string.image_folder)
        );
        // Review state: all four images from an earlier run exist. The saved right, left and blink
        // images and the selfie are shown, the live capture controls are hidden and submit is
        // enabled.
        if (new File(file, fileNames[RIGHT_PROFILE]).exists() && new File(file, fileNames[LEFT_PROFILE / 10]).exists() &&
                new File(file, fileNames[BLINK_PROFILE / 10]).exists() && new File(file, fileNames[SELFIE / 10]).exists()) {
            String text = requireActivity().getResources().getString(R.string.registercustomer_redo_voiceandimage);
            SpannableString content = new SpannableString(text);
            content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            redoText.setText(content);
            // Falls back to the request's nickname when the arguments carry no non-empty
            // preferredName.
            String preferredName = getArguments().getString("preferredName", "");

            if (preferredName.isEmpty()) {
                preferredName = request.getNickName();
            }
            redoText.setVisibility(View.VISIBLE);
            parentActivity.findViewById(R.id.profileImages).setVisibility(View.VISIBLE);
            imageR.setVisibility(View.VISIBLE);
            if (lowMem) {
                requestOptions = new RequestOptions()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false);
            } else {
                requestOptions = new RequestOptions()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false);
            }

            Glide.with(parentActivity)
                    .load(new File(file, fileNames[RIGHT_PROFILE]))
                    .apply(requestOptions)
                    .into(imageR);
            imageL.setVisibility(View.VISIBLE);
            Glide.with(parentActivity)
                    .load(new File(file, fileNames[LEFT_PROFILE / 10]))
                    .apply(requestOptions)
                    .into(imageL);
            imageB.setVisibility(View.VISIBLE);
            Glide.with(parentActivity)
                    .load(new File(file, fileNames[BLINK_PROFILE / 10]))
                    .apply(requestOptions)
                    .into(imageB);

            //Text under profile imgs
            parentActivity.findViewById(R.id.selfiecontainer).setVisibility(View.GONE);

            ConstraintLayout layout = (ConstraintLayout) parentActivity.findViewById(R.id.mainlayout);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            constraintSet.applyTo(layout);
            constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            constraintSet.applyTo(layout);
            constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            // Anchors the selfie container below the profile images with a margin of 15 pixels,
            // since ConstraintSet margins are given in pixels.
            constraintSet.connect(R.id.selfiecontainer, ConstraintSet.TOP, R.id.profileImages, ConstraintSet.BOTTOM, 15);
            constraintSet.applyTo(layout);
            parentActivity.findViewById(R.id.selfie_instructions).setVisibility(View.GONE);
            constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            constraintSet.applyTo(layout);

            //Selfie preview
            ImageView preview = parentActivity.findViewById(R.id.selfie_preview);
            // The saved selfie goes into a separate preview view, not the touch-enabled selfie
            // view, so it cannot be panned in the review state.
            Glide.with(parentActivity)
                    .load(new File(file, fileNames[SELFIE / 10]))
                    .apply(requestOptions)
                    .into(preview);
            preview.setVisibility(View.VISIBLE);
            parentActivity.findViewById(R.id.container).setVisibility(View.VISIBLE);
            parentActivity.findViewById(R.id.checkmark).setVisibility(View.VISIBLE);

            viewFinderTitle.setText("Your selfie & profiles");
            mainInstruction.setVisibility(View.GONE);

            // The head-angle bars that FaceDetect drives are hidden in review.
            SeekBar x = view.findViewById(R.id.seek_x);
            SeekBar y = view.findViewById(R.id.seek_y);
            x.setVisibility(View.GONE);
            y.setVisibility(View.GONE);

            // Submit is enabled at once because every required image already exists on disk.
            RegisterActivity.submitButton.setVisibility(View.VISIBLE);
            RegisterActivity.submitButton.setEnabled(true);
            RegisterActivity.pageTitle.setText(getResources().getString(R.string.registercustomer_page0_title));
            RegisterActivity.pageIndicators.setVisibility(View.VISIBLE);
            redoText.setVisibility(View.VISIBLE);
            parentActivity.findViewById(R.id.hints).setVisibility(View.GONE);

            parentActivity.findViewById(R.id.tips_title).setVisibility(View.GONE);
        } else {
            // Fresh capture: start at the right-profile stage, pin the vertical bar to the preview
            // container's top-left edge, and ask to start the camera.
            state = RIGHT_PROFILE;
            ConstraintLayout layout;
            ConstraintSet constraintSet;
            layout = (ConstraintLayout) view.findViewById(R.id.mainlayout);
            constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            SeekBar y = view.findViewById(R.id.seek_y);
            ViewGroup.LayoutParams params = y.getLayoutParams();
            // Uses the preview's current width; before the first layout pass getWidth() returns 0.
            params.width = previewView.getWidth() / 2;
            y.setLayoutParams(params);
            constraintSet.connect(R.id.seek_y, ConstraintSet.TOP, R.id.container, ConstraintSet.TOP);
            constraintSet.connect(R.id.seek_y, ConstraintSet.END, R.id.container, ConstraintSet.START);
            constraintSet.applyTo(layout);
            requestCode = START_CAMERA;
            askPermissions(permissionsLauncher);
        }


        // Logs every stored preference's name and type, including the permission denial flags.
        Map<String, ?> keys = sharedPreferences.getAll();
        Log.w("SHAREDPREF", "Listing values:::");
        for (String keyName : keys.keySet()) {

            Log.i("PREFS", keyName + "<" + keys.get(keyName).getClass().getSimpleName() + ">");
        }
        // Installs the pan, pinch and face-check listener on the selfie view.
        selfie.setOnTouchListener(onTouchListener());
    }


    /**
     * Dispatches on requestCode. If START_CAMERA or ATTACH_PHOTO lacks its permission set, the
     * system request is launched and the flow continues in the launcher callback. Otherwise the
     * action runs here at once: start the camera, open the picker or capture a selfie.
     */
    private void askPermissions(ActivityResultLauncher<String[]> launcher) {
        Log.w(TAG, "requestCode " + requestCode);
        if (requestCode == START_CAMERA && !hasPermissions(CAMERA_PERMISSION)) {
            Log.w(TAG, "LAUNCHING ASK CAMERA PERMISSIONS!");
            launcher.launch(CAMERA_PERMISSION);
        } else if (requestCode == ATTACH_PHOTO && !hasPermissions(FILE_PERMISSION)) {
            Log.w(TAG, "LAUNCHING ASK FILE PERMISSIONS!");
            launcher.launch(FILE_PERMISSION);
        } else if (requestCode == TAKE_PHOTO && !hasPermissions(CAMERA_PERMISSION)) {
            Log.w(TAG, "LAUNCHING CAMERA_PERMISSION FOR TAKE PHOTO");
            //Take a photo
            final MediaPlayer mp = MediaPlayer.create(parentActivity, R.raw.camera_shutter);
            AudioManager aManager = (AudioManager) parentActivity.getSystemService(Context.AUDIO_SERVICE);

            int currentVolume = aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            aManager.setStreamVolume(AudioManager.STREAM_MUSIC, 255, 0);
            mp.setLooping(false);
            mp.setLooping(false);
            mp.start();
            mp.setOnCompletionListener(mp1 -> {
                mp1.release();
                aManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            });

            try {
                // createFile(SELFIE) resolves to selfie.jpg (30 / 10 = 3) in the image folder,
                // creating the folder if needed.
                File imgFile = createFile(SELFIE);
                TextView selfieResult = parentActivity.findViewById(R.id.selfieResult);
                // Clears the previous detection message. A captured selfie gets no new face check
                // on this path, unlike a touched or picked one.
                selfieResult.setText("");

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Selfie");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");

                if (!imgFile.exists()) imgFile.createNewFile();

                ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(
                        imgFile
                ).build();

                // The save callback runs on the main executor. loadImage then crops the photo to
                // the selfie view and overwrites the file, and the submit button and image tools
                // appear.
                imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(parentActivity), new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                        parentActivity.runOnUiThread(() -> {
                            try {
                                loadImage(selfie, "selfie.jpg");
                                selfie.postInvalidate();

                                //Show and enable submit button
                                RegisterActivity.submitButton.setVisibility(View.VISIBLE);
                                RegisterActivity.submitButton.setEnabled(true);
                                parentActivity.findViewById(R.id.image_tools).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException e) {
                        e.printStackTrace();
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == START_CAMERA) { //granted up top already
            Log.w(TAG, "STARTING CAMERA FROM BOTTOM!");

            File file = new File(parentActivity.getFilesDir(),
                    parentActivity.getResources().getString(R.string.image_folder)
            );
            if (new File(file, fileNames[RIGHT_PROFILE]).exists() && new File(file, fileNames[LEFT_PROFILE / 10]).exists() &&
                    new File(file, fileNames[BLINK_PROFILE / 10]).exists() && new File(file, fileNames[SELFIE / 10]).exists()) {
                TextView redoText = getView().findViewById(R.id.redo_text);
                String text = requireActivity().getResources().getString(R.string.registercustomer_redo_voiceandimage);
                SpannableString content = new SpannableString(text);
                content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                redoText.setText(content);
            } else {
                TextView tipsTitle = getView().findViewById(R.id.tips_title);
                TextView permissionsNoticte = getView().findViewById(R.id.permissions_notice);
                tipsTitle.setTextSize(13);
                tipsTitle.setText("Tips");
                tipsTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                getView().findViewById(R.id.hints).setVisibility(View.VISIBLE);
                permissionsNoticte.setVisibility(View.GONE);
                tipsTitle.setVisibility(View.VISIBLE);
            }
            startCamera();
        } else if (requestCode == TAKE_PHOTO) {
            final MediaPlayer mp = MediaPlayer.create(parentActivity, R.raw.camera_shutter);
            AudioManager aManager = (AudioManager) parentActivity.getSystemService(Context.AUDIO_SERVICE);

            int currentVolume = aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            aManager.setStreamVolume(AudioManager.STREAM_MUSIC, 255, 0);
            mp.setLooping(false);
            mp.setLooping(false);
            mp.start();
            mp.setOnCompletionListener(mp1 -> {
                mp1.release();
                aManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            });

            try {
                File imgFile = createFile(SELFIE);
                TextView selfieResult = parentActivity.findViewById(R.id.selfieResult);
                selfieResult.setText("");

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Selfie");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");

                if (!imgFile.exists()) imgFile.createNewFile();

                ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(
                        imgFile
                ).build();

                imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(parentActivity), new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                        parentActivity.runOnUiThread(() -> {
                            try {
                                loadImage(selfie, "selfie.jpg");
                                selfie.postInvalidate();

                                //Show and enable submit button
                                RegisterActivity.submitButton.setVisibility(View.VISIBLE);
                                RegisterActivity.submitButton.setEnabled(true);
                                parentActivity.findViewById(R.id.image_tools).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException e) {
                        e.printStackTrace();
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == ATTACH_PHOTO) { //Granted top...
            //Do a file serch
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setFlags((Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION) & i.getFlags());
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

            // Set again so the result callback sees ATTACH_PHOTO when it forwards the code.
            requestCode = ATTACH_PHOTO;
            resultIntentHandler.launch(i);
        }
    }

    /**
     * The first loop only logs each permission's status. The second loop returns true at the first
     * granted permission, so one grant satisfies the two-entry storage set, and a null or empty
     * array gives false.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(parentActivity, permission) == PackageManager.PERMISSION_DENIED) {
                    Log.d("PERMISSIONS", "Permission denied: " + permission);
                    Log.i("PERMISSIONS", "Show rational: " + ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission));
                } else if (ContextCompat.checkSelfPermission(parentActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission not granted: " + permission);
                }
            }

            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(parentActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is granted: " + permission);
                    return true;
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission)) {
                    Log.d("PERMISSIONS", "Permission should show rationale: " + permission);
                }
            }
        }
        return false;
    }

    /**
     * Every match of linkTextRegex becomes a link. The transform filter ignores the matched text
     * and returns url, so all matches point to the same target; the scheme and match filter
     * arguments are null, so no prefix is added and every match is kept.
     */
    public static void addLink(TextView textView, String linkTextRegex, String url) {
        Linkify.TransformFilter filter = (match, url1) -> url;

        Pattern pattern = Pattern.compile(linkTextRegex);
        Linkify.addLinks(textView, pattern, null, null, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Releases the camera use cases bound in startCamera. If startCamera's listener has not run,
     * cameraProvider is null and the empty catch absorbs the exception.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try
        {
            cameraProvider.get().unbindAll();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Resolves a name inside the image folder under internal files, creating the folder first.
     * mkdirs returns false for a folder that already exists, which is harmless since its result is
     * not checked. Any exception is rethrown wrapping only its cause.
     */
    private File createImageFile(String fileName) throws Exception {

        File file = new File(parentActivity.getFilesDir(),
                parentActivity.getResources().getString(R.string.image_folder)
        );

        try

        {
            file.mkdirs();
            return new File(file, fileName);

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getCause());
        }
    }

    /**
     * The parameter shadows the state field, so the stage that triggered the capture decides the
     * file and the UI update even though FaceDetect has already advanced the field. The target
     * file is deleted and recreated before ImageCapture writes into it.
     */
    private void takePhoto(int state) {
        try {
            File imgFile = createFile(state);
            if (imgFile.exists()) {
                Log.e(TAG, "Delete and create file " + imgFile.getAbsolutePath());
                imgFile.delete();
                imgFile.createNewFile();
            } else {
                Log.e(TAG, "File " + imgFile.getAbsolutePath());
                imgFile.createNewFile();
            }
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(
                    imgFile
            ).build();

            imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(parentActivity), new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                    // Shutter sound after the save, with the same save-and-restore of music volume
                    // as askPermissions.
                    previewView.post(() -> {
                        final MediaPlayer mp = MediaPlayer.create(parentActivity, R.raw.camera_shutter);
                        AudioManager aManager = (AudioManager) parentActivity.getSystemService(Context.AUDIO_SERVICE);

                        int currentVolume = aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        aManager.setStreamVolume(AudioManager.STREAM_MUSIC, 255, 0);
                        mp.setLooping(false);
                        mp.setLooping(false);
                        mp.start();
                        mp.setOnCompletionListener(mp1 -> {
                            mp1.release();
                            aManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                        });
                    });
                    // The thumbnail updates run on the UI thread once the file has been completely
                    // written.
                    parentActivity.runOnUiThread(() -> {
                        try {

                            RequestOptions requestOptions;
                            if (lowMem) {
                                requestOptions = new RequestOptions()
                                        .format(DecodeFormat.PREFER_RGB_565)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(false);
                            } else {
                                requestOptions = new RequestOptions()
                                        .format(DecodeFormat.PREFER_ARGB_8888)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(false);
                            }
                            // Right profile: shows the photo, then puts the look-left prompt,
                            // faded, in the next slot. fileNames[state] gives the right file here
                            // only because RIGHT_PROFILE is 0.
                            if (state == RIGHT_PROFILE) {
                                ImageView imageR = parentActivity.findViewById(R.id.right_profile);
                                loadImage(imageR, fileNames[state]);
                                imageR.setAlpha(1f);
                                ImageView imageL = parentActivity.findViewById(R.id.left_profile);

                                Glide.with(parentActivity)
                                        .load(ResourcesCompat.getDrawable(getResources(), R.drawable.look_left, parentActivity.getTheme()))
                                        .apply(requestOptions)
                                        .into(imageL);
                                imageL.setAlpha(0.7f);
                            } else if (state == LEFT_PROFILE) {

                                ImageView imageL = parentActivity.findViewById(R.id.left_profile);

                                loadImage(imageL, fileNames[state / 10]);
                                imageL.setAlpha(1f);
                                ImageView imageB = parentActivity.findViewById(R.id.id_profile);
                                Glide.with(parentActivity)
                                        .load(ResourcesCompat.getDrawable(getResources(), R.drawable.blink, parentActivity.getTheme()))
                                        .apply(requestOptions)
                                        .into(imageB);
                                imageB.setAlpha(0.7f);
                            } else if (state == BLINK_PROFILE) {
                                ImageView imageB = parentActivity.findViewById(R.id.id_profile);
                                loadImage(imageB, fileNames[state / 10]);
                                imageB.setAlpha(1f);
                                //Hide graphics
                                parentActivity.findViewById(R.id.seek_x).setVisibility(View.INVISIBLE);
                                parentActivity.findViewById(R.id.seek_y).setVisibility(View.INVISIBLE);
                                parentActivity.findViewById(R.id.instruction).setVisibility(View.GONE);
                                parentActivity.findViewById(R.id.image_tools).setVisibility(View.GONE);
                                parentActivity.findViewById(R.id.container).setVisibility(View.GONE);
                                parentActivity.findViewById(R.id.profileImages).setVisibility(View.GONE);
                                parentActivity.findViewById(R.id.hints).setVisibility(View.GONE);
                                parentActivity.findViewById(R.id.hintsv).setVisibility(View.GONE);
                                revealFAB();
                                CardView cvP = parentActivity.findViewById(R.id.container);
                                cvP.setVisibility(View.VISIBLE);
                                parentActivity.findViewById(R.id.selfie_preview).setVisibility(View.GONE);
                                parentActivity.findViewById(R.id.seek_x).setVisibility(View.GONE);
                                parentActivity.findViewById(R.id.seek_y).setVisibility(View.GONE);
                                TextView viewFinderTitle = parentActivity.findViewById(R.id.viewFinderTitle);
                                viewFinderTitle.setText("Selfie photo");
                                // Converts 52 dp to pixels; at a display density of 3.0 this gives
                                // 156 px.
                                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, parentActivity.getResources().getDisplayMetrics());
                                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                                        px);
                                viewFinderTitle.setLayoutParams(params);
                                viewFinderTitle.setHeight(px);
                                viewFinderTitle.setMinLines(1);
                                viewFinderTitle.setGravity(Gravity.CENTER_VERTICAL);
                                viewFinderTitle.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                                RegisterActivity.pageTitle.setText("My profile pic");

                                mode = SELFIE;
                                ConstraintLayout layout = (ConstraintLayout) parentActivity.findViewById(R.id.mainlayout);
                                ConstraintSet constraintSet = new ConstraintSet();
                                constraintSet.clone(layout);
                                TextView tipsTitle = parentActivity.findViewById(R.id.tips_title);
                                TextView permissionsNoticte = parentActivity.findViewById(R.id.permissions_notice);
                                // Moves tips_title below the selfie container and the selfie
                                // layout below tips_title, then hides both the tips and the
                                // notice.
                                constraintSet.connect(R.id.tips_title, ConstraintSet.TOP, R.id.selfiecontainer, ConstraintSet.BOTTOM);
                                constraintSet.connect(R.id.selfie_layout, ConstraintSet.TOP, R.id.tips_title, ConstraintSet.BOTTOM);
                                constraintSet.applyTo(layout);
                                tipsTitle.setVisibility(View.GONE);
                                permissionsNoticte.setVisibility(View.GONE);
                            }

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
     * Decodes the saved file, undoes its EXIF rotation and shows it centre-cropped. After 500 ms
     * the view is drawn into a view-sized bitmap and written back over the same file, so the
     * stored JPEG becomes the cropped thumbnail. The view then switches to MATRIX scale with an
     * identity matrix on the re-decoded view-sized bitmap, so it looks the same but can be
     * transformed.
     */
    private void loadImage(ImageView imageView, String fileName) {
        File imageFolder = new File(parentActivity.getFilesDir(),
                parentActivity.getResources().getString(R.string.image_folder)
        );
        File imgFile = new File(imageFolder, fileName);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bitmap2 = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
        ExifInterface ei;
        // Stays 0 if EXIF cannot be read. Neither 0 nor ORIENTATION_NORMAL matches a case below,
        // so matrix2 stays the identity.
        int orientation = 0;
        try {
            ei = new ExifInterface(imgFile.getAbsolutePath());
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Matrix matrix2 = new Matrix();

        // Only the three pure rotations are handled, and mirrored EXIF values leave the bitmap as
        // decoded. ORIENTATION_ROTATE_90 rotates 90 degrees clockwise, turning a 1071×714 frame
        // into 714×1071.
        switch (orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix2.postRotate(90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix2.postRotate(180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix2.postRotate(270);
                break;
        }
        Bitmap bitmap = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix2, true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        imageView.postInvalidate();
        Drawable selfieImage = imageView.getDrawable();
        Bitmap bitmap1 = ((BitmapDrawable) selfieImage).getBitmap();
        Matrix matrix1 = new Matrix(imageView.getImageMatrix());
        Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix1, true);
        imageView.setImageBitmap(bitmap1);

        // Runs 500 ms later and uses the view's size at that moment. A width or height of 0 at
        // that point would make createBitmap throw.
        imageView.postDelayed(() -> {
            Bitmap zImage = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(zImage);
            imageView.draw(c);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            zImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            Image image1 = new Image();
            image1.setFace(false);
            image1.setImageId("");
            image1.setImageBytes(bos.toByteArray());

            //delete and replace existing
            saveFile(imgFile, bos.toByteArray());

            Log.w(TAG, "Image size: " + bos.size());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            Bitmap tmp = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.toByteArray().length);
            // Scaling to the view's size lets the identity matrix map the bitmap pixel for pixel
            // onto the view.
            Bitmap tmp0 = Bitmap.createScaledBitmap(tmp, imageView.getWidth(), imageView.getHeight(), true);
            imageView.setImageMatrix(new Matrix());
            imageView.setImageBitmap(tmp0);
            imageView.postInvalidate();
            imageView.setImageBitmap(tmp0);

        }, 500);
    }

    /**
     * Replaces a file with the given bytes on the calling thread; an empty array leaves the file
     * untouched. Deleting first lets createNewFile succeed, and a false return from it is only
     * logged.
     */
    private void saveFile(File file, byte[] fileBytes) {
        if (fileBytes.length > 0) {
            try {
                if (file.exists()) file.delete();
                if (file.createNewFile()) {
                    OutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
                    Log.w("IMAGE", "Saving image bytes..." + fileBytes.length + " : " + file.getName());
                    fos.write(fileBytes);
                    fos.close();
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

    /**
     * Returns the selfie's touch listener. Each event updates the shared matrix, applies it to the
     * view and takes a snapshot of the view. A one-shot pre-draw listener then schedules work 800
     * ms later: saving that snapshot if no gesture is active, and running face detection on the
     * view's bitmap.
     */
    private View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dumpEvent(event);
                ImageView view = (ImageView) v;
                Log.d(TAG, "Inside onTouch....................................");


                // ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match
                // whichever finger changed.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // A new drag starts from the current matrix. Later moves reset to
                        // savedMatrix before translating, so offsets measured from start never add
                        // up twice.
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());
                        Log.d(TAG, "mode=DRAG");
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_UP:
                        mode = NONE;
                        break;
                    // Lifting one of two fingers ends the gesture instead of turning it into a
                    // drag with the remaining finger.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A pinch starts only if the fingers are more than 10 px apart, which also
                        // keeps the later division by oldDist away from tiny values.
                        oldDist = (float) spacing(event);
                        Log.d(TAG, "oldDist=" + oldDist);
                        if (oldDist > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(mid, event);
                            mode = ZOOM;
                            Log.d(TAG, "mode=ZOOM");
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Stops the enclosing scroll view from taking over the move, so the
                        // gesture stays on the image.
                        NestedScrollView sv = parentActivity.findViewById(R.id.scrollview);
                        sv.requestDisallowInterceptTouchEvent(true);

                        if (mode == DRAG) {
                            matrix.set(savedMatrix);
                            // Example: down at (100, 200) and a move to (130, 180) give a
                            // translation of (30, −20) from the saved matrix.
                            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                        } else if (mode == ZOOM) {
                            float newDist = (float) spacing(event);
                            Log.d(TAG, "newDist=" + newDist);
                            if (newDist > 10f) {
                                matrix.set(savedMatrix);
                                // Example: fingers 120 px apart at the start and 180 px now give a
                                // scale of 1.5 around the pinch midpoint.
                                float scale = newDist / oldDist;
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }
                        }
                        break;

                    default:

                        break;
                }

                // Snapshots the selfie view at its full size into zImage, the bitmap that is later
                // saved as selfie.jpg.
                Bitmap zImage = Bitmap.createBitmap(selfie.getWidth(), selfie.getHeight(), Bitmap.Config.ARGB_8888);
                view.setImageMatrix(matrix);

                Canvas c = new Canvas(zImage);
                selfie.draw(c);

                final ViewTreeObserver vto = selfie.getViewTreeObserver();

                // One-shot listener: it removes itself at the first pre-draw after this event.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        vto.removeOnPreDrawListener(this);
                        AtomicBoolean checkStatus = new AtomicBoolean(true);
                        selfie.postDelayed(() -> {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            Bitmap bitmap = null;
                            try {
                                // getDrawable returns null when no selfie has been set, so the
                                // cast yields null and getBitmap throws. That case is reported to
                                // Crashlytics and shown as a toast.
                                bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                            } catch (NullPointerException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                Toast.makeText(parentActivity, "An error occurred. Please try to upload again", Toast.LENGTH_LONG).show();
                                checkStatus.set(false);
                            }
                            if (bitmap != null) {
                                // Only a finished gesture (finger lifted, mode NONE) writes the
                                // snapshot to selfie.jpg. Face detection below runs for any event
                                // whose drawable is present.
                                if (mode == NONE) {
                                    Log.w(TAG, "Saving selfie image");
                                    zImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                                    File file = new File(parentActivity.getFilesDir(),
                                            parentActivity.getResources().getString(R.string.image_folder)
                                    );
                                    // Creates the image folder on first use, so the stream below
                                    // can open the file.
                                    if (!file.exists()) file.mkdirs();
                                    file = new File(file, "selfie.jpg");
                                    OutputStream fos = null;
                                    try {
                                        fos = new BufferedOutputStream(new FileOutputStream(file));
                                        fos.write(bos.toByteArray());

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        parentActivity.screenMask.setVisibility(View.GONE);
                                    } finally {
                                        if (fos != null) {
                                            try {
                                                fos.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                parentActivity.screenMask.setVisibility(View.GONE);
                                            }
                                        }
                                    }

                                    AttachmentFile attachmentFile = new AttachmentFile();
                                    attachmentFile.setFile(file);
                                    attachmentFile.setImageData(bos.toByteArray());
                                    attachmentFile.setSize(bos.toByteArray().length);
                                    attachmentFile.setThumbNail(bos.toByteArray());
                                }


                                // Detector with classification, contours, landmarks and tracking.
                                // Faces narrower than 0.4 of the image width are not reported.
                                FaceDetectorOptions highAccuracyOpts =
                                        new FaceDetectorOptions.Builder()
                                                .setClassificationMode(CLASSIFICATION_MODE_ALL)
                                                .setContourMode(CONTOUR_MODE_ALL)
                                                .setLandmarkMode(LANDMARK_MODE_ALL)
                                                .setClassificationMode(CLASSIFICATION_MODE_ALL)
                                                .enableTracking()
                                                .setMinFaceSize(0.4f)
                                                .build();
                                detector = FaceDetection.getClient(highAccuracyOpts);
                                TextView selfieResult = parentActivity.findViewById(R.id.selfieResult);
                                // Runs on the drawable's own bitmap, the full selfie image rather
                                // than the view snapshot, with a rotation of 0.
                                InputImage image = InputImage.fromBitmap(bitmap, 0);
                                detector.process(image)
                                        .addOnSuccessListener(faces -> {
                                            // Exactly one face enables submit. More faces or none
                                            // show a warning and leave submit as it was. The
                                            // screen mask is hidden in every outcome, including
                                            // failure.
                                            if (faces.size() == 1) {
                                                selfieResult.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.holo_green_dark));
                                                selfieResult.setText("Valid face detected. To be verified.");
                                                RegisterActivity.submitButton.setVisibility(View.VISIBLE);
                                                RegisterActivity.submitButton.setEnabled(true);
                                            } else if (faces.size() > 1) {
                                                selfieResult.setTextColor(ContextCompat.getColor(parentActivity, R.color.appWarnings));
                                                selfieResult.setText("More than one face detected. Please correct.");
                                            } else {
                                                selfieResult.setTextColor(ContextCompat.getColor(parentActivity, R.color.appWarnings));
                                                selfieResult.setText("No valid face detected. Please correct.");
                                            }
                                            RegisterActivity.screenMask.setVisibility(View.GONE);
                                        })
                                        .addOnFailureListener(e -> {
                                            e.printStackTrace();
                                            RegisterActivity.screenMask.setVisibility(View.GONE);
                                        });

                            }
                        }, 800);
                        // The delayed task runs only after this returns, so checkStatus still
                        // holds its initial true here and the pending draw goes ahead.
                        return checkStatus.get();
                    }
                });

                // Consuming every event keeps the whole pointer stream of the gesture coming to
                // this listener.
                return true;
            }
        };
    }

    /**
     * Logs the contents of the given motion event.
     */
    private void dumpEvent(MotionEvent event) {
        // Indexed by the masked action code: MotionEvent's codes 0 to 6 have names, and 7 to 9
        // have placeholders.
        String names[] = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // For pointer events the index sits above ACTION_POINTER_INDEX_SHIFT. For example
            // action 0x105 has code 5 (POINTER_DOWN) and index 1.
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            sb.append(")");
        }
        sb.append("[");
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(event.getPointerId(i));
            sb.append(")=").append((int) event.getX(i));
            sb.append(",").append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";");
        }
        sb.append("]");
        Log.d(TAG, sb.toString());
    }

    /**
     * Straight-line distance between the first two pointers; (0, 0) and (30, 40) give 50. The
     * event must contain at least two pointers.
     */
    private double spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Average of the first two pointers; (100, 200) and (300, 400) give (200, 300).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Clears the stored denial flags for the camera permission, then gets the camera provider
     * asynchronously. On the main thread it binds preview, still capture and face analysis for the
     * front camera to the activity's lifecycle. Exceptions inside the listener are only logged,
     * which can leave imageCapture null.
     */
    private void startCamera() {
        for (String permission : CAMERA_PERMISSION) {
            sharedPreferences.edit().remove(permission).apply();
        }
        cameraProviderFuture = ProcessCameraProvider.getInstance(parentActivity);
        cameraProviderFuture.addListener(() -> {
            try {

                // 4:3 preview fed into previewView's surface provider.
                preview = new Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_4_3).build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                cameraProvider = new AtomicReference<>(cameraProviderFuture.get());
                // Unbinding first removes the use cases from any earlier call, so only the new set
                // stays bound.
                cameraProvider.get().unbindAll();

                CameraSelector cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;

                // If Play services are not available, an error dialog is shown, but the camera is
                // still bound afterwards.
                int rc = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(parentActivity);
                if (rc != ConnectionResult.SUCCESS) {
                    GoogleApiAvailability.getInstance().getErrorDialog(parentActivity, rc, RC_HANDLE_GMS).show();
                }

                Log.w(TAG, String.format("%s x %s resolution", previewView.getWidth(), previewView.getHeight()));
                // Analysis frames target half the preview size, for example 540×960 for a
                // 1080×1920 preview. While the analyzer holds a frame, only the newest waiting
                // frame is kept.
                imageAnalyzer = new ImageAnalysis.Builder().setTargetResolution(new Size(previewView.getWidth() / 2, previewView.getHeight() / 2)).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
                faceDetect = new FaceDetect(parentActivity);

                // Size takes width then height, so the default is 714 wide by 1071 tall; the
                // capture rotation follows the display.
                imageCapture = new ImageCapture.Builder()
                        .setTargetRotation(previewView.getDisplay().getRotation())
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .setDefaultResolution(new Size(IMAGE_HEIGHT, IMAGE_WIDTH))
                        .build();

                // The analyzer runs on the main thread, which is also where its results update the
                // seek bars and text views.
                imageAnalyzer.setAnalyzer(ContextCompat.getMainExecutor(parentActivity), faceDetect);
                cameraProvider.get().bindToLifecycle(parentActivity, cameraSelector, imageCapture, preview, imageAnalyzer);

                // The oval is inset by a quarter of the width on each side and 15 px at top and
                // bottom. A 1080×1440 preview gives left 270, right 810, top 15 and bottom 1425.
                float RLBuffer = (previewView.getWidth() / 4f);
                RectF rect = new RectF(RLBuffer, 15, previewView.getWidth() - RLBuffer, previewView.getHeight() - 15);
                Log.w("RECT", String.format("w:%s h:%s", previewView.getWidth(), previewView.getHeight()));
                ((ImageOvalOverlay) parentActivity.findViewById(R.id.ovalOverlay)).setCircle(rect, 250);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(parentActivity));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Same unbind as onDestroyView; the provider may still be unset here too.
            cameraProvider.get().unbindAll();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Redo link: puts the page back into the capture layout, deletes all four saved images, resets
     * state to RIGHT_PROFILE and restarts the camera through askPermissions. startCamera builds a
     * new FaceDetect, so its look flags and blink count start over.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.redo_text) {
            RegisterActivity.pageTitle.setText(getResources().getString(R.string.registercustomer_page0_title));
            RegisterActivity.pageIndicators.setVisibility(View.VISIBLE);
            ((ImageView) parentActivity.findViewById(R.id.selfie_preview)).setVisibility(View.GONE);
            parentActivity.findViewById(R.id.checkmark).setVisibility(View.GONE);
            parentActivity.findViewById(R.id.container).setVisibility(View.VISIBLE);
            parentActivity.findViewById(R.id.image_tools).setVisibility(View.GONE);
            parentActivity.findViewById(R.id.viewFinderTitle).setVisibility(View.VISIBLE);
            mainInstruction.setVisibility(View.VISIBLE);
            SeekBar x = (SeekBar) parentActivity.findViewById(R.id.seek_x);
            SeekBar y = (SeekBar) parentActivity.findViewById(R.id.seek_y);
            x.setVisibility(View.VISIBLE);
            y.setVisibility(View.VISIBLE);
            ConstraintLayout layout = (ConstraintLayout) parentActivity.findViewById(R.id.mainlayout);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            ViewGroup.LayoutParams params = y.getLayoutParams();
            params.width = previewView.getWidth() / 2;
            y.setLayoutParams(params);
            constraintSet.connect(R.id.seek_y, ConstraintSet.TOP, R.id.container, ConstraintSet.TOP);
            constraintSet.connect(R.id.seek_y, ConstraintSet.END, R.id.container, ConstraintSet.START);
            constraintSet.applyTo(layout);
            // Submit stays disabled until a new selfie passes the face check or is captured.
            RegisterActivity.submitButton.setEnabled(false);
            TextView t = parentActivity.findViewById(R.id.redo_text);
            t.setVisibility(View.GONE);
            viewFinderTitle.setText("Keep your head in the circle and follow the instructions");


            //Text under profile imgs
            constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            // Moves the profile thumbnails and the selfie container back under the preview
            // container, each with a 15 px margin.
            constraintSet.connect(R.id.profileImages, ConstraintSet.TOP, R.id.container, ConstraintSet.BOTTOM, 15);
            constraintSet.applyTo(layout);
            constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            constraintSet.connect(R.id.selfiecontainer, ConstraintSet.TOP, R.id.container, ConstraintSet.BOTTOM, 15);
            constraintSet.applyTo(layout);
            parentActivity.findViewById(R.id.selfie_instructions).setVisibility(View.VISIBLE);
            parentActivity.findViewById(R.id.selfiecontainer).setVisibility(View.GONE);
            parentActivity.findViewById(R.id.profileImages).setVisibility(View.VISIBLE);
            // Clears the old selfie, so the touch listener finds no drawable until a new image is
            // set.
            selfie.setImageDrawable(null);

            ImageView imageR = (ImageView) parentActivity.findViewById(R.id.right_profile);
            imageR.setImageDrawable(null);
            RequestOptions requestOptions;
            if (lowMem) {
                requestOptions = new RequestOptions()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false);
            } else {
                requestOptions = new RequestOptions()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false);
            }

            Glide.with(parentActivity)
                    .load(ResourcesCompat.getDrawable(getResources(), R.drawable.look_right, parentActivity.getTheme()))
                    .apply(requestOptions)
                    .into(imageR);
            ImageView imageL = (ImageView) parentActivity.findViewById(R.id.left_profile);
            imageL.setImageDrawable(null);
            ImageView imageBlink = (ImageView) parentActivity.findViewById(R.id.id_profile);
            imageBlink.setImageDrawable(null);
            parentActivity.findViewById(R.id.hints).setVisibility(View.VISIBLE);
            parentActivity.findViewById(R.id.tips_title).setVisibility(View.VISIBLE);

            File file = new File(parentActivity.getFilesDir(),
                    parentActivity.getResources().getString(R.string.image_folder)
            );

            // Deleting these files makes every later four-file check choose the capture flow
            // instead of the review state.
            if (new File(file, fileNames[RIGHT_PROFILE]).exists())
                new File(file, fileNames[RIGHT_PROFILE]).delete();
            if (new File(file, fileNames[LEFT_PROFILE / 10]).exists())
                new File(file, fileNames[LEFT_PROFILE / 10]).delete();
            if (new File(file, fileNames[BLINK_PROFILE / 10]).exists())
                new File(file, fileNames[BLINK_PROFILE / 10]).delete();
            if (new File(file, fileNames[SELFIE / 10]).exists())
                new File(file, fileNames[SELFIE / 10]).delete();
            state = RIGHT_PROFILE;
            requestCode = START_CAMERA;
            askPermissions(permissionsLauncher);
        }
    }

    /**
     * TaskRunner delivers GetImageTask's result here. A null result means the read failed; this
     * returns at once and the mask stays as GetImageTask left it.
     */
    @Override
    public void onComplete(Object result) {

        byte[] bytes = (byte[]) result;
        if (bytes == null) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // FIT_CENTER shows the whole picked image. Its computed matrix is copied at the first
        // pre-draw, so pan and pinch under MATRIX scale start from that placement.
        selfie.setScaleType(ImageView.ScaleType.FIT_CENTER);
        selfie.setImageBitmap(bitmap);

        final ViewTreeObserver vto = selfie.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                vto.removeOnPreDrawListener(this);
                // The measured size is used because the view has been measured by the time
                // pre-draw runs.
                Bitmap zImage = Bitmap.createBitmap(selfie.getMeasuredWidth(), selfie.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(zImage);
                selfie.draw(c);
                matrix.set(selfie.getImageMatrix());
                savedMatrix.set(matrix);
                parentActivity.findViewById(R.id.image_tools).setVisibility(View.VISIBLE);
                selfie.setScaleType(ImageView.ScaleType.MATRIX);
                selfie.postInvalidate();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                zImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                Log.w(TAG, "File size: " + bos.size());
                try {
                    File file = new File(parentActivity.getFilesDir(),
                            parentActivity.getResources().getString(R.string.image_folder)
                    );

                    if (!file.exists()) file.mkdirs();
                    file = new File(file, "selfie.jpg");
                    OutputStream fos = null;
                    try {
                        // Writes over selfie.jpg without the delete-and-create step of saveFile;
                        // FileOutputStream truncates an existing file.
                        fos = new BufferedOutputStream(new FileOutputStream(file));
                        fos.write(bos.toByteArray());

                    } catch (IOException e) {
                        e.printStackTrace();
                        parentActivity.screenMask.setVisibility(View.GONE);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                parentActivity.screenMask.setVisibility(View.GONE);
                            }
                        }
                    }

                    AttachmentFile attachmentFile = new AttachmentFile();
                    attachmentFile.setFile(file); //Set path and file before this
                    attachmentFile.setImageData(bos.toByteArray());
                    attachmentFile.setSize(bos.toByteArray().length);

                    attachmentFile.setThumbNail(bos.toByteArray());
                    FaceDetectorOptions highAccuracyOpts =
                            new FaceDetectorOptions.Builder()
                                    .setClassificationMode(CLASSIFICATION_MODE_ALL)
                                    .setContourMode(CONTOUR_MODE_ALL)
                                    .setLandmarkMode(LANDMARK_MODE_ALL)
                                    .setClassificationMode(CLASSIFICATION_MODE_ALL)
                                    .enableTracking()
                                    .setMinFaceSize(0.4f)
                                    .build();
                    detector = FaceDetection.getClient(highAccuracyOpts);
                    TextView selfieResult = parentActivity.findViewById(R.id.selfieResult);
                    // Detection runs on the decoded picked bitmap, not on the view snapshot
                    // written to selfie.jpg.
                    InputImage image = InputImage.fromBitmap(bitmap, 0);
                    detector.process(image)
                            .addOnSuccessListener(faces -> {
                                if (faces.size() == 1) {
                                    selfieResult.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.holo_green_dark));
                                    selfieResult.setText("Valid face detected. To be verified.");
                                    RegisterActivity.submitButton.setVisibility(View.VISIBLE);
                                    RegisterActivity.submitButton.setEnabled(true);
                                } else if (faces.size() > 1) {
                                    selfieResult.setTextColor(ContextCompat.getColor(parentActivity, R.color.appWarnings));
                                    selfieResult.setText("More than one face detected. Please correct.");
                                } else {
                                    selfieResult.setTextColor(ContextCompat.getColor(parentActivity, R.color.appWarnings));
                                    selfieResult.setText("No valid face detected. Please correct.");
                                }
                                RegisterActivity.screenMask.setVisibility(View.GONE);
                            })
                            .addOnFailureListener(e -> {
                                e.printStackTrace();
                                RegisterActivity.screenMask.setVisibility(View.GONE);
                            });



                } catch (Exception e) {
                    e.printStackTrace();
                    parentActivity.screenMask.setVisibility(View.GONE);
                }
                // Returning false cancels this draw pass; the postInvalidate above has already
                // queued another one with the MATRIX scale type.
                return false;
            }
        });
    }

    /**
     * Live analyzer for the head-turn and blink stages. Each frame with exactly one face moves two
     * bars, yaw on seekX and pitch on seekY, colours them green inside the centre band and red
     * outside it, and may trigger a capture and advance the shared state field.
     */
    private class FaceDetect implements ImageAnalysis.Analyzer {
        private Context context;
        /**
         * isBusy allows one detection at a time; frames that arrive while it is set get no
         * detection.
         */
        AtomicBoolean isBusy = new AtomicBoolean(false);
        /**
         * The look flags allow one capture per direction for each FaceDetect instance; only a new
         * instance from startCamera resets them.
         */
        AtomicBoolean lookedLeft = new AtomicBoolean(false);
        AtomicBoolean lookedRight = new AtomicBoolean(false);
        AtomicBoolean lookedUp = new AtomicBoolean(false);
        AtomicBoolean smile = new AtomicBoolean(false);
        List<Float> xes = new ArrayList<>();
        List<Float> ys = new ArrayList<>();
        /**
         * counter limits bar updates to every third single-face frame.
         */
        int counter = 0;
        private FaceDetector faceDetector;
        private int blink = 0;
        SeekBar seekY = parentActivity.findViewById(R.id.seek_y);
        SeekBar seekX = parentActivity.findViewById(R.id.seek_x);
        /**
         * The X-named bounds apply to seekX and the Y-named bounds to seekY. seekX is green for
         * progress 32 to 40 around its centre of 36, and seekY for 11 to 19 around 15, so each
         * band covers roughly ±4 degrees.
         */
        private int eulerXGreenMin = 31;
        private int eulerXGreenMax = 41;
        private int eulerYGreenMin = 10;
        private int eulerYGreenMax = 20;
        /**
         * A yaw of more than 30 degrees in either direction triggers a profile capture.
         */
        private int eulerYTrigger = 30; //Angle to trigger profile photos
        private int eulerXTrigger = 15;

        FaceDetect(Context context) {
            this.context = context;

            // seekX spans 0 to 72 starting at 36, and seekY spans 0 to 30 starting at 15, so a
            // head facing straight ahead puts both thumbs mid-bar.
            seekX.setMax(72);
            seekX.setProgress(36);
            // SeekBar.setMin exists from API 26. On older levels the listeners clamp any negative
            // progress back to 0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                seekY.setMin(0);
                seekX.setMin(0);
            } else {
                //For older devices...
                seekX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        if (i < 0)
                            seekX.setProgress(0);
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
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        if (i < 0)
                            seekY.setProgress(0);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
            seekY.setMax(30);
            seekY.setProgress(15);

            // mode equals SELFIE only after the blink capture, so the bars stay hidden if the
            // analyzer is rebuilt at that point.
            if (mode != SELFIE) {
                seekX.setVisibility(View.VISIBLE);
                seekY.setVisibility(View.VISIBLE);
            } else {
                seekX.setVisibility(View.INVISIBLE);
                seekY.setVisibility(View.INVISIBLE);
            }
            Log.e("ANALYZER", "Inside constructor!");
            float faceSize = 0.4f;
            // Classification supplies the eye-open probabilities used in the blink stage, and
            // faces narrower than 0.4 of the frame are not reported.
            FaceDetectorOptions options =
                    new FaceDetectorOptions.Builder()
                            .setClassificationMode(CLASSIFICATION_MODE_ALL)
                            .setLandmarkMode(LANDMARK_MODE_ALL)
                            .setClassificationMode(CLASSIFICATION_MODE_ALL)
                            .setMinFaceSize(faceSize)
                            .build();

            faceDetector = FaceDetection.getClient(options);
            // Brings the horizontal bar in front of overlapping siblings in its parent.
            parentActivity.findViewById(R.id.seek_x).bringToFront();
        }


        @SuppressLint("UnsafeExperimentalUsageError")
        @Override
        public void analyze(ImageProxy image) {
            android.media.Image mediaImage = image.getImage();
            TextView cameraPosition = parentActivity.findViewById(R.id.camera_position);
            TextView instructions = parentActivity.findViewById(R.id.instruction);
            if (mediaImage != null) {
                // compareAndSet claims the busy flag atomically, and both listeners clear it.
                if (isBusy.compareAndSet(false, true)) {
                    InputImage firebaseVisionImage = InputImage.fromMediaImage(mediaImage, image.getImageInfo().getRotationDegrees());
                    faceDetector.process(firebaseVisionImage)
                            .addOnSuccessListener(faces -> {
                                isBusy.set(false);

                                if (faces.size() == 1) {
                                    Face f = faces.get(0);

                                    //All valid, start scanning
                                    cameraPosition.setVisibility(View.GONE);
                                    counter++;
                                    if (counter % 3 == 0) {
                                        // Example: yaw −10 and pitch 4 put seekX at 46 and seekY
                                        // at 19; the int cast truncates toward zero.
                                        seekX.setProgress((int) ((36) - f.getHeadEulerAngleY()));
                                        seekY.setProgress((int) (15 + f.getHeadEulerAngleX()));
                                        counter = 0;
                                    }
                                    if ((seekY.getProgress() < eulerYGreenMax) && (seekY.getProgress() > eulerYGreenMin)) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            seekY.getThumb().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(parentActivity, R.color.colorGreenPlay), BlendMode.SRC_ATOP));
                                            seekY.getProgressDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(parentActivity, R.color.colorGreenPlay), BlendMode.SRC_ATOP));
                                        } else {
                                            seekY.getThumb().setColorFilter(ContextCompat.getColor(parentActivity, R.color.colorGreenPlay), PorterDuff.Mode.SRC_ATOP);
                                            seekY.getProgressDrawable().setColorFilter(ContextCompat.getColor(parentActivity, R.color.colorGreenPlay), PorterDuff.Mode.SRC_ATOP);
                                        }
                                    } else {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            seekY.getThumb().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(parentActivity, R.color.colorRed), BlendMode.SRC_ATOP));
                                            seekY.getProgressDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(parentActivity, R.color.colorRed), BlendMode.SRC_ATOP));
                                        } else {
                                            seekY.getThumb().setColorFilter(ContextCompat.getColor(parentActivity, R.color.colorRed), PorterDuff.Mode.SRC_ATOP);
                                            seekY.getProgressDrawable().setColorFilter(ContextCompat.getColor(parentActivity, R.color.colorRed), PorterDuff.Mode.SRC_ATOP);
                                        }
                                    }


                                    if ((seekX.getProgress() < eulerXGreenMax) && (seekX.getProgress() > eulerXGreenMin)) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            seekX.getThumb().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(parentActivity, R.color.colorGreenPlay), BlendMode.SRC_ATOP));
                                            seekX.getProgressDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(parentActivity, R.color.colorGreenPlay), BlendMode.SRC_ATOP));
                                        } else {
                                            seekX.getThumb().setColorFilter(ContextCompat.getColor(parentActivity, R.color.colorGreenPlay), PorterDuff.Mode.SRC_ATOP);
                                            seekX.getProgressDrawable().setColorFilter(ContextCompat.getColor(parentActivity, R.color.colorGreenPlay), PorterDuff.Mode.SRC_ATOP);
                                        }
                                    } else {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            seekX.getThumb().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(parentActivity, R.color.colorRed), BlendMode.SRC_ATOP));
                                            seekX.getProgressDrawable().setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(parentActivity, R.color.colorRed), BlendMode.SRC_ATOP));
                                        } else {
                                            seekX.getThumb().setColorFilter(ContextCompat.getColor(parentActivity, R.color.colorRed), PorterDuff.Mode.SRC_ATOP);
                                            seekX.getProgressDrawable().setColorFilter(ContextCompat.getColor(parentActivity, R.color.colorRed), PorterDuff.Mode.SRC_ATOP);
                                        }
                                    }
                                    // A yaw below −30 in the right stage captures the right
                                    // profile and moves to the left stage. state changes before
                                    // takePhoto is called, and takePhoto uses its own argument.
                                    if (f.getHeadEulerAngleY() < (-1 * eulerYTrigger) && !lookedRight.get() && (state == RIGHT_PROFILE)) {
                                        parentActivity.findViewById(R.id.profileImages).setVisibility(View.VISIBLE);
                                        parentActivity.findViewById(R.id.profileImages).requestLayout();
                                        state = LEFT_PROFILE;
                                        takePhoto(RIGHT_PROFILE);
                                        lookedRight.set(true);
                                        instructions.setText(getResources().getText(R.string.selfie_instruct_2));
                                    } else if (f.getHeadEulerAngleY() > eulerYTrigger && !lookedLeft.get() && (state == LEFT_PROFILE)) {
                                        takePhoto(LEFT_PROFILE);
                                        state = BLINK_PROFILE;
                                        lookedLeft.set(true);
                                        instructions.setText(getResources().getText(R.string.selfie_instruct_4));
                                        blink = 0;
                                    } else if (state == BLINK_PROFILE) {
                                        try {
                                            // A frame counts as a blink when either eye's open
                                            // probability is under 0.1 while yaw is within ±5. The
                                            // third such frame (blink > 2) captures the blink
                                            // photo and returns state to RIGHT_PROFILE, where
                                            // lookedRight prevents any further capture.
                                            if (((f.getLeftEyeOpenProbability() < 0.1f) ||
                                                    (f.getRightEyeOpenProbability() < 0.1f)) && (f.getHeadEulerAngleY() > -5 && f.getHeadEulerAngleY() < 5))
                                                blink++;
                                            if (blink > 2) {
                                                smile.set(true);
                                                state = RIGHT_PROFILE;
                                                takePhoto(BLINK_PROFILE);
                                            }
                                        } catch (Exception e) {
                                            // A null probability would throw when unboxed for the
                                            // comparison, and that exception is only logged.
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Zero or several faces: the position label shows a warning,
                                    // and only the first face's roll angle is logged.
                                    cameraPosition.setTextColor(ContextCompat.getColor(parentActivity, R.color.appWarnings));
                                    cameraPosition.setText("Face not valid");
                                    if (!faces.isEmpty()) {
                                        Face face = faces.get(0);
                                        Log.w(TAG, "EulerZ " + face.getHeadEulerAngleZ());
                                    }
                                }

                                // Closing the frame here, after handling, lets CameraX deliver the
                                // next one.
                                image.close();
                            })
                            .addOnFailureListener(e -> {
                                // Task failed with an exception
                                Log.e("SCANNER", "Inside onFailure! ");
                                e.printStackTrace();
                                isBusy.set(false);
                                image.close();
                            });
                }
            }
        }
    }

    /**
     * Circular reveal from the take-photo button's centre, with a radius of half its diagonal. For
     * a 56×56 px view the centre is (28, 28) and the radius about 39.6. The attach button reuses
     * these numbers, so the effect matches only if both buttons are the same size.
     */
    private void revealFAB() {
        View viewTakePhoto = parentActivity.findViewById(R.id.takePhoto);
        View viewAttachPhoto = parentActivity.findViewById(R.id.attachPhoto);

        //get the center for the clipping circle
        int cx = viewTakePhoto.getWidth() / 2;
        int cy = viewTakePhoto.getHeight() / 2;

        //get the final radius for the clipping circle
        float finalRadius = (float) Math.hypot(cx, cy);

        //create the animator for this view (the start radius is zero)
        Animator animatorTakePhoto = ViewAnimationUtils.createCircularReveal(viewTakePhoto, cx, cy, 0, finalRadius);
        Animator animatorAttachPhoto = ViewAnimationUtils.createCircularReveal(viewAttachPhoto, cx, cy, 0, finalRadius);

        //make the view visible and start the animation
        viewTakePhoto.setVisibility(View.VISIBLE);
        viewAttachPhoto.setVisibility(View.VISIBLE);
        animatorTakePhoto.start();
        animatorAttachPhoto.start();

        // Also shows the selfie container and sets the title for the selfie step.
        parentActivity.findViewById(R.id.selfiecontainer).setVisibility(View.VISIBLE);
        viewFinderTitle.setText("Take selfie");
    }

    /**
     * Passes the launcher's result on to activityResult.
     */
    private void onNewActivityResult(int requestCode, int resultCode, Intent data) {
        activityResult(requestCode, resultCode, data);
    }

    private void activityResult(int requestCode, int resultCode, Intent data) {
        // Handle the intent
        if (requestCode == ATTACH_PHOTO && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();

            // The image is read off the main thread. TaskRunner passes the bytes to
            // this fragment's onComplete.
            GetImageTask getImageTask = new GetImageTask(uri, parentActivity);
            TaskRunner taskRunner = new TaskRunner();
            taskRunner.executeAsync(getImageTask, this);
        }
    }

    /**
     * Callable that turns a picked content URI into JPEG bytes for onComplete. It shows the
     * loading mask, reads the EXIF orientation, loads the bitmap through Glide, rotates it by that
     * orientation and compresses it at quality 100.
     */
    class GetImageTask implements Callable<Object> {
        private Uri imageUri;
        private Context context;
        private byte[] imageBytes;
        private String fileName;

        public GetImageTask(Uri imageUri, Context context) {
            this.imageUri = imageUri;
            this.context = context;
        }

        @Override
        public Object call() {

            // The UI changes are posted to the main thread because call runs on TaskRunner's
            // worker thread.
            parentActivity.runOnUiThread(() -> {
                parentActivity.screenMask.setVisibility(View.VISIBLE);
                parentActivity.progressBar.setVisibility(View.VISIBLE);
                parentActivity.progressMessage.setText("Loading...");
                parentActivity.progressMessage.setVisibility(View.VISIBLE);
            });

            try {

                int orientation = 0;
                Bitmap bmp = null;
                String auth = imageUri.getAuthority();
                // A URI without an authority skips loading and leaves bmp null. compress then
                // throws, the catch hides the mask, and null is returned.
                if (auth != null) {
                    // Try-with-resources closes the EXIF stream; Glide opens the URI separately.
                    try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
                        ExifInterface exif = new ExifInterface(in);
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        // submit().get() blocks until Glide has decoded the bitmap, which is
                        // allowed only off the main thread.
                        bmp = Glide.with(parentActivity)
                                .asBitmap()
                                .load(imageUri)
                                .submit()
                                .get();
                        fileName = getNameFromURI(imageUri);
                        Log.e("FILENAME", "Filename from uri: " + fileName);
                    } catch (IOException e) {
                        e.printStackTrace();

                        parentActivity.runOnUiThread(() -> parentActivity.screenMask.setVisibility(View.GONE));
                    }

                }
                // rotateImage swaps width and height for the 90 and 270 cases, so a 4000×3000
                // bitmap becomes 3000×4000.
                switch (orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bmp = rotateImage(bmp, 180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bmp = rotateImage(bmp, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bmp = rotateImage(bmp, 270);
                        break;
                }

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The mask stays visible after this; face detection in onComplete hides it.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                imageBytes = bos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();

                parentActivity.runOnUiThread(() -> parentActivity.screenMask.setVisibility(View.GONE));
            }
            return imageBytes;
        }
    }


    /**
     * Maps a stage code to its file in the image folder: 0 to right_profile.jpg, 10 to
     * left_profile.jpg, 20 to smile_profile.jpg and 30 to selfie.jpg. A code of 40 or more would
     * index past the end of fileNames.
     */
    private File createFile(int state) throws Exception {
        String fileName = fileNames[state / 10];
        File file = new File(parentActivity.getFilesDir(),
                parentActivity.getResources().getString(R.string.image_folder)
        );

        try {
            file.mkdirs();

            return new File(file, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getCause());
        }

    }

    /**
     * Returns a new bitmap rotated with filtering. createBitmap sizes the result to the rotated
     * bounds, so 90 and 270 swap the dimensions, and positive angles turn clockwise on screen.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Reads a whole file into memory. The long length is cast to int, so a file of 2^31 bytes or
     * more changes value in the cast and is rejected. Any failure is rethrown as an IOException
     * carrying only the original message, and the file is closed in finally.
     */
    public static byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            f.close();
        }

    }

    /**
     * Same replace-and-write as saveFile, but on a new thread, so the caller returns before the
     * write finishes and must not change fileBytes in the meantime.
     */
    private void reSaveFile(File file, byte[] fileBytes) {
        if (fileBytes.length > 0) {
            Thread saveImage = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (file.exists()) file.delete();
                        if (file.createNewFile()) {
                            OutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
                            Log.w("IMAGE", "Saving image bytes..." + fileBytes.length + " : " + file.getName());
                            fos.write(fileBytes);
                            fos.close();
                        } else {
                            Log.e(TAG, "UNABLE TO CREATE NEW FILE!!");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            saveImage.start();
        }
    }

    /**
     * Returns the DISPLAY_NAME column from the first row the content resolver gives for the URI. A
     * null cursor or an empty result would make these calls throw.
     */
    private String getNameFromURI(Uri uri) {
        Cursor c = parentActivity.getContentResolver().query(uri, null, null, null, null);
        c.moveToFirst();
        return c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
    }
}
