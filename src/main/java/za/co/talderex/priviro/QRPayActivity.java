/*
 * Runs the QR Pay screen: it shows the user's own account tile with a QR code of its account id,
 * fetches fee and limit details in background posts, and scans another account's QR code through
 * CameraX and ML Kit to look up the recipient. Touch listeners store the pending action in
 * requestCode, then askPermissions either performs it or requests permissions, and the permission
 * callback re-runs the same action once granted. Photos and picked files flow through
 * activityResult into GetImage, which builds AttachmentFile entries. Recipient details, limits and
 * the attachment list live in static fields that the background tasks, the analyzer and the submit
 * listener all read and write, and the submit listener hands them to the confirmation activity.
 */
package za.co.talderex.priviro;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.media.Image;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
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
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.exifinterface.media.ExifInterface;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.document.dto.Attachment;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeStringDetails;
import za.co.torbeto.phoenix.common.global.fee.dto.external.GeneralFeeRequest;
import za.co.torbeto.phoenix.common.global.fee.dto.external.GeneralFeeResponse;
import za.co.torbeto.phoenix.common.global.fee.enums.FeeApplicableType;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.limits.dto.LimitDetails;
import za.co.torbeto.phoenix.common.global.limits.dto.external.GeneralLimitsRequest;
import za.co.torbeto.phoenix.common.global.limits.dto.external.GeneralLimitsResponse;
import za.co.torbeto.phoenix.common.global.limits.enums.LimitsAccrualType;
import za.co.torbeto.phoenix.common.global.qrpay.dto.QrPayQueryRequest;
import za.co.torbeto.phoenix.common.global.qrpay.dto.QrPayQueryResponse;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionProductType;

@SuppressLint("NonConstantResourceId")
public class QRPayActivity extends AppCompatActivity implements View.OnTouchListener
{
    /**
     * Set in every onCreate and read later by the theme toggle, both URL builders and the
     * permission callback, so it is never null once an instance has been created.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Recreated empty in onCreate; GetImage appends to it and the submit listener hands the same
     * list to the confirmation activity.
     */
    private static List<AttachmentFile> attachments;
    /**
     * Points at the most recently created instance; the static background tasks and the analyzer
     * use it for views, resources and as a Context.
     */
    public static QRPayActivity thisActivity;
    /**
     * Loading panel: hidden in onCreate, shown by each QRPayEnquiry constructor through its view
     * id, and hidden again by QRPayEnquiry and GetImage when they finish.
     */
    private static RelativeLayout wagnBietjie;
    private static Button submitPay;
    /**
     * Starts as the user's own account id in onCreate, is overwritten with the id parsed from a
     * scanned code, and is read by the submit listener as the destination account.
     */
    private static long accountId;
    /**
     * Recipient display fields, these four and the two image ids below, are filled by
     * FindRecipientAndImage on a successful lookup and sent as extras to the confirmation
     * activity.
     */
    private static String toName;
    private static String toPersonName;
    private static String toPersonTitle;
    private static String toImageId;
    private static String tileImageId;
    /**
     * Camera objects are static; the analyzer sets them to null once it accepts a code, so later
     * code must not assume they still exist.
     */
    private static PreviewView cameraPreview;
    private static Camera camera;
    private static ImageAnalysis imageAnalyzer;
    private static Vibrator vibrator;
    private static ProfileAccount profileAccount;
    /**
     * These request codes are never passed to the system; they are only compared with the
     * requestCode field to decide which action a permission or activity result belongs to, so they
     * only need to differ from one another and from -1.
     */
    final int ATTACH_FILE=54325;
    private static int colorImgTint;
    /**
     * Used only as the request code of the Play services error dialog shown from startCamera.
     */
    private static final int RC_HANDLE_GMS = 9001;
    /**
     * Both permission arrays are filled in onCreate according to the SDK level before any touch
     * listener can call askPermissions.
     */
    private static String[] CAMERA_PERMISSION;
    private static String[] FILE_PERMISSION;
    private PaymentsAttachmentAdapter attachmentsAdapter;
    final int ATTACH_PHOTO=21;
    final int TAKE_PHOTO=23;
    final int SCAN_CODE=27;
    private TileImageView toAccImageBG;
    private TextView toAccTitle;
    private ImageView toAccIcon;
    private TextView toAccBalance;
    private BigDecimal toAccountBalance;
    private TextView wagBietjieMessage;
    private Intent thisIntent;
    private String accountName;
    private String customerName;
    private String accountIcon;
    private String imageId;
    private RecyclerView attachmentsView;
    private RecyclerView.LayoutManager attachLayoutManager;
    private CustomFAB attachCameraFAB;
    private CustomFAB attachFileFAB;
    private ImageButton cameraButton;
    private ImageButton fileButton;


    /**
     * Created by createImageFile just before the camera intent is launched, then read back by
     * activityResult and GetImage when the result has no content authority.
     */
    private File photoFile;
    private Preview preview = null;
    private ImageCapture imageCapture = null;

    /**
     * A single thread, so the image analyzer receives frames one at a time.
     */
    private ExecutorService cameraExecutor = Executors.newSingleThreadExecutor();

    /**
     * Fee entries from both fee responses are appended to feesInformation, which onCreate resets
     * before it starts the requests.
     */
    private static List<String> fees = new ArrayList<>();
    private static List<FeeStringDetails> feesInformation = new ArrayList<>();
    private static List<LimitDetails> limitDetailsList;
    /**
     * The limit values stay at zero until the limits response arrives. The amount watcher compares
     * typed amounts against perTransactionMax, so while it is zero any positive amount gets the
     * limit error.
     */
    private static BigDecimal perTransactionMax = BigDecimal.ZERO;
    private static BigDecimal perTransactionMin = BigDecimal.ZERO;
    private static BigDecimal dailyLimitMax = BigDecimal.ZERO;
    private static BigDecimal dailyAccrual = BigDecimal.ZERO;
    private EditText amount;
    private EditText reference;
    private ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * The pending action: -1 means none. A touch listener sets it before askPermissions, the
     * activity-result callback reads it and then resets it to -1, and the permission callback
     * reads it without resetting it.
     */
    private int requestCode = -1;
    /**
     * Its compareAndSet calls let startCamera run at most once per activity instance, however
     * often the QR image is tapped or permissions are granted.
     */
    private AtomicBoolean isCameraStarted;
    private String TAG="QRPAY";
    private ActivityResultLauncher<String[]> permissionsLauncher;
    private ActivityResultContracts.RequestMultiplePermissions permissionsContract;

