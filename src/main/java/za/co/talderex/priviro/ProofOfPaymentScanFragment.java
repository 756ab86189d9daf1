/*
 * Shows a tap-to-scan prompt, asks for the camera permission, then binds a back-camera preview and
 * a QR analyzer to the host activity's lifecycle, and hands the first non-empty QR value to the
 * activity's confirm button. Tapping the scan text sets requestCode to START_CAMERA and calls
 * askPermissions. That call either launches the permission request or starts the camera at once;
 * the launcher callback and onResume re-enter the same path while the marker is still set. A
 * denial leads to one of two dialogs: one asks again, the other opens the app's system settings.
 * The inner analyzer shares the fragment's camera, analyzer, provider, vibrator and button fields,
 * and nulls or unbinds them after a successful read.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ProofOfPaymentScanFragment extends Fragment {

    private final String TAG = "POP_SCAN_FRAGMENT";
    private ProofOfPaymentActivity parentActivity;
    private ImageView startScan;
    private Button btnSubmit;
    private Bundle args;
    private Vibrator vibrator;
    /**
     * Static, so it is shared by every instance. It is set in onViewCreated, its size sets the
     * analysis resolution in startCamera, and the analyzer nulls it after a successful scan.
     */
    private static PreviewView cameraPreview = null;
    private Preview preview = null;
    private ImageCapture imageCapture = null;
    private ImageAnalysis imageAnalyzer = null;
    private Camera camera = null;
    /**
     * Static and filled in onCreateView; askPermissions and hasPermissions read it, so
     * onCreateView must run before either is called.
     */
    private static String[] CAMERA_PERMISSION;
    private SharedPreferences sharedPreferences;
    private ActivityResultContracts.RequestMultiplePermissions permissionsContract;
    private ActivityResultLauncher<String[]> permissionsLauncher;
    /**
     * RC_HANDLE_GMS is the request code given to the Play services error dialog. START_CAMERA is
     * the marker kept in requestCode while a camera start is pending.
     */
    private final int RC_HANDLE_GMS = 9001, START_CAMERA = 10;
    /**
     * requestCode starts at the int default 0, which askPermissions ignores; it holds START_CAMERA
     * while a start is pending and -1 after. The colors are picked by theme in onCreateView.
     */
    private int requestCode, colorImgTint, colorTextTint, iconsColor, colorImgTintDisabled;
    private static final String PARAM_CONTENT_VIEW = "content_view";

    /**
     * A new reference is created on each startCamera run; the analyzer reads it to unbind every
     * use case after a scan.
     */
    private AtomicReference<ProcessCameraProvider> cameraProvider;

    private static ProofOfPaymentScanFragment thisFragment;

    /**
     * The new instance is also kept in the static thisFragment, so it always points at the most
     * recently created instance. The analyzer reaches the fragment view through its own enclosing
     * instance instead.
     */
    public static ProofOfPaymentScanFragment create(Bundle args) {
        thisFragment = new ProofOfPaymentScanFragment();
        thisFragment.setArguments(args);
        return thisFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int curView;
        // Initialize arguments
        args = getArguments();

        // Remember reference to the parent activity
        parentActivity = (ProofOfPaymentActivity) getActivity();

        // The preferences are also used by the permission callback, which stores and clears
        // per-permission denial flags in them.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Get the layout to inflate
        curView = args.getInt(PARAM_CONTENT_VIEW);

        // Any value other than "LIGHT", including a missing key, selects the dark colors.
        String THEME = sharedPreferences.getString("theme", "DARK");

        if(THEME.equals("LIGHT")) {
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarTextLight);
            colorImgTintDisabled = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            iconsColor = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        }else {
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarTextDark);
            colorImgTintDisabled = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            iconsColor = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        }

        // Either branch yields a one-element array holding only the camera permission.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {// Android 13 and above.
            CAMERA_PERMISSION = new String[]{Manifest.permission.CAMERA};
        } else {
            CAMERA_PERMISSION = new String[]{Manifest.permission.CAMERA};
        }

        // Inflate the layout for this fragment
        return inflater.inflate(curView, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The field is set here; a local of the same name below refers to the same view and is the
        // one the click handler hides.
        startScan = (ImageView)view.findViewById(R.id.start_scan);
        vibrator = (Vibrator) this.parentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        cameraPreview = view.findViewById(R.id.texture_view);
        // Looked up in the activity's layout rather than the fragment's, so the activity's confirm
        // button must already exist when this runs.
        btnSubmit = (Button)parentActivity.findViewById(R.id.btnConfirm);
        ImageView startScan = (ImageView)view.findViewById(R.id.start_scan);
        TextView scanText = (TextView)view.findViewById(R.id.scan_text);

        // The raw resource is decoded to a bitmap and wrapped in a drawable for the scan icon.
        Bitmap shield_scan_icon = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.shieldandcheck));
        BitmapDrawable drawableScan_icon = new BitmapDrawable(getResources(), shield_scan_icon);
        Drawable wrappedScan_icon = DrawableCompat.wrap(drawableScan_icon);
        DrawableCompat.setTint(wrappedScan_icon, colorImgTint);
        startScan.setScaleType(ImageView.ScaleType.FIT_CENTER);
        startScan.setImageDrawable(drawableScan_icon);

        permissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // Registration happens here, before the fragment is started, as the Activity Result API
        // requires. The callback receives a map from each requested permission to whether it was
        // granted.
        permissionsLauncher = registerForActivityResult(permissionsContract,
                isGranted -> {
                    Log.w("PERMISSIONS", "Launcher result on 154: " + isGranted.toString());
                    // The flag becomes true if the system would show a rationale for any requested
                    // permission, and once true it is not overwritten; the atomic type only serves
                    // as a mutable holder inside the lambda.
                    AtomicBoolean canReRequest = new AtomicBoolean(false);
                    for (Map.Entry<String, Boolean> entry : isGranted.entrySet()) {
                        String permission_name = entry.getKey();
                        Boolean is_granted = entry.getValue();
                        Log.w("PERMISSIONS", permission_name + ": " + is_granted);
                        Log.i("PERMISSIONS", permission_name + ": " + ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission_name));
                        if(!canReRequest.get())
                            canReRequest.set(ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission_name));
                    }

                    // Three outcomes. If something was denied but a rationale may be shown, a
                    // dialog offers to ask again. If nothing was denied, the stored flags are
                    // cleared and a pending camera start runs. Otherwise (denied with no
                    // rationale) a dialog leads to the app's settings page.
                    if (isGranted.containsValue(false) && canReRequest.get()) {
                        // Explain why the permission is needed and offer to ask again.
                        Log.e(TAG, "Permission not granted and canReRequest - relaunching permissionLauncher..");
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);

                        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(parentActivity);
                        @SuppressLint("InflateParams") View disclosureView = layoutInflaterAndroid.inflate(R.layout.layout_prominent_disclosure, null);
                        WebView wv = disclosureView.findViewById(R.id.content);
                        wv.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                        // The string resource is HTML with a format placeholder, hence the escaped
                        // "&amp;" in the filled-in text, which is rendered by the WebView.
                        String data = String.format(getResources().getString(R.string.camerafilepermissions), requestCode == START_CAMERA ? "camera" : "files/photos &amp; videos");
                        // No base URL is given; the HTML string is rendered inline as UTF-8.
                        wv.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

                        Drawable normal_icon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
                        // The icon is wrapped before tinting so the black tint applies to the
                        // drawable that is set on the dialog.
                        normal_icon = DrawableCompat.wrap(normal_icon);
                        DrawableCompat.setTint(normal_icon, ContextCompat.getColor(parentActivity, android.R.color.black));

                        alertDialogBuilder
                                .setCancelable(false)
                                .setTitle(requestCode == START_CAMERA ? "Camera" : "Files/Photos & Videos")
                                .setIcon(normal_icon)
                                .setView(disclosureView)
                                .setNegativeButton("CANCEL", ((grantResultsDialog, grantResultsWhich) -> {
                                    grantResultsDialog.dismiss();
                                    // Disables the static submit button held by RegisterActivity.
                                    RegisterActivity.submitButton.setEnabled(false);
                                    ((TextView) getView().findViewById(R.id.redo_text)).setVisibility(View.GONE);
                                    TextView infoTitle = getView().findViewById(R.id.tips_title);
                                    TextView noticePerm = getView().findViewById(R.id.permissions_notice);
                                    infoTitle.setTextSize(15);
                                    infoTitle.setText("Permissions required");
                                    getView().findViewById(R.id.hints).setVisibility(View.GONE);
                                    infoTitle.setVisibility(View.VISIBLE);
                                    Drawable permission_icon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
                                    permission_icon = DrawableCompat.wrap(permission_icon);
                                    DrawableCompat.setTint(permission_icon, iconsColor);
                                    infoTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, permission_icon, null);

                                    noticePerm.setText(Html.fromHtml(getResources().getString(R.string.startup_perms_0), Html.FROM_HTML_OPTION_USE_CSS_COLORS));
                                    noticePerm.setVisibility(View.VISIBLE);
                                }))
                                .setPositiveButton("CONTINUE", ((dialog, which) -> {
                                    dialog.cancel();
                                    // Asking again relaunches the request only while requestCode
                                    // is still START_CAMERA and the permission is still missing.
                                    askPermissions(permissionsLauncher);
                                }));
                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else if (!isGranted.containsValue(false)) {
                        // All permissions granted
                        isGranted.forEach((permission_name, permission_granted) -> {
                            // Removes the denial flag that the last branch stores under the
                            // permission's name.
                            sharedPreferences.edit().remove(permission_name).apply();
                        });
                        // The camera starts only when a start was pending; clearing the marker
                        // stops a later onResume from starting it a second time.
                        if (requestCode == START_CAMERA) {
                            Log.i(TAG, "Granted, start camera from TOP!");
                            startCamera();
                            requestCode = -1;
                        }
                    } else {
                        Log.e(TAG, "Permission not granted - cannot relaunch..");
                        isGranted.forEach((permission_name, permission_granted) -> {
                            if (!permission_granted) {
                                // Each denied permission is stored as false under its own name,
                                // and a later full grant removes it again.
                                sharedPreferences.edit().putBoolean(permission_name, permission_granted).apply();
                            }
                        });

                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);

                        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(parentActivity);
                        @SuppressLint("InflateParams") View disclosureView = layoutInflaterAndroid.inflate(R.layout.layout_prominent_disclosure, null);
                        WebView wv = disclosureView.findViewById(R.id.content);
                        wv.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                        String data = getResources().getString(R.string.camerapermissions_final_alert);
                        wv.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

                        Drawable normal_icon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
                        DrawableCompat.wrap(normal_icon);
                        DrawableCompat.setTint(normal_icon, iconsColor);
                        alertDialogBuilder
                                .setCancelable(false)
                                .setTitle("Camera permission")
                                .setIcon(normal_icon)
                                .setView(disclosureView)
                                .setNegativeButton("CANCEL", ((grantResultsDialog, grantResultsWhich) -> {
                                    grantResultsDialog.dismiss();
                                    RegisterActivity.submitButton.setEnabled(false);
                                    ((TextView) getView().findViewById(R.id.redo_text)).setVisibility(View.GONE);
                                    TextView infoTitle = getView().findViewById(R.id.tips_title);
                                    TextView noticePerm = getView().findViewById(R.id.permissions_notice);
                                    infoTitle.setTextSize(15);
                                    infoTitle.setText("Permissions required");
                                    getView().findViewById(R.id.hints).setVisibility(View.GONE);
                                    infoTitle.setVisibility(View.VISIBLE);
                                    // Reuses the dialog's tinted warning icon for the fragment's
                                    // title.
                                    infoTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, normal_icon, null);
                                    noticePerm.setText(Html.fromHtml(getResources().getString(R.string.startup_perms_0), Html.FROM_HTML_OPTION_USE_CSS_COLORS));
                                    noticePerm.setVisibility(View.VISIBLE);
                                }))
                                .setPositiveButton("CONTINUE", ((dialog, which) -> {
                                    dialog.cancel();

                                    // Opens this app's details page in system settings through a
                                    // "package:" URI built from the package name.
                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", parentActivity.getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    // When a camera start was pending, the process is ended after
                                    // the settings screen is launched.
                                    if (requestCode == START_CAMERA) {
                                        System.exit(0);
                                    }
                                }));
                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });

        // Hides the icon and text, marks a camera start as pending, and then either requests the
        // permission or starts the camera.
        scanText.setOnClickListener(listener ->{
            startScan.setVisibility(View.GONE);
            scanText.setVisibility(View.GONE);
            requestCode = START_CAMERA;
            askPermissions(permissionsLauncher);
        });


    }

    @Override
    public void onResume(){
        super.onResume();

        // Handles a pending start on return to the fragment; the marker is reset right after, so
        // each pending request is checked once here.
        if(requestCode == START_CAMERA){
            askPermissions(permissionsLauncher);
            requestCode = -1;
        }

    }

    /**
     * Does nothing unless requestCode is START_CAMERA. If the permission is missing, it launches
     * the request and leaves the marker set so the result callback can start the camera. Otherwise
     * it starts the camera now and clears the marker.
     */
    private void askPermissions(ActivityResultLauncher<String[]> permissionsLauncher) {

        Log.w(TAG, "requestCode " + requestCode);
        if (requestCode == START_CAMERA && !hasPermissions(CAMERA_PERMISSION)) {
            Log.w(TAG, "LAUNCHING ASK CAMERA PERMISSIONS!");
            permissionsLauncher.launch(CAMERA_PERMISSION);
        } else if (requestCode == START_CAMERA) {
            Log.w(TAG, "STARTING CAMERA FROM BOTTOM!");
            startCamera();
            requestCode = -1;
        }
    }

    /**
     * The first loop only logs each permission's state. The second returns true at the first
     * granted permission, so with several entries it means any one is granted. With the single
     * camera entry used here, it means the camera permission is granted. A null or empty array
     * gives false.
     */
    private boolean hasPermissions(String[] permissions) {

        if(permissions != null){
            for(String permission : permissions){
                if (ContextCompat.checkSelfPermission(parentActivity, permission) == PackageManager.PERMISSION_DENIED) {
                    Log.d("PERMISSIONS", "Permission denied: " + permission);
                    Log.i("PERMISSIONS", "Show rational: " + ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission));
                }else if(ContextCompat.checkSelfPermission(parentActivity, permission) != PackageManager.PERMISSION_GRANTED)
                    Log.d("PERMISSIONS", "Permission not granted: " + permission);
            }
            for(String permission : permissions) {
                if (ContextCompat.checkSelfPermission(parentActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is granted: " + permission);
                    return true;
                }else if (ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission))
                    Log.d("PERMISSIONS", "Permission should show rationale: " + permission);
            }
        }
        return false;
    }


    @SuppressLint("RestrictedApi")
    private void startCamera() {
        // The provider comes back as a future; the listener runs on the main thread once it is
        // ready.
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(parentActivity);

        cameraProviderFuture.addListener(() -> {
            try {

                // The preview use case targets a 4:3 aspect ratio.
                preview = new Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_4_3).build();

                cameraProvider = new AtomicReference<>(cameraProviderFuture.get());

                // Unbinding all use cases first means an earlier binding from a previous start
                // does not stay attached alongside the new one.
                cameraProvider.get().unbindAll();

                // Select back camera as a default
                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

                int rc = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(parentActivity.getApplicationContext());
                // If Play services is unavailable, its error dialog is shown, but binding still
                // goes ahead.
                if (rc != ConnectionResult.SUCCESS) {
                    GoogleApiAvailability.getInstance().getErrorDialog(this, rc, RC_HANDLE_GMS).show();
                }

                // The analysis resolution is taken from the preview view's current pixel size.
                // KEEP_ONLY_LATEST drops older frames while one is still being analyzed.
                imageAnalyzer = new ImageAnalysis.Builder().setTargetResolution(new Size(cameraPreview.getWidth(), cameraPreview.getHeight())).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();

                // The analyzer runs on the main thread, so its callbacks may touch views directly.
                imageAnalyzer.setAnalyzer(ContextCompat.getMainExecutor(parentActivity), new QRCodeAnalyzer(parentActivity));

                // Bound to the activity's lifecycle rather than the fragment's, so the camera
                // follows the activity. The result is used to set a zoom of 0.85 on the linear 0
                // to 1 scale.
                camera = cameraProvider.get().bindToLifecycle(parentActivity, cameraSelector, preview, imageAnalyzer);

                // Zoom in
                camera.getCameraControl().setLinearZoom(0.85f);

                // Connect the preview use case to the previewView
                preview.setSurfaceProvider(
                        cameraPreview.getSurfaceProvider());
            } catch (Exception ex) {
                // Any failure in getting the provider or binding is only printed, and the camera
                // stays unbound.
                ex.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(parentActivity));
    }


    /**
     * A non-static inner class, so it can reach the fragment's camera fields, vibrator and confirm
     * button.
     */
    private class QRCodeAnalyzer implements ImageAnalysis.Analyzer {

        BarcodeScanner detector;
        private ProofOfPaymentActivity context;
        /**
         * Keeps at most one frame in ML Kit processing at a time; frames that arrive while it is
         * true are skipped.
         */
        AtomicBoolean isBusy = new AtomicBoolean(false);


        /**
         * The detector is limited to QR codes only.
         */
        QRCodeAnalyzer(ProofOfPaymentActivity context) {
            this.context = context;
            Log.e("ANALYZER", "Inside constructor!");
            BarcodeScannerOptions options =
                    new BarcodeScannerOptions.Builder()
                            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                            .build();
            detector = BarcodeScanning.getClient(options);
        }

        @SuppressLint("UnsafeExperimentalUsageError")
        @Override
        public void analyze(ImageProxy imageProxy) {
            Image image = imageProxy.getImage();
            // A frame is processed only if it has an image and no other frame is in progress;
            // compareAndSet claims the busy flag in the same step.
            if (image != null && isBusy.compareAndSet(false,true)) {
                // The rotation is passed so ML Kit reads the frame upright.
                InputImage input_image = InputImage.fromMediaImage(image, imageProxy.getImageInfo().getRotationDegrees());

                detector.process(input_image)
                        .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                            @Override
                            public void onSuccess(List<Barcode> barcodes) {
                                // The busy flag is cleared as soon as results arrive, before they
                                // are handled.
                                isBusy.set(false);
                                for (Barcode barcode: barcodes) {
                                    Log.e("BARCODE", "Inside scan loop!");
                                    String displayValue = barcode.getDisplayValue();
                                    Object rawValue = barcode.getDisplayValue();
                                    // A missing or empty display value is skipped and scanning carries on.
                                    if(displayValue != null && !displayValue.isEmpty()) {
                                        try{
                                            // Closing the detector and clearing the analyzer stops
                                            // further frames; any exception here is ignored so the
                                            // hand-off below still runs.
                                            detector.close();
                                            imageAnalyzer.clearAnalyzer();
                                        }catch(Exception ex){}

                                        camera = null;
                                        imageAnalyzer = null;
                                        // Because cameraPreview is static, nulling it clears it
                                        // for every instance.
                                        cameraPreview = null;

                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                            // A 150 ms one-shot at amplitude 255, the top of the 1
                                            // to 255 range; older APIs take only the duration.
                                            vibrator.vibrate(VibrationEffect.createOneShot(150, 255));
                                        } else {
                                            vibrator.vibrate(150);
                                        }

                                        // The beep is created from the activity context and played
                                        // once.
                                        MediaPlayer mp = MediaPlayer.create(QRCodeAnalyzer.this.context, R.raw.beep_offline);
                                        mp.setLooping(false);
                                        mp.start();

                                        Log.w("BARCODE", "Code: " + rawValue);

                                        // Unbinds the preview and analysis use cases from the
                                        // lifecycle.
                                        cameraProvider.get().unbindAll();

                                        ConstraintLayout scanDisplay = (ConstraintLayout)ProofOfPaymentScanFragment.this.getView().findViewById(R.id.tile_cardview);

                                        // The value travels to the activity through the button's
                                        // tag, and callOnClick runs the button's click listener
                                        // directly.
                                        btnSubmit.setTag(barcode.getDisplayValue());
                                        btnSubmit.callOnClick();

                                    }
                                }
                                // Closing the frame after handling lets CameraX deliver the next
                                // one.
                                imageProxy.close();

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e("SCANNER", "Inside onFailure!");
                                // On failure the frame is closed and the busy flag cleared, so the
                                // next frame can be analyzed.
                                imageProxy.close();
                                isBusy.set(false);
                            }
                        });
            }
        }
    }
}