    /**
     * Applies the saved theme, registers both result launchers, wires the views and touch
     * listeners, shows the user's account and its QR code, and starts the two fee requests and the
     * limits request for the account passed in the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created before the launchers are registered, because both the permission callback and
        // askPermissions call compareAndSet on it.
        isCameraStarted=new AtomicBoolean(false);
        thisActivity=this;
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int primaryColorDark;
        int secondaryTextColorDark;
        int iconColorDark;
        int warningIconColor;
        // The theme must be set before setContentView inflates the layout; any stored value other
        // than "LIGHT", including the default "DARK", selects the dark theme.
        if((sharedPreferences.getString("theme","DARK").equals("LIGHT")))
        {
            setTheme(R.style.AppTheme_Light);
            colorImgTint= ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            primaryColorDark= ContextCompat.getColor(this,R.color.colorToolbarTextLight);
            secondaryTextColorDark= ContextCompat.getColor(this,R.color.colorToolbarIconsLight);
            iconColorDark= ContextCompat.getColor(this,R.color.colorPrimaryOrange);
            warningIconColor= ContextCompat.getColor(this,R.color.colorPrimaryOrange);
        }
        else
        {
            setTheme(R.style.AppTheme_Dark);
            colorImgTint= ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            primaryColorDark= ContextCompat.getColor(this,R.color.colorToolbarTextDark);
            secondaryTextColorDark= ContextCompat.getColor(this,R.color.colorToolbarIconsLight);
            iconColorDark= ContextCompat.getColor(this,R.color.colorPrimaryOrange);
            warningIconColor= ContextCompat.getColor(this,R.color.colorPrimaryOrange);
        }
        setContentView(R.layout.layout_qrpay);
        // Result launchers must be registered while the activity is being created. The contract
        // carries no request code, so the callback passes the stored requestCode to activityResult
        // and then clears it to -1.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>()
                {
                    @Override
                    public void onActivityResult(ActivityResult result)
                    {
                        activityResult(requestCode,result.getResultCode(),result.getData());
                        requestCode=-1;
                    }
                });


        // The camera permission is the same on every SDK level; from API 33 image access uses
        // READ_MEDIA_IMAGES, while older levels ask for the external storage read and write
        // permissions.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
        {
            CAMERA_PERMISSION = new String[]{android.Manifest.permission.CAMERA};
            FILE_PERMISSION = new String[]{android.Manifest.permission.READ_MEDIA_IMAGES};
        }
        else
        {
            CAMERA_PERMISSION = new String[]{android.Manifest.permission.CAMERA};
            FILE_PERMISSION = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        // The callback gets a map from each requested permission to whether it was granted, and
        // decides between asking again, sending the user to settings, or carrying on with the
        // pending action.
        permissionsLauncher =registerForActivityResult(permissionsContract=new ActivityResultContracts.RequestMultiplePermissions(), map ->
        {
            Log.d("PERMISSIONS", "Launcher result: " + map.toString());
            // canAskAgain becomes true once any permission in the map still allows a rationale,
            // and then stays true for the rest of the loop.
            boolean canAskAgain=false;
            for (Map.Entry<String,Boolean> entry :
                    map.entrySet()) {
                final String key=entry.getKey();
                Log.w("PERMISSIONS", key + ": " + entry.getValue());
                Log.i("PERMISSIONS", key + ": " + ActivityCompat.shouldShowRequestPermissionRationale(thisActivity,key));
                if(!canAskAgain)
                {
                    canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, key);
                }
            }

            // Three outcomes: a denial that can still be asked again shows the disclosure with a
            // CONTINUE button that requests again; a denial that cannot be asked again shows a
            // dialog leading to the app settings; a full grant runs the pending action.
            if (map.containsValue(false) && canAskAgain) {
                Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                final LayoutInflater li = LayoutInflater.from(thisActivity);
                View view = li.inflate(R.layout.layout_prominent_disclosure, null);
                WebView wv = (WebView) view.findViewById(R.id.content);
                wv.setBackgroundColor(ContextCompat.getColor(thisActivity,R.color.transparent));
                wv.loadDataWithBaseURL(null, getResources().getString(R.string.filepermissions), "text/html", "utf-8", null);
                Drawable d = ContextCompat.getDrawable(thisActivity, R.drawable.ic_bank_flower);
                Drawable wrap = DrawableCompat.wrap(d);
                DrawableCompat.setTint(wrap, ContextCompat.getColor(thisActivity,android.R.color.black));

                builder.setCancelable(false)
                        .setTitle("Location permissions")
                        .setIcon(d)
                        .setView(view)
                        .setNegativeButton("DECLINE", (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .setPositiveButton("CONTINUE",(dialog, which) -> {
                            // CONTINUE chooses which array to request again from the pending
                            // action: file permissions for the attachment codes, camera permission
                            // for taking a photo or scanning.
                            if(this.requestCode==ATTACH_PHOTO||this.requestCode==ATTACH_FILE){
                                permissionsLauncher.launch(FILE_PERMISSION);
                            }
                            else if(this.requestCode==TAKE_PHOTO||requestCode==SCAN_CODE){
                                permissionsLauncher.launch(CAMERA_PERMISSION);
                            }
                        });
                builder.create().show();
            }
            else if (map.containsValue(false) ) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                final LayoutInflater li = LayoutInflater.from(thisActivity);
                View view = li.inflate(R.layout.layout_prominent_disclosure, null);
                WebView wv = (WebView) view.findViewById(R.id.content);
                wv.setBackgroundColor(ContextCompat.getColor(thisActivity,R.color.transparent));
                // The placeholder in the string resource is filled with "camera" only when the
                // pending action is TAKE_PHOTO; every other action gets the files text.
                wv.loadDataWithBaseURL(null,
                        String.format(getResources().getString(R.string.camerafilepermissions1),this.requestCode==TAKE_PHOTO?"camera":"files/photos &amp; videos"),
                        "text/html", "utf-8", null);
                Drawable d = ContextCompat.getDrawable(thisActivity, R.drawable.ic_warning);
                DrawableCompat.wrap(d);
                DrawableCompat.setTint(d, warningIconColor);

                builder.setCancelable(false)
                        .setTitle(this.requestCode==TAKE_PHOTO?"Camera Permission":"Files/Photos & Videos")
                        .setIcon(d)
                        .setView(view)
                        .setNeutralButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                            // Opens the system details screen for this package, where the user can
                            // grant the permission by hand once the system will no longer show the
                            // request dialog.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", thisActivity.getPackageName(), null));
                            startActivity(intent);
                        });
                builder.create().show();
            }
            else {
                for (Map.Entry<String,Boolean> entry :
                        map.entrySet()) {
                    // Deletes any preference stored under each granted permission's name before
                    // carrying on.
                    sharedPreferences.edit().remove(entry.getKey()).apply();
                }
                //No problems moving on
                if (this.requestCode == TAKE_PHOTO) {
                    photoFile = null;
                    Bundle extras = new Bundle();
                    try {
                        photoFile = createImageFile();
                    } catch (Exception error) {
                        error.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                    if (photoFile != null) {
                        extras.putString("imagePath", photoFile.getAbsolutePath());
                        // Takes the text after the last dot, so a name like "JPEG_..._120000.jpg"
                        // gives "jpg", which MimeTypeMap maps to an image MIME type.
                        String filename = photoFile.getName().substring(photoFile.getName().lastIndexOf(".") + 1);
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename);

                        try {
                            Intent takePicture2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            takePicture2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // The authority string has to match a FileProvider declared for this
                            // package, or getUriForFile throws; the camera app writes the picture
                            // through this content URI into photoFile.
                            Uri photoURI = FileProvider.getUriForFile(thisActivity,
                                    "za.co.talderex.priviro.fileprovider",
                                    photoFile);
                            Log.e("PAY-IMAGE-558", photoURI.toString());
                            takePicture2.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            // Both branches mark the pending action as TAKE_PHOTO and launch the
                            // capture intent; if no camera app exists, launch throws
                            // ActivityNotFoundException and the catch shows a toast.
                            if (takePicture2.resolveActivity(this.getPackageManager()) != null) {
                                this.requestCode = TAKE_PHOTO;
                                activityResultLauncher.launch(takePicture2);
                            }
                            else {
                                this.requestCode=TAKE_PHOTO;
                                takePicture2.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                activityResultLauncher.launch(takePicture2);
                            }

                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(thisActivity, "No activity found to open this attachment", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (this.requestCode == SCAN_CODE) {
                    // Starts the camera only the first time a grant arrives for a scan.
                    if (isCameraStarted.compareAndSet(false, true)) {
                        startCamera();
                    }
                }
                else if(this.requestCode==ATTACH_FILE){
                    Log.w(TAG, "LAUNCH FILE INTENT");
                    System.out.println("File fab clicked");
                    System.out.println("File fab clicked");
                    Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    imageIntent.setFlags(imageIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    imageIntent.setType("*/*");
                    String[] mimetypes = {"image/*","application/pdf"};
                    imageIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                    imageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    if(activityResultLauncher!=null){
                        activityResultLauncher.launch(imageIntent);
                    }
                }
            }
        });

        // Used by the analyzer to vibrate once a code is accepted.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Toolbar thisToolbar = findViewById(R.id.qrreceive_toolbar);
        toAccImageBG=findViewById(R.id.tile_from_image); toAccTitle=findViewById(R.id.from_title); toAccIcon=findViewById(R.id.from_tile_icon); toAccBalance=findViewById(R.id.from_tile_balance);
        wagnBietjie=findViewById(R.id.loadingPanelonQRPay); wagBietjieMessage=findViewById(R.id.progressonqrpay_message); submitPay=thisToolbar.findViewById(R.id.btnSubmit);
        amount = findViewById(R.id.amount);
        reference = findViewById(R.id.reference);
        cameraPreview = findViewById(R.id.texture_view);
        attachmentsView = findViewById(R.id.attachmentView);
        attachLayoutManager = new LinearLayoutManager(thisActivity, LinearLayoutManager.HORIZONTAL, false);
        attachFileFAB=findViewById(R.id.fab_file);
        attachCameraFAB=findViewById(R.id.fab_camera);
        TextView title = (TextView) thisToolbar.findViewById(R.id.toolbar_title);
        ImageView qrcodeImage=(ImageView)findViewById(R.id.qrcode_image);
        TextView qrreceive_fee=(TextView)findViewById(R.id.qrreceive_fee);
        TextView or_part=(TextView)findViewById(R.id.or_part);
        attachments=new ArrayList<>();
        cameraButton=attachCameraFAB.findViewById(R.id.imgButton);
        fileButton=attachFileFAB.findViewById(R.id.imgButton);

        attachmentsView.setLayoutManager(attachLayoutManager);
        attachmentsAdapter = new PaymentsAttachmentAdapter(thisActivity, attachments);
        attachmentsView.setAdapter(attachmentsAdapter);


        findViewById(R.id.qrreceive_fee_header).setVisibility(View.GONE);
        setSupportActionBar(thisToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Locale currentLocale=Locale.getDefault();
        // Uses the en-ZA locale when loggedInUser.getIdd() is 27, otherwise the device locale;
        // FLOOR rounding truncates instead of rounding, so with the zero fraction digits set later
        // a balance of 1234.99 is shown as 1234 before grouping and the currency sign are added.
        NumberFormat formatter= NumberFormat.getCurrencyInstance((AccountsActivity.loggedInUser.getIdd()==27)?new Locale("en","ZA"):currentLocale);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        formatter.setRoundingMode(RoundingMode.FLOOR);
        wagnBietjie.setVisibility(View.GONE);
        wagBietjieMessage.setText("Loading...");
        setSupportActionBar(thisToolbar);
        title.setText("QR Pay");
        submitPay.setText("Pay");
        // Pay stays disabled until a recipient lookup succeeds or a scanned code is rejected as
        // the same account, which turns it into a Finish button.
        submitPay.setEnabled(false);
        submitPay.setOnClickListener(clickOnSubmit);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        if (getIntent() != null)
        {
            thisIntent = getIntent();
        }
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        Drawable iconOptions = ContextCompat.getDrawable(this, R.drawable.ic_bank_flower);
        DrawableCompat.wrap(icon);
        DrawableCompat.wrap(iconOptions);

        DrawableCompat.setTint(icon, colorImgTint);
        DrawableCompat.setTint(iconOptions, colorImgTint);
        getSupportActionBar().setHomeAsUpIndicator(icon);
        findViewById(R.id.tile3).setVisibility(View.INVISIBLE);
        findViewById(R.id.forth_row).setVisibility(View.GONE);
        findViewById(R.id.redo_lasttransaction).setVisibility(View.GONE);
        ImageView transferArrow = findViewById(R.id.transferArrow);
        Drawable transferArrowDrawable = ContextCompat.getDrawable(thisActivity, R.drawable.ic_transactions_fromtoarrow);
        DrawableCompat.setTint(DrawableCompat.wrap(transferArrowDrawable), iconColorDark);
        transferArrow.setImageDrawable(transferArrowDrawable);

        if (thisIntent != null)
        {
            // The account id extra defaults to 0 when missing. The first profile account with that
            // id is wrapped in the local ProfileAccount type with empty image bytes.
            if (thisIntent.hasExtra("profileAccount"))
            {
                CustomerProfile customerProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();
                long account = thisIntent.getLongExtra("profileAccount", 0);

                for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount checkAccount : customerProfile.getProfileAccounts())
                {
                    if (checkAccount.getAccountid().equals(account))
                    {
                        profileAccount = new ProfileAccount(checkAccount, new byte[0], AccountsActivity.loggedInUser.getUserID());
                        break;
                    }
                }
            }
            // These reads need profileAccount to be set by the lookup above.
            customerName=profileAccount.getCustomerName();
            accountName=profileAccount.getName();
            accountIcon=profileAccount.getIcon();
            toAccountBalance=profileAccount.getDisplayBalance();
            accountId=profileAccount.getAccountid();
            imageId=profileAccount.getImage().getImageId();

            // Checks the amount on every edit. Text that does not parse, such as a lone ".", is
            // ignored; "1500" against a per-transaction maximum of 1000 sets the error. The
            // watcher only sets the error and never clears it or disables Pay.
            amount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(!s.toString().isEmpty()){
                        try {
                            BigDecimal amountEntered = BigDecimal.valueOf(Double.parseDouble(s.toString()));
                            if(amountEntered.compareTo(perTransactionMax)>0){
                                amount.setError("Transaction limit exceeded");
                            }
                        }
                        catch (NumberFormatException ignored){}
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The tile and QR code are drawn only when both the account id and the logged-in user
            // id are positive.
            if ((accountId > 0) && (AccountsActivity.loggedInUser.getUserID() > 0))
            {
                toAccTitle.setText(accountName);
                // The balance tile shows whole units only, so the two-digit settings made earlier
                // are replaced here.
                formatter.setMaximumFractionDigits(0);
                formatter.setMinimumFractionDigits(0);
                formatter.setRoundingMode(RoundingMode.FLOOR);
                toAccBalance.setText(formatter.format(toAccountBalance));
                toAccIcon.setImageDrawable(iconOptions);
                toAccImageBG.setImageURL(thisActivity, imageId, false, true, null);
                int qrSize = 160;
                // Builds the text encoded in the QR code, for example "a:<accountId>;b:888000";
                // the scanner accepts a code containing "a:" and ";" and reads the digits after
                // "a:" as the target account.
                StringBuilder payload=new StringBuilder();payload.append("a:")
                        .append(profileAccount.getAccountid())
                        .append(";").append("b:").append("888000");

                MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

                try
                {
                    Map<EncodeHintType, Object> hintMap = new HashMap<EncodeHintType, Object>();
                    // Level H gives the highest error correction ZXing offers, and a margin of 0
                    // leaves the matrix without a quiet-zone border; the 160-pixel square bitmap
                    // is stretched to the view with FIT_XY.
                    hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                    hintMap.put(EncodeHintType.MARGIN, 0); /* default = 4 */

                    BitMatrix bitMatrix = multiFormatWriter.encode(payload.toString(), BarcodeFormat.QR_CODE, qrSize, qrSize,hintMap);
                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                    Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                    qrcodeImage.setImageBitmap(bitmap);
                    qrcodeImage.setScaleType(ImageView.ScaleType.FIT_XY);

                    // Pressing the QR image starts a scan: it records SCAN_CODE and then asks for
                    // the camera permission; returning true consumes the whole gesture.
                    qrcodeImage.setOnTouchListener((view1, motionEvent) -> {
                        if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){
                            qrcodeImage.callOnClick();
                            requestCode=SCAN_CODE;
                            askPermissions(permissionsLauncher);
                        }
                        return true;
                    });
                }
                catch (WriterException e)
                {
                    e.printStackTrace();
                }
            }
            // The camera and file buttons use the same pattern: record the pending action first,
            // because askPermissions and the permission callback both choose what to do from
            // requestCode.
            cameraButton.setOnTouchListener((view12, motionEvent) -> {
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    cameraButton.performClick();
                    requestCode=TAKE_PHOTO;
                    askPermissions(permissionsLauncher);
                }
                return true;
            });
            fileButton.setOnTouchListener((view13, motionEvent) -> {
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    fileButton.performClick();
                    requestCode=ATTACH_FILE;
                    askPermissions(permissionsLauncher);
                }
                return true;
            });

            // Reset before the fee requests start, because each fee response adds its entries to
            // this list.
            feesInformation=new ArrayList<>();
            // The server URL comes from the MAIN_URL preference, or the resource default when that
            // is empty. The first host marker it contains picks the matching service base, and
            // with no match the base URL itself is used, unlike the scanner's lookup, which falls
            // back to an empty string.
            final String baseURL = (sharedPreferences.getString("MAIN_URL", "").length() > 0) ? sharedPreferences.getString("MAIN_URL", "") : getResources().getString(R.string.service_baseURL);
            String url = ((baseURL.toLowerCase().contains("dev02.")) ? thisActivity.getResources().getString(R.string.service_phoenix_baseURL) : //DEV02
                    baseURL.toLowerCase().contains("api-qa.") ? thisActivity.getResources().getString(R.string.service_phoenix_qaURL) : //API-QA
                            baseURL.toLowerCase().contains("api.") ? thisActivity.getResources().getString(R.string.service_phoenix_prodURL) : //PROD
                                    baseURL.toLowerCase().contains("int01.") ? thisActivity.getResources().getString(R.string.service_phoenix_intURL) : baseURL) + //INT01
                    getResources().getString(R.string.url_transactionfees_phoenix);

            // Three independent requests follow: the QR_PAY fee, the QR_RECEIVE fee and the QR_PAY
            // limits. Each task shows the loading panel when created and hides it when it
            // finishes, so the first response to arrive hides it.
            GeneralFeeRequest feeRequest=new GeneralFeeRequest();
            feeRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),String.valueOf(AccountsActivity.loggedInUser.getIdd()),thisActivity));
            feeRequest.setCustomerId(profileAccount.getCustomerid());
            feeRequest.setAccountNumber(profileAccount.getAccountid());
            feeRequest.setTransactionProductType(TransactionProductType.QR_PAY);
            QRPayEnquiry enquiryPay=new QRPayEnquiry(thisActivity);
            enquiryPay.execute(url,feeRequest);
            GeneralFeeRequest receiveRequest=new GeneralFeeRequest();
            receiveRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),String.valueOf(AccountsActivity.loggedInUser.getIdd()),thisActivity));
            receiveRequest.setCustomerId(profileAccount.getCustomerid());
            receiveRequest.setAccountNumber(profileAccount.getAccountid());
            receiveRequest.setTransactionProductType(TransactionProductType.QR_RECEIVE);
            QRPayEnquiry enquiryReceive=new QRPayEnquiry(thisActivity);
            enquiryReceive.execute(url,receiveRequest);

            GeneralLimitsRequest limitsRequest=new GeneralLimitsRequest();
            limitsRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),String.valueOf(AccountsActivity.loggedInUser.getIdd()),thisActivity));
            limitsRequest.setCustomerId(profileAccount.getCustomerid());
            limitsRequest.setAccountNumber(profileAccount.getAccountid());
            limitsRequest.setTransactionProductType(TransactionProductType.QR_PAY);
            String limitsURL=((baseURL.toLowerCase().contains("dev02.")) ? getResources().getString(R.string.service_phoenix_baseURL) : //DEV02
                    baseURL.toLowerCase().contains("api-qa.") ? getResources().getString(R.string.service_phoenix_qaURL) : //API-QA
                            baseURL.toLowerCase().contains("api.") ? getResources().getString(R.string.service_phoenix_prodURL) : //PROD
                                    baseURL.toLowerCase().contains("int01.") ? getResources().getString(R.string.service_phoenix_intURL) : baseURL) + //INT01
                    getResources().getString(R.string.url_transactionlimits_phoenix);
            QRPayEnquiry enquiryLimits=new QRPayEnquiry(thisActivity);
            enquiryLimits.execute(limitsURL,limitsRequest);
        }
    }

    /**
     * Background POST of either a fee request or a limits request. The response body is returned
     * as text, and onPostExecute picks which DTO to parse by which request field startInBackground
     * filled.
     */
    private static class QRPayEnquiry extends BackgroundTask{
        private String dataToSubmit;
        private GeneralFeeRequest feeRequest;
        private GeneralLimitsRequest limitsRequest;
        private Context context;

        /**
         * Runs on the calling thread and shows the loading panel, so it must be constructed on the
         * UI thread, as onCreate does.
         */
        QRPayEnquiry(Context context) {
            super(context);
            this.context = context;
            thisActivity.findViewById(R.id.loadingPanelonQRPay).setVisibility(View.VISIBLE);
        }

        @Override
        protected Object startInBackground(Object... params) {
            StringBuilder response=new StringBuilder();
            String url=params[0].toString();
            // The request type is chosen by comparing the runtime class's simple name, ignoring
            // case, so only the two request DTO types are serialised here.
            if(params[1].getClass().getSimpleName().equalsIgnoreCase("generalfeerequest")) {
                feeRequest = (GeneralFeeRequest) params[1];
                dataToSubmit = GsonHelper.customGson.toJson(feeRequest);
            }
            else if(params[1].getClass().getSimpleName().equalsIgnoreCase("generallimitsrequest")){
                limitsRequest = (GeneralLimitsRequest) params[1];
                dataToSubmit = GsonHelper.customGson.toJson(limitsRequest);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Gson gson = GsonHelper.customGson;
            try {
                if (dataToSubmit.length() > 0) {
                    out.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                }
                URL url1 = new URL(url); //use the endpoint passed in
                Log.i("SMEQ:", "Connecting to: " + params[0].toString());
                Log.i("SMEQ", "Submitting   : " + dataToSubmit);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url1.openConnection();

                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                // Accepts compressed responses; the read loop below unwraps the body with
                // GZIPInputStream when the server reports gzip encoding.
                urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                urlConnection.setRequestProperty("X-Environment", "android");
                // Delegates to the platform's default hostname verifier and logs its answer before
                // returning it.
                urlConnection.setHostnameVerifier((s, sslSession) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    Log.w("HNV", "HostNameVerifier! " + hv.verify(s, sslSession));
                    return hv.verify(s, sslSession);
                });

                urlConnection.setRequestProperty("Content-Encoding", "gzip");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(out.toByteArray().length));
                urlConnection.setRequestMethod("POST");
                // Authenticates with the access token held in AccountsActivity; connect and read
                // each time out after 15 seconds.
                urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.connect();
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(out.toByteArray());
                wr.flush();
                // Only HTTP 200 yields a body. Any other status, or an IOException, returns an
                // empty builder, which Gson parses to null, so onPostExecute then updates nothing
                // except hiding the panel.
                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                    Reader br;
                    if ("gzip".equals(urlConnection.getContentEncoding()))  // if gzip
                    {
                        br = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else   // if no gzip
                    {
                        System.out.println("Reading not zipped data...");
                        br = new InputStreamReader(urlConnection.getInputStream());
                    }
                    // Reads the reply one character at a time until end of stream.
                    int data = br.read();
                    while (data != -1) {
                        response.append((char) data);
                        data = br.read();
                    }
                    br.close();
                }
                urlConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            Log.e("SMENQ",result.toString());
            Gson gson=GsonHelper.customGson;
            if(feeRequest!=null){
                GeneralFeeResponse feeResponse=gson.fromJson(result.toString(), GeneralFeeResponse.class);
                if(feeResponse!=null&&feeResponse.getErrorCode()==ErrorCode.SUCCESS.getCode()){
                    // Both fee responses append to the same list, so the wording is drawn once the
                    // combined list has more than one entry: a first response with one entry is
                    // skipped, and the second brings it to two and triggers the update.
                    feesInformation.addAll(feeResponse.getFeeStringDetailsList());
                    if(feesInformation.size()>1){
                        String receiverFee="";
                        String senderFee="";
                        ((TextView)thisActivity.findViewById(R.id.qrreceive_fee)).setText(String.format("%s",""));
                        ((TextView)thisActivity.findViewById(R.id.or_part)).setText(String.format("%s",""));

                        // One decimal place and at least one integer digit, with commas replaced
                        // by dots, so a fee value of 2 shows as "2.0%" and 0.5 as "0.5%".
                        NumberFormat nb= NumberFormat.getNumberInstance(new Locale("EN","ZA"));
                        nb.setMaximumFractionDigits(1);
                        nb.setMinimumFractionDigits(1);
                        nb.setMinimumIntegerDigits(1);
                        for(FeeStringDetails details:feesInformation){
                            // Only fees marked ALL are used: a name containing "Receive" sets the
                            // receiver fee and one containing "Pay" sets the sender fee; a later
                            // match overwrites an earlier one.
                            if(details.getFeeApplicableType().equals(FeeApplicableType.ALL)
                                    &&(details.getFeeInformation().getFeeName().contains("Receive"))){
                                receiverFee=String.format("%s%%",nb.format(details.getFeeInformation().getValue()).replace(",","."));
                            }
                            else if(details.getFeeApplicableType().equals(FeeApplicableType.ALL)
                                    &&(details.getFeeInformation().getFeeName().contains("Pay"))){
                                senderFee=String.format("%s%%",nb.format(details.getFeeInformation().getValue()).replace(",","."));
                            }
                        }
                        // With no pay fee found, the sender text becomes "is FREE", while a
                        // missing receiver fee stays an empty string in the instruction text.
                        if(senderFee.isEmpty()){
                            senderFee="is FREE";
                        }
                        ((WebView) thisActivity.findViewById(R.id.bottom_instruction)).setBackgroundColor(Color.TRANSPARENT);
                        ((WebView) thisActivity.findViewById(R.id.bottom_instruction)).loadDataWithBaseURL(null,
                                String.format(thisActivity.getResources().getString(R.string.qrpay_instruction_with_fees_bottom), senderFee,receiverFee), "text/html", "utf-8", null);
                    }
                }
                else if(feeResponse!=null){
                    Toast.makeText(thisActivity,feeResponse.getErrorCodeMessage(),Toast.LENGTH_LONG).show();
                }
            }
            else if(limitsRequest!=null){
                GeneralLimitsResponse limitsResponse=gson.fromJson(result.toString(),GeneralLimitsResponse.class);
                if(limitsResponse!=null&&limitsResponse.getErrorCode()==ErrorCode.SUCCESS.getCode()){
                    // For each accrual type the last matching entry wins: PER_TRANSACTION sets the
                    // per-transaction maximum and DAILY sets both the daily accrual and the daily
                    // maximum.
                    limitDetailsList=limitsResponse.getLimitDetailsList();
                    for(LimitDetails details:limitDetailsList){
                        if(details.getLimitsAccrualType().equals(LimitsAccrualType.PER_TRANSACTION)){
                            perTransactionMax=details.getLimitValueMax();
                        }
                        if(details.getLimitsAccrualType().equals(LimitsAccrualType.DAILY)){
                            dailyAccrual=details.getAccrualValue();
                            dailyLimitMax=details.getLimitValueMax();
                        }
                    }
                    Locale currentLocale=Locale.getDefault();
                    NumberFormat formatter= NumberFormat.getCurrencyInstance((AccountsActivity.loggedInUser.getIdd()==27)?new Locale("en","ZA"):currentLocale);
                    formatter.setMaximumFractionDigits(0);
                    formatter.setMinimumFractionDigits(0);
                    formatter.setRoundingMode(RoundingMode.FLOOR);
                    TextView qrLimit=(TextView)thisActivity.findViewById(R.id.limits);
                    // The limit label is shown only for a positive per-transaction maximum,
                    // formatted in whole currency units with any comma turned into a dot.
                    if(perTransactionMax.compareTo(BigDecimal.ZERO)>0) {
                        qrLimit.setText(String.format(thisActivity.getResources().getString(R.string.qrpay_max_transaction_text),formatter.format(perTransactionMax).replace(",",".")));
                        qrLimit.setVisibility(View.VISIBLE);
                    }
                }
                else if(limitsResponse!=null){
                    Toast.makeText(thisActivity,limitsResponse.getErrorCodeMessage(),Toast.LENGTH_LONG).show();
                }
            }
            // Hides the loading panel whatever the outcome, including an empty or failed response.
            thisActivity.findViewById(R.id.loadingPanelonQRPay).setVisibility(View.GONE);


        }
    }

    /**
     * Drag state: the view being moved plus its margins and the raw touch point at ACTION_DOWN.
     * onTouch expects the view's layout params to be ConstraintLayout.LayoutParams.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View mMovingView = null;
    private int mInitialLeft;
    private int mInitialBottom;
    private float mInitialX;
    private float mInitialY;
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        v.performClick();
        // On down, stops the NestedScrollView from taking over the gesture and records the
        // starting margins and raw coordinates for the move maths.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                ((NestedScrollView)findViewById(R.id.scroll)).requestDisallowInterceptTouchEvent(true);
                mMovingView=v;
                ConstraintLayout.LayoutParams vParams = (ConstraintLayout.LayoutParams) v.getLayoutParams();
                mInitialX = event.getRawX();
                mInitialY = event.getRawY();
                mInitialLeft = vParams.leftMargin;
                mInitialBottom = vParams.bottomMargin;
                Log.w("MOVE","initial bottom: "+vParams.bottomMargin);
                Log.w("MOVE","Initial Y: "+mInitialY);

                break;
            case MotionEvent.ACTION_MOVE:

                if (mMovingView == null) break;
                ((NestedScrollView)findViewById(R.id.scroll)).requestDisallowInterceptTouchEvent(true);

                Log.w("MOVE", "Event rawY     : " + event.getRawY());
                Log.w("MOVE", "Initial Y      : " + mInitialY);
                Log.w("MOVE", "Initial bottom : " + mInitialBottom);
                Log.w("MOVE", "New position   : " + (mInitialBottom + (mInitialY - event.getRawY())));
                ConstraintLayout.LayoutParams cParams = (ConstraintLayout.LayoutParams) mMovingView.getLayoutParams();
                // The new margins are the starting margins plus the finger's travel. Moving from
                // raw (100, 500) to (130, 470) with starting margins left 20 and bottom 40 gives
                // left 50 and bottom 70; the bottom subtracts because raw Y grows downward.
                cParams.leftMargin = (int) (mInitialLeft + (event.getRawX() - mInitialX));
                cParams.bottomMargin = (int)(mInitialBottom + (mInitialY-event.getRawY()));
                mMovingView.setLayoutParams(cParams);
                break;

            // Lifting the finger lets the scroll view intercept touches again; mMovingView is
            // kept, so a later move with no new down still drags the last view.
            case MotionEvent.ACTION_UP:
                ((NestedScrollView)findViewById(R.id.scroll)).requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // The super call already finishes the activity by default; finish is called as well so the
        // screen closes.
        super.onBackPressed();
        finish();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            // The current item title decides the new theme. The activity then restarts itself with
            // its own intent so that onCreate applies the stored theme before inflating.
            case R.id.nav_changetheme:
                if(item.getTitle().toString().equals("Light Theme"))
                {
                    item.setTitle("Dark Theme");
                    sharedPreferences.edit().putString("theme","LIGHT").apply();
                }
                else
                {
                    item.setTitle("Light Theme");
                    sharedPreferences.edit().putString("theme","DARK").apply();
                }
                Intent intent = getIntent();
                intent.setClass(QRPayActivity.this, QRPayActivity.this.getClass());
                intent.setAction(getIntent().getAction());
                intent.setData(getIntent().getData());
                finish();
                QRPayActivity.this.startActivity(intent);
                break;
            case android.R.id.home:
                Log.w("Startup", "Home selected");
                finish();
                break;
        }
        Log.w("STARTUP", "Item selected: " + id);
        // Settings is reported as handled; every other id, including the ones handled above, still
        // falls through to the super call.
        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        // Records the time of each touch or key event in the static last-activity fields of both
        // classes.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();

    }

    /**
     * Handles results for attachments only, and only on RESULT_OK. A picked file uses the returned
     * content URI; a photo is turned into a URI that has photoFile's path and no authority, which
     * GetImage takes as the cue to read photoFile directly.
     */
    void activityResult(int requestCode, int resultCode, Intent imageIntent) {
        System.out.println("Request code : " + requestCode);
        System.out.println("Result code  : " + resultCode);
        System.out.println("Data         : " + imageIntent);
        if (resultCode == RESULT_OK ) {
            if (requestCode == ATTACH_FILE||requestCode==TAKE_PHOTO) {
                Uri fileURI;
                if(requestCode==ATTACH_FILE) {
                    fileURI = imageIntent.getData();
                }
                else{
                    if(photoFile.exists()){
                        Uri photoURI= new Uri.Builder().appendPath(photoFile.getAbsolutePath()).build();
                        fileURI=photoURI;
                    }
                    else{
                        fileURI=null;
                    }
                }
                if(fileURI!=null){
                    new GetImage(thisActivity).execute(fileURI);
                }
            }

        }
    }

    /**
     * Launches a permission request and returns when the pending action lacks access; the
     * permission callback then continues the action. With access already in place it starts the
     * scan, the camera intent or the file picker right away.
     */
    private void askPermissions(ActivityResultLauncher<String[]> launcher){
        if(this.requestCode==TAKE_PHOTO||requestCode==SCAN_CODE) {
            if(!hasPermissions(CAMERA_PERMISSION)) {
                launcher.launch(CAMERA_PERMISSION);
                return;
            }
        }
        if(this.requestCode==ATTACH_FILE&&!hasPermissions(FILE_PERMISSION)) {
            {
                launcher.launch(FILE_PERMISSION);
                return;
            }
        }
        if(requestCode==SCAN_CODE) {
            if(isCameraStarted.compareAndSet(false, true)) {
                startCamera();
            }
         }
        else if(this.requestCode==TAKE_PHOTO){
            Log.w(TAG, "LAUNCH CAMERA INTENT");
            photoFile = null;
            Bundle extras=new Bundle();
            try {
                photoFile=createImageFile();
            }
            catch (Exception error){
                error.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(error);
            }
            if(photoFile!=null){
                extras.putString("imagePath",photoFile.getAbsolutePath());
                String filename = photoFile.getName().substring(photoFile.getName().lastIndexOf(".")+1);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename);

                try {
                    Intent takePicture2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePicture2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Uri photoURI = FileProvider.getUriForFile(thisActivity,
                            "za.co.talderex.priviro.fileprovider",
                            photoFile);
                    Log.e("PAY-IMAGE-558",photoURI.toString());
                    takePicture2.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);
                    if(takePicture2.resolveActivity(this.getPackageManager()) != null)
                    {
                        this.requestCode=TAKE_PHOTO;
                        activityResultLauncher.launch(takePicture2);
                    }
                    else{
                        this.requestCode=TAKE_PHOTO;
                        takePicture2.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        activityResultLauncher.launch(takePicture2);
                    }

                }
                catch (ActivityNotFoundException anfe){
                    Toast.makeText(thisActivity,"No activity found to open this attachment",Toast.LENGTH_LONG).show();
                }
            }
        }
        else if(this.requestCode==ATTACH_FILE){
            Log.w(TAG, "LAUNCH FILE INTENT");
            System.out.println("File fab clicked");
            Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
            imageIntent.setFlags(imageIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
            imageIntent.setType("*/*");
            String[] mimetypes = {"image/*","application/pdf"};
            imageIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            imageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            activityResultLauncher.launch(imageIntent);
        }
    }

    /**
     * Returns true only when every listed permission is granted; it stops at the first missing
     * one, returns false for a null array and true for an empty one.
     */
    @SuppressWarnings("SameParameterValue")
    private boolean hasPermissions(String[] permissions)
    {
        if (permissions != null)
        {
            for (String permission : permissions)
            {
                if (ContextCompat.checkSelfPermission(thisActivity, permission) != PackageManager.PERMISSION_GRANTED)
                {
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
     * Hides the QR image and its hint, then, on the main executor once the provider is ready,
     * binds a 4:3 preview and an image analysis use case for the back camera to this activity's
     * lifecycle. A Play services problem shows the error dialog but binding still goes ahead, and
     * any failure is only printed.
     */
    private void startCamera()
    {

        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(thisActivity);

        findViewById(R.id.qrcode_image).setVisibility(View.GONE);
        findViewById(R.id.tap_to_scan).setVisibility(View.GONE);
        cameraProviderFuture.addListener(() -> {
            try
            {
                preview = new Preview.Builder()
                        .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                        .build();

                AtomicReference<ProcessCameraProvider> cameraProvider = new AtomicReference<>(cameraProviderFuture.get());

                // Unbind use cases before rebinding
                cameraProvider.get().unbindAll();
                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                int code = GoogleApiAvailability
                        .getInstance()
                        .isGooglePlayServicesAvailable(getApplicationContext());
                if (code != ConnectionResult.SUCCESS) {
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS).show();
                }

                // Asks for frames at the preview view's current pixel size, and KEEP_ONLY_LATEST
                // lets the camera discard older frames while analysis is slow.
                imageAnalyzer = new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(cameraPreview.getWidth(), cameraPreview.getHeight()))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

                QRCodeAnalyzer analyzer = new QRCodeAnalyzer(thisActivity);
                imageAnalyzer.setAnalyzer(cameraExecutor, analyzer);
                // Bind use cases to camera
                camera = cameraProvider.get().bindToLifecycle(thisActivity, cameraSelector, preview, imageAnalyzer);
                // Linear zoom runs from 0 at minimum to 1 at maximum zoom, so 0.85 sets the camera
                // close to its maximum zoom before the preview is attached.
                camera.getCameraControl().setLinearZoom(.85f);
                preview.setSurfaceProvider(cameraPreview.getSurfaceProvider());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(thisActivity));
    }

    /**
     * Feeds camera frames to an ML Kit scanner limited to QR codes. isBusy lets only one detection
     * run at a time, so a frame arriving while detection is in progress is not processed.
     */
    private class QRCodeAnalyzer implements ImageAnalysis.Analyzer
    {
        AtomicBoolean isBusy=new AtomicBoolean(false);
        private QRPayActivity context;
        BarcodeScanner detector;

        QRCodeAnalyzer(QRPayActivity context)
        {
            this.context = context;
            Log.e("ANALYZER", "Inside constructor!");
            detector = BarcodeScanning.getClient(new BarcodeScannerOptions
                    .Builder()
                    .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                    .build());
        }

        @Override
        public void analyze(@NonNull ImageProxy imageProxy)
        {
            @SuppressLint("UnsafeExperimentalUsageError") Image image = imageProxy.getImage();
            if(image!=null&&isBusy.compareAndSet(false,true)){
                InputImage inputImage =  InputImage.fromMediaImage(image, imageProxy.getImageInfo().getRotationDegrees());
                // The first code whose text contains both ";" and "a:" stops scanning: the
                // detector and analyzer are released, the static camera references are cleared,
                // and the phone vibrates and beeps before the account id is parsed.
                detector.process(inputImage).addOnSuccessListener(barcodes -> {
                    isBusy.set(false);
                    for (Barcode barcode : barcodes) {
                        Log.e("BARCODE", "Inside scan loop!");

                        String rawValue = barcode.getDisplayValue();

                        if(rawValue.contains(";")&&rawValue.contains("a:")){
                            try{
                                detector.close();
                                imageAnalyzer.clearAnalyzer();
                            }
                            catch (Exception ignored){}
                            camera=null;
                            imageAnalyzer=null;
                            cameraPreview=null;
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                // A one-shot vibration of 150 ms at amplitude 255, the highest
                                // VibrationEffect accepts; older SDKs only take a duration.
                                vibrator.vibrate(VibrationEffect.createOneShot(150,255));
                            }
                            else{
                                vibrator.vibrate(150);
                            }
                            MediaPlayer mp= MediaPlayer.create(context,R.raw.beep_offline);
                            mp.setLooping(false);
                            mp.start();

                            // Splits on ";" and reads the first part starting with "a:". For
                            // "a:80000000123;b:888000" the parts are "a:80000000123" and
                            // "b:888000", giving 80000000123; a non-numeric value makes
                            // Long.parseLong throw.
                            String[] allPartsInCode=rawValue.split(";");
                            for(int iy=0;iy<allPartsInCode.length;iy++){
                                if(allPartsInCode[iy].startsWith("a:")){
                                    String targetID=allPartsInCode[iy].split(":")[1];
                                    accountId=Long.parseLong(targetID);
                                    break;
                                }
                            }
                            // An id above 80_000_000_000 that differs from the user's own account
                            // triggers the recipient lookup; 80000000123 qualifies. Any other
                            // positive id, whether it is the user's own account or at or below
                            // that value, takes the same-account branch, which turns Pay into
                            // Finish.
                            if(accountId>80_000_000_000L&&accountId!=profileAccount.getAccountid()) {
                                Log.i("BARCODE", rawValue);
                                ((RelativeLayout) context.findViewById(R.id.internalFrame)).setBackgroundColor(ContextCompat.getColor(context, R.color.tileImageMask));
                                ImageView loading = context.findViewById(R.id.qrcode_image);
                                loading.setAlpha(1F);
                                Glide.with(context).load("file:///android_asset/images/ani_loading.gif").into(loading);
                                loading.setVisibility(View.VISIBLE);
                                // The lookup URL uses the service base matching the MAIN_URL host
                                // marker; with no marker the base is an empty string and only the
                                // query path remains.
                                String baseLineURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
                                String baseURL = ((baseLineURL.toLowerCase().contains("dev02.")) ? getResources().getString(R.string.service_phoenix_baseURL) : //DEV02
                                        baseLineURL.toLowerCase().contains("api-qa.") ? getResources().getString(R.string.service_phoenix_qaURL) : //API-QA
                                                baseLineURL.toLowerCase().contains("api.") ? getResources().getString(R.string.service_phoenix_prodURL) :
                                                        baseLineURL.toLowerCase().contains("int01.") ? getResources().getString(R.string.service_phoenix_intURL) : "");
                                String url = baseURL + getResources().getString(R.string.url_qrpay_phoenix_query);
                                QrPayQueryRequest queryRequest = new QrPayQueryRequest();
                                queryRequest.setAccountId(accountId);
                                // Requests image bytes so the recipient's person and tile images
                                // can be written to local files in FindRecipientAndImage.
                                queryRequest.setIncludeImageBytes(true);
                                queryRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
                                queryRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
                                FindRecipientAndImage enquiry = new FindRecipientAndImage(context);
                                enquiry.execute(url, queryRequest);
                                break;
                            }
                            else if(accountId>0){
                                Toast.makeText(thisActivity,"QR Pay to same account is not permitted",Toast.LENGTH_LONG).show();
                                submitPay.setEnabled(true);
                                submitPay.setText("Finish");
                                break;
                            }
                        }
                    }
                    // The frame is closed only after the detector's result has been handled, on
                    // both the success path and the failure path.
                    imageProxy.close();
                }).addOnFailureListener(e -> {
                    Log.e("SCANNER", "Inside onFailure!");
                    imageProxy.close();
                    isBusy.set(false);
                });
            }
        }
    }

    /**
     * Posts the recipient query and returns its JSON text. A non-200 status or any exception is
     * turned into a QrPayQueryResponse JSON carrying NETWORK_ERROR and a "[code] message" text, so
     * onPostExecute always has a response to parse.
     */
    static class FindRecipientAndImage extends BackgroundTask{
        private QrPayQueryRequest request;
        private GZIPOutputStream gzipOS=null;
        private ByteArrayOutputStream byteArrayOS=new ByteArrayOutputStream();
        private QRPayActivity context;

        FindRecipientAndImage(QRPayActivity context){
            super(context);
            this.context=context;
        }

        @Override
        protected Object startInBackground(Object... params) {
            StringBuilder jsonResponse=new StringBuilder();
            String url=params[0].toString();
            request=(QrPayQueryRequest)params[1];
            String dataToSubmit= GsonHelper.customGson.toJson(request);
            System.out.println();
            System.out.println(dataToSubmit);
            try {
                if (dataToSubmit.length() > 0) {
                    byteArrayOS.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                    int dataSize=byteArrayOS.toByteArray().length;

                    Log.d(this.context.getClass().getSimpleName(),"Connecting to "+url);
                    URL url1 = new URL(url); //use the endpoint passed in
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url1.openConnection();

                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                    urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                    urlConnection.setRequestProperty("X-Environment", "android");
                    urlConnection.setHostnameVerifier((s, sslSession) -> {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        Log.w("HNV", "HostNameVerifier! " + hv.verify(s, sslSession));
                        return hv.verify(s, sslSession);
                    });
                    urlConnection.setRequestProperty("Content-Encoding", "gzip");
                    urlConnection.setRequestProperty("Content-Length", String.valueOf(dataSize));
                    urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(15000);
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    urlConnection.connect();
                    // Send our JSON to the server
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.write(byteArrayOS.toByteArray());
                    wr.flush();
                    // The writer is closed before the status is read, which ends the request body.
                    wr.close();
                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode == HttpsURLConnection.HTTP_OK) {

                        Reader br;
                        if ("gzip".equals(urlConnection.getContentEncoding()))  // if gzip
                        {
                            br = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                            System.out.println("Reading gzip data.....");
                        } else   // if no gzip
                        {
                            System.out.println("Reading not zipped data...");
                            br = new InputStreamReader(urlConnection.getInputStream());
                        }
                        int data = br.read();
                        while (data != -1) {
                            jsonResponse.append((char) data);
                            data = br.read();
                        }
                        br.close();
                    }
                    else{
                        QrPayQueryResponse errorResponse=new QrPayQueryResponse();
                        errorResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        errorResponse.setErrorCodeMessage(String.format("[%s] %s",responseCode,urlConnection.getResponseMessage()));
                        jsonResponse.append(GsonHelper.customGson.toJson(errorResponse));
                    }
                }
            }
            catch (Exception e){
                //no connection or some other exception
                QrPayQueryResponse errorResponse=new QrPayQueryResponse();
                errorResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                // Uses a fixed number in the bracketed prefix in place of an HTTP status, followed
                // by the exception message.
                errorResponse.setErrorCodeMessage(String.format("[%s] %s",1155,e.getLocalizedMessage()));
                jsonResponse.append(GsonHelper.customGson.toJson(errorResponse));
                e.printStackTrace();
            }
            finally {
                if(gzipOS!=null){
                    try {
                        gzipOS.close();
                    }
                    catch (Exception ex){
                        //do nothing
                    }
                }
            }
            return jsonResponse;
        }

        /**
         * Shows the recipient tile and hides the camera view. On an error it shows a red-tinted
         * silhouette and a toast; on success it fills in names, caches and shows both images,
         * stores the recipient fields and enables Pay.
         */
        @Override
        protected void onPostExecute(Object result) {
            Log.w("FOUND",result.toString());
            QrPayQueryResponse response= GsonHelper.customGson.fromJson(result.toString(),QrPayQueryResponse.class);
            TextView toAccountNametv=(TextView)context.findViewById(R.id.to_title);
            TextView namevf=(TextView)context.findViewById(R.id.name_text) ;
            TextView title=(TextView)context.findViewById(R.id.title);
            TileImageView toAccountImageBG = context.findViewById(R.id.tile_to_image);
            TileImageView personImage = context.findViewById(R.id.tile_pip_image);
            ImageView iconToTile=context.findViewById(R.id.to_tile_icon);
            Drawable iconOptions = ContextCompat.getDrawable(context, R.drawable.ic_bank_flower);
            DrawableCompat.wrap(iconOptions);
            imageAnalyzer=null;

            context.findViewById(R.id.tile_4).setVisibility(View.VISIBLE);
            context.findViewById(R.id.texture_view).setVisibility(View.GONE);
            if(response.getErrorCode()!=ErrorCode.SUCCESS.ordinal()){
                context.findViewById(R.id.tile3).setVisibility(View.VISIBLE);
                context.findViewById(R.id.forth_row).setVisibility(View.VISIBLE);
                Toast.makeText(context,response.getErrorCodeMessage(),Toast.LENGTH_LONG).show();
                za.co.torbeto.phoenix.common.global.general.dto.Image personImageDU=new za.co.torbeto.phoenix.common.global.general.dto.Image();
                personImageDU.setFace(false);
                personImageDU.setImageId("defaultPerson");
                personImageDU.setImageBytes(new byte[0]);
                Bitmap iv2 = BitmapFactory.decodeStream(context.getResources().openRawResource(R.raw.ic_person_silhouette_white));
                BitmapDrawable background = new BitmapDrawable(context.getResources(), iv2);
                DrawableCompat.wrap(background);
                int tint = ContextCompat.getColor(context, R.color.colorRed);
                DrawableCompat.setTint(background, tint);
                // ADD tint mode brightens the white silhouette with the red tint instead of
                // replacing its colours.
                DrawableCompat.setTintMode(background, PorterDuff.Mode.ADD);
                toAccountImageBG.setImageBitmap(background.getBitmap());
                toAccountImageBG.setAdjustViewBounds(true);
                toAccountImageBG.setScaleType(ImageView.ScaleType.FIT_CENTER);
                toAccountImageBG.setAlpha(0.6F);
                toAccountImageBG.postInvalidate();
                DrawableCompat.setTint(iconOptions, tint);
                iconToTile.setImageDrawable(iconOptions);
                personImage.setVisibility(View.GONE);
            }
            else {
                Log.e("ANALYZE", fees.toString());
                context.findViewById(R.id.tile3).setVisibility(View.VISIBLE);
                context.findViewById(R.id.forth_row).setVisibility(View.VISIBLE);

                DrawableCompat.setTint(iconOptions, colorImgTint);
                toAccountNametv.setText(response.getAccountName());
                // Business customers show the full name and the others show name and surname; the
                // title is then set again from an INDIVIDUAL check, so a type that is neither ends
                // up titled "Business official".
                if(response.getCustomerType().equals(CustomerType.BUSINESS)){
                    namevf.setText(response.getFullName());
                    title.setText("Business official");
                }
                else {
                    namevf.setText(response.getNameAndSurname());
                    title.setText("Account owner");
                }
                toAccountNametv.setVisibility(View.VISIBLE);

                iconToTile.setImageDrawable(iconOptions);

                za.co.torbeto.phoenix.common.global.general.dto.Image imageDU=response.getImage();
                za.co.torbeto.phoenix.common.global.general.dto.Image tileImageDU=response.getTileImage();
                if(response.getCustomerType().equals(CustomerType.INDIVIDUAL)){
                    title.setText("Account owner");
                }
                else {
                    title.setText("Business official");
                }
                // These static fields are the only link between this lookup and the submit
                // listener's extras.
                toName=response.getAccountName();
                toPersonName=namevf.getText().toString();
                toPersonTitle=title.getText().toString();
                toImageId=imageDU.getImageId();
                tileImageId=tileImageDU.getImageId();
                Log.e("TILEIMAGEFILE","TileImage found!!! "+response.getTileImage().getImageId());
                Log.e("TILEIMAGEFILE","Image found!!! "+response.getImage().getImageId());

                // Images are cached in the private image directory as "<imageId>.bmp". A new file
                // is written only when none exists, the bytes are not empty and the resolved path
                // stays inside the folder, so an id containing ".." segments is not written.
                File img=context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                if(!img.exists()){
                    img.mkdir();
                }
                File toImage=new File(img+File.separator+imageDU.getImageId()+".bmp");
                File tileImage=new File(img,tileImageDU.getImageId()+".bmp");
                if(!toImage.exists()){
                    if(imageDU.getImageBytes().length>0&&isWithinFolder(img,toImage)){
                        // Writing runs in a post to the view, and the view is then pointed at the
                        // image id with setImageURL; if creating or writing the file fails, the
                        // view is still pointed at that id.
                        personImage.post(() -> {
                            try {
                                if (toImage.createNewFile()) {
                                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(toImage));
                                    Log.w("IMAGE","Saving image bytes..."+imageDU.getImageBytes()+" : "+toImage.getName());
                                    bos.write(imageDU.getImageBytes());
                                    bos.close();
                                }
                                else{
                                    Log.e("FILESAVE","UNABLE TO CREATE NEW FILE!!");
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            personImage.clearImage();
                            personImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            personImage.setImageURL(context, imageDU.getImageId(), imageDU.isFace(), true, null);
                            personImage.postInvalidate();
                        });
                    }
                }
                else{
                    personImage.clearImage();
                    personImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    personImage.setImageURL(context, imageDU.getImageId(), imageDU.isFace(), true, null);
                    personImage.postInvalidate();
                }
                if(!tileImage.exists()){
                    if(tileImageDU.getImageBytes().length>0&&isWithinFolder(img,tileImage)){
                        toAccountImageBG.post(() -> {
                            try {
                                if (tileImage.createNewFile()) {
                                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tileImage));
                                    Log.w("IMAGE","Saving image bytes..."+tileImageDU.getImageBytes()+" : "+tileImage.getName());
                                    bos.write(tileImageDU.getImageBytes());
                                    bos.close();
                                }
                                else{
                                    Log.e("FILESAVE","UNABLE TO CREATE NEW FILE!!");
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            toAccountImageBG.clearImage();
                            toAccountImageBG.setImageURL(context, tileImageDU.getImageId(), tileImageDU.isFace(), true, null);
                            toAccountImageBG.setAlpha(0.65F);
                            toAccountImageBG.postInvalidate();
                        });
                    }
                }
                else{
                    toAccountImageBG.clearImage();
                    toAccountImageBG.setImageURL(context, tileImageDU.getImageId(), tileImageDU.isFace(), true, null);
                    toAccountImageBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    toAccountImageBG.setAlpha(0.65F);
                    toAccountImageBG.postInvalidate();
                }
                // Enables Pay and removes the QR area that showed the loading animation.
                submitPay.setEnabled(true);
                context.findViewById(R.id.qrcode_image).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. Adding the separator stops
     * a sibling such as "/x/images2/a" from passing as inside "/x/images"; an IOException while
     * resolving counts as outside.
     */
    private static boolean isWithinFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns a path under filesDir in the image folder, named "JPEG_" plus a yyyyMMdd_HHmmss
     * timestamp and ".jpg", without creating the file; two photos taken in the same second get the
     * same name. This folder differs from the getDir folder that GetImage writes to.
     */
    private File createImageFile() {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File storageDir = new File(getFilesDir(), getResources().getString(R.string.image_folder));
        storageDir.mkdirs();
        return new File(storageDir, imageFileName + ".jpg");
    }

    /**
     * For a content URI, takes the DISPLAY_NAME column of the first row. Otherwise, or when no
     * name is found, it falls back to the last path segment, so "/a/b/photo.png" gives
     * "photo.png".
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if(cursor!=null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Turns a picked file or captured photo into an AttachmentFile. Images are decoded, turned
     * upright from EXIF and saved as JPEG; for a PDF the first page is rendered as a thumbnail.
     * Each result is copied into the private image folder, and onPostExecute adds it to the
     * attachment list with a size label.
     */
    private class GetImage extends BackgroundTask{
        private AttachmentFile newFile;
        private byte[] imageBytes;
        private String fileName;
        private Uri imageUri;
        GetImage(Context context) {
            super(context);
        }

        @Override
        protected Object startInBackground(Object... params) {
            newFile=new AttachmentFile();
            Bitmap resource = null;
            try {
                imageUri=(Uri)params[0];
                // Low-RAM devices decode to RGB_565 at 2 bytes per pixel instead of 4 for
                // ARGB_8888; both skip the memory and disk caches, so each attachment is decoded
                // fresh.
                RequestOptions options = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).isLowRamDevice() ?
                        new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.PREFER_RGB_565).skipMemoryCache(true) :
                        new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.PREFER_ARGB_8888).skipMemoryCache(true);
                int orientation=0;
                // A URI with an authority came from the picker and is read through the content
                // resolver; one without came from activityResult for a photo and points at
                // photoFile.
                if(imageUri.getAuthority()!=null){
                    // the stream stays open while the bitmap and file name are read
                    try(InputStream input = getContentResolver().openInputStream(imageUri)){
                        ExifInterface ei = new ExifInterface(input);
                        orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        // PDFs are not decoded by Glide; the PDF branch below renders them
                        // instead.
                        if(!getFileName(imageUri).toLowerCase().endsWith("pdf")) {
                            resource = Glide.with(thisActivity)
                                    .asBitmap()
                                    .load(imageUri)
                                    .apply(options)
                                    .submit().get();
                        }
                        fileName=getFileName(imageUri);
                        Log.e("FILENAME","Filename from uri: "+fileName);
                    }
                    catch (IOException e){
                        e.printStackTrace();
                    }
                }
                else{
                    if(photoFile.exists()){
                        try(InputStream input = new FileInputStream(photoFile)){
                            ExifInterface ei = new ExifInterface(input);
                            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        }
                        catch (IOException e){
                            e.printStackTrace();
                        }
                        fileName=photoFile.getName();
                        Log.e("FILENAME","Filename from photo: "+fileName);
                        resource=BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                    }
                }

                try {
                    // A PDF is read fully into memory and copied into the private folder under its
                    // display name, then page 0 is rendered as the thumbnail. The attachment keeps
                    // the PDF bytes as its data and their count as its size.
                    if ((imageUri.getAuthority() != null) && (getFileName(imageUri).toLowerCase().endsWith("pdf"))) {
                        Log.e("PAYMENTS", "Create PDF bitmap image");
                        InputStream is = getContentResolver().openInputStream(imageUri);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        if (baos.size() > 0) {
                            File folder = getDir(getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                            if(!folder.exists()){
                                folder.mkdirs();
                            }
                            File image = new File(folder+File.separator+fileName);
                            if(!isWithinFolder(folder,image)){
                                throw new IOException("Invalid file name: "+fileName);
                            }
                            OutputStream outPut = null;
                            try {
                                outPut = new BufferedOutputStream(new FileOutputStream(image));
                                outPut.write(baos.toByteArray());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (outPut != null) {
                                    try {
                                        outPut.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            ParcelFileDescriptor mFileDescriptor;
                            PdfRenderer pdfRenderer;
                            PdfRenderer.Page mCurrentPage;
                            Bitmap b;
                            ByteArrayOutputStream scaledBAOS;

                            mFileDescriptor = getContentResolver().openFileDescriptor(imageUri, "r");
                            if(mFileDescriptor!=null) {
                                pdfRenderer = new PdfRenderer(mFileDescriptor);
                                if (pdfRenderer.getPageCount() > 0) {
                                    // Use `openPage` to open a specific page in PDF.
                                    mCurrentPage = pdfRenderer.openPage(0);
                                    // PdfRenderer reports page size in points, 1/72 inch, so an A4
                                    // page of 595 by 842 points gives a 595 by 842 pixel bitmap,
                                    // filled white before the page is drawn onto it.
                                    int bitmapWidth = mCurrentPage.getWidth();
                                    int bitmapHeight = mCurrentPage.getHeight();

                                    b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(b);
                                    canvas.drawColor(Color.WHITE);
                                    canvas.drawBitmap(b, 0, 0, null);
                                    mCurrentPage.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                                    scaledBAOS = new ByteArrayOutputStream();
                                    b.compress(Bitmap.CompressFormat.JPEG, 80, scaledBAOS);
                                    newFile.setImageData(baos.toByteArray());
                                    newFile.setFile(image);
                                    newFile.setThumbNail(scaledBAOS.toByteArray());
                                    newFile.setUri(imageUri);
                                    newFile.setSize(baos.size());

                                    System.out.println("Thumbnail size: " + scaledBAOS.size());
                                    System.out.println("FileName: " + scaledBAOS.size());
                                }
                            }
                            else{
                                System.out.println("fileDescriptor is null");
                            }
                        }
                    }
                    else {
                        // Only the three rotation tags map to an angle; normal, flipped and
                        // transposed orientations leave the bitmap as it is.
                        int rotateImage = 0;
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotateImage = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotateImage = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotateImage = 270;
                                break;
                            default:
                                break;
                        }
                        if (rotateImage != 0) {
                            resource = rotateImage(resource, rotateImage);
                        }

                        // The upright bitmap is re-encoded as JPEG at quality 80, and those bytes
                        // serve as the saved file, the attachment data and the thumbnail. A null
                        // bitmap throws here, and the catch leaves newFile without a file.
                        ByteArrayOutputStream scaledBAOS = new ByteArrayOutputStream();
                        resource.compress(Bitmap.CompressFormat.JPEG, 80, scaledBAOS);
                        imageBytes = scaledBAOS.toByteArray();

                        File folder = getDir(getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                        if(!folder.exists()){
                            folder.mkdirs();
                        }
                        Log.e(TAG, "File name on 906: "+fileName);
                        File image = new File(folder+File.separator+fileName);
                        if(!isWithinFolder(folder,image)){
                            throw new IOException("Invalid file name: "+fileName);
                        }
                        OutputStream outPut = null;
                        try {
                            outPut = new BufferedOutputStream(new FileOutputStream(image));
                            outPut.write(imageBytes);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (outPut != null) {
                                try {
                                    outPut.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        newFile.setFile(image);
                        newFile.setImageData(imageBytes);
                        newFile.setSize(imageBytes.length);
                        newFile.setThumbNail(imageBytes);
                        newFile.setUri(imageUri);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return newFile;
        }

        @Override
        protected void onPostExecute(Object result) {
            Log.d(TAG,result.toString());
            AttachmentFile fileFound=(AttachmentFile)result;
            // An attachment with no file or no data is dropped and only the loading panel is
            // hidden.
            if(fileFound.getFile()==null||fileFound.getImageData()==null){
                wagnBietjie.setVisibility(View.GONE);
                return;
            }

            Attachment transactionAttachment=new Attachment();
            transactionAttachment.setName(fileFound.getFile().getName());
            transactionAttachment.setImageBytes(fileFound.getImageData());
            // Sizes above 1,000,000 bytes are divided by one million and marked "Mb", smaller ones
            // by 1000 and marked "kb", with one decimal and commas turned into dots: 2,500,000
            // gives "2.5Mb", 45,300 gives "45.3kb", and exactly 1,000,000 gives "1000.0kb".
            float bytes=fileFound.getImageData().length;
            Log.w(TAG, "Filesize as float " + bytes);
            bytes/=(fileFound.getImageData().length > 1000000 ? 1_000_000F : 1_000F);
            String kbText = "kb";
            NumberFormat formatter=NumberFormat.getNumberInstance(java.util.Locale.getDefault());
            formatter.setMinimumFractionDigits(1);
            formatter.setMaximumFractionDigits(1);
            formatter.setMinimumIntegerDigits(1);
            Log.w(TAG, "Filesize as float after sum " + bytes);
            StringBuilder size = new StringBuilder();
            Log.w(TAG, "Filesize after formatting " + formatter.format(bytes));
            if(fileFound.getImageData().length > 1000000){
                kbText = "Mb";
            }
            size.append(formatter.format(bytes).replaceAll(",",".")).append(kbText);
            Log.e(TAG, "File length:- " + fileFound.getImageData().length);
            fileFound.setDisplaySize(size.toString());
            fileFound.setDisplayName(fileFound.getFile().getName());
            attachments.add(fileFound);
            // A new adapter is built over the same list each time one attachment is added, so the
            // whole row is rebound.
            attachmentsView.setAdapter(new PaymentsAttachmentAdapter(thisActivity,attachments));

            attachmentsView.invalidate();
            Log.e(TAG, "Setting counter: " +attachments.size());

            wagnBietjie.setVisibility(View.GONE);
        }
    }
    /**
     * Returns a new bitmap rotated about the origin, with filtering for smoother edges;
     * createBitmap sizes the result to fit the rotated image, so 90 and 270 degrees swap width and
     * height.
     */
    private Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);

    }
    /**
     * Returns true without adding any items to the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    /**
     * Pay checks that an amount was entered. When the button reads "Finish" the screen closes
     * whatever the amount; otherwise, with a positive accountId, it opens the confirmation screen
     * with the recipient and attachment details.
     */
    View.OnClickListener clickOnSubmit = view -> {
        boolean detailIsGood = true;

        if (amount.getText().toString().isEmpty())
        {
            detailIsGood = false;
            amount.setError("Not a valid amount!");
            amount.requestFocus();
        }

        if(submitPay.getText().equals("Finish")){
            finish();
        }
        else if ((detailIsGood) && (accountId > 0))
        {
            Intent i = new Intent(thisActivity, QRPayConfirmAndThankyouActivity.class);
            i.putExtra("fromAccount", profileAccount.getAccountid());
            i.setAction("za.co.torbeto.confirmqrpay");

            i.putExtra("personImage",toImageId);
            i.putExtra("tileImage",tileImageId);
            i.putExtra("toAccountId", accountId);
            i.putExtra("toName", toName);
            i.putExtra("toPersonName",toPersonName);
            i.putExtra("toPersonTitle", toPersonTitle);
            i.putExtra("amount", amount.getText().toString());
            // An empty reference is replaced with "QR transaction" in the field itself before it
            // is sent.
            if(reference.getText().toString().isEmpty()){
                reference.setText("QR transaction");
            }
            i.putExtra("reference", reference.getText().toString());

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            QRPayActivity.this.startActivity(i);
            // startActivity returns before the new activity is created, so the attachment list
            // handed over here is already in place when the confirmation screen starts.
            QRPayConfirmAndThankyouActivity.setAttachments(attachments);
        }
    };
}
