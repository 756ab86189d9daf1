/*
 * Lets the user design a new account's card: a photo background that can be panned, zoomed and
 * rotated, two text lines picked from name-based suggestions, and a delivery method labelled with
 * its fee. Each choice is written into one ZCard, request, shared with AddCheckAccountActivity
 * through static fields and republished with model.select. Camera and gallery flows share one
 * permission launcher and one result launcher. requestCode tells both callbacks which flow is
 * running, so it is set before each launch and cleared to -1 when a result arrives. Choosing
 * pickup asks the server for pickup points and copies the point picked in CourierPickupActivity
 * into the delivery address.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedCardViewModel;
import za.co.talderex.priviro.types.ZCard;
import za.co.torbeto.phoenix.common.external.pojo.whoami.dto.WhoAmI;
import za.co.torbeto.phoenix.common.external.pojo.whoisthis.dto.WhoIsThis;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;
import za.co.torbeto.phoenix.common.global.courier.pargo.dto.PargoGetPickupPointLatLngRequest;
import za.co.torbeto.phoenix.common.global.courier.pargo.dto.PargoGetPickupPointResponse;
import za.co.torbeto.phoenix.common.global.courier.pargo.dto.general.PargoPickupLocation;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.AddressCategory;
import za.co.torbeto.phoenix.common.global.general.enums.AddressType;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Part of the fragment's state is static. create() stores the newest instance in thisFragment, and
 * parentActivity, request, cardDeliveryOption and profileAccount are static too, so callbacks
 * reach views through thisFragment and read the card through request. Instance fields hold the
 * gesture matrices, the pending requestCode, the theme colours and the two launchers that onCreate
 * registers.
 */
public class AddCheckAccountFragment2 extends Fragment {

    private static String TAG = "ADD_CHECK_FRAG2";
    /**
     * Request codes live only in the requestCode field and are never handed to the platform. The
     * permission callback and the activity-result callback compare against them to know whether a
     * gallery pick or a camera capture is in progress.
     */
    private final int ATTACH_PHOTO = 54328;
    private final int TAKE_PHOTO = 21;
    private InputMethodManager imm;
    private int colorDropDownArrowTint;
    private int formIconColorTint;
    private int colorToolbarIconTint;
    private int popupBackground;
    private int colorPlusTint;
    /**
     * The permission contract reports a map of permission name to granted flag.
     * permissionsLauncher is registered with it in onCreate and is launched again from the
     * disclosure dialog's retry button.
     */
    private ActivityResultContracts.RequestMultiplePermissions permissionsContract;
    /**
     * Single launcher for the camera, the gallery picker and CourierPickupActivity; its callback
     * reads requestCode to tell the three apart.
     */
    private ActivityResultLauncher<Intent> activityResult;
    private ActivityResultLauncher<String[]> permissionsLauncher;
    /**
     * Copy of the fragment arguments; onViewCreated reads the nested initData bundle from it to
     * find the profile account id.
     */
    private Bundle pageData;
    /**
     * Permission sets are chosen per API level in onCreate. Capture needs only the camera. The
     * gallery pick needs media-image read access from Android 13 on, or external storage read and
     * write before it.
     */
    private static String[] CAMERA_PERMISSION;
    private static String[] FILE_PERMISSION;
    /**
     * matrix is the live transform applied to imageEditor. savedMatrix is a snapshot taken when a
     * finger goes down, so each move rebuilds the transform from that snapshot instead of adding
     * offsets on top of the previous move.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    // Touch modes
    static final int NONE = 0;
    /**
     * Gesture modes held in mode: NONE ignores moves, DRAG pans with one finger, and ZOOM scales
     * around the midpoint of two fingers.
     */
    static final int DRAG = 1;
    /**
     * Argument key for the layout resource id that onCreateView inflates.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    static final int ZOOM = 2;
    int mode = NONE;
    private static HashMap<Long, List<AccountTypeAndFee>> accountAndFees;

    /**
     * Account the card is for. onViewCreated finds it by matching the initData account id against
     * the customer's profile accounts. Its customer type decides whether the business name
     * suggestions and the business courier option appear.
     */
    private static ProfileAccount profileAccount;
    private TileImageView cardImage; // Card preview image
    private TileImageView imageEditor; // Image moved and scaled by touch
    /**
     * Parent container from onCreateView; its window token is used to hide the keyboard.
     */
    private ViewGroup viewContainer;
    /**
     * File the camera writes into through EXTRA_OUTPUT; GetImageTask reads it back when the image
     * Uri carries no authority.
     */
    private File photoFile;

    /**
     * Host activity, set in onCreateView; the permission, result and network callbacks use it as
     * their context and to reach the UI thread.
     */
    private static AddCheckAccountActivity parentActivity;

    // Matrix and gesture tracking actions

    private CustomFAB imageRotate;
    private CustomFAB imageCamera;
    private CustomFAB imageAttach;
    /**
     * Flow awaiting a result: ATTACH_PHOTO, TAKE_PHOTO or PICK_CARD_DELIVERY, or -1 when nothing
     * is pending.
     */
    private int requestCode = -1;

    /**
     * Touch-gesture scratch state. start is where the first finger went down, mid is the
     * two-finger midpoint, and oldDist is the finger spacing when zoom began, which serves as the
     * divisor for the zoom scale.
     */
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;

    /**
     * The activity's submit button, found through parentActivity because it sits outside this
     * fragment's layout.
     */
    private Button submitButton;
    /**
     * Code for the CourierPickupActivity round trip; with it pending, the result callback reads a
     * pickup location instead of an image.
     */
    private final int PICK_CARD_DELIVERY = 10;
    private CardCollectionRegisterAdapter deliveryTypeAdapter;
    static Spinner cardDeliveryOption; // Pickup/Metro/Not now
    private SharedCardViewModel model;
    /**
     * Card being built. It starts as AddCheckAccountActivity.cardObject, is replaced whenever the
     * shared model publishes a new value, and becomes a fresh ZCard when no card is wanted.
     */
    static ZCard request;

    private BZApplication state;
    /**
     * Delivery spinner labels, in order: the prompt, no card, pickup, an optional business courier
     * entry, the residential courier and the other-address courier.
     */
    private List<String> cardDelOptions = new ArrayList<>();
    /**
     * Name-based card text suggestions built in onViewCreated; each line field draws from its own
     * copy of this list.
     */
    List<String> cardOptions;
    /**
     * Default preferences used here: theme, the remembered spinner position card_option, an
     * optional MAIN_URL override, and one entry per permission that is removed once that
     * permission is granted.
     */
    private SharedPreferences sharedPreferences;

    private static AddCheckAccountFragment2 thisFragment;

    /**
     * Builds the fragment with the given arguments and also stores it in thisFragment, which the
     * result and spinner callbacks use to reach the view.
     */
    public static AddCheckAccountFragment2 create(Bundle data) {
        thisFragment = new AddCheckAccountFragment2();
        thisFragment.setArguments(data);

        return thisFragment;
    }

    // Fragment lifecycle actions
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both launchers are registered here because activity-result registration must happen
        // before the fragment is started. The callbacks run only later, after onCreateView has set
        // parentActivity and sharedPreferences, which they use.
        super.onCreate(savedInstanceState);
        pageData = this.getArguments();

        Log.w(TAG, "Inside ONCrEATE!!!!");
        // From Android 13 the storage permissions give way to READ_MEDIA_IMAGES, so the gallery
        // set differs by version while the camera set is the same.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            CAMERA_PERMISSION = new String[]{Manifest.permission.CAMERA};
            FILE_PERMISSION = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            CAMERA_PERMISSION = new String[]{Manifest.permission.CAMERA};
            FILE_PERMISSION = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        permissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // Handles a permission outcome in one of three ways. If a permission was denied and can
        // still be explained, a disclosure offers a retry. If it was denied with no rationale
        // allowed, the user is sent to the app settings. If everything was granted, the camera or
        // gallery launch that requestCode names continues at once.
        permissionsLauncher = registerForActivityResult(permissionsContract, isGranted -> {
            Log.d("PERMISSIONS", "Launcher result: " + isGranted.toString());
            // explanationNeeded turns true once any permission in the map may show a rationale,
            // and then stays true. For example, with read granted and write refused once, the
            // write entry sets it.
            Boolean explanationNeeded = false;
            for (Map.Entry<String, Boolean> entry : isGranted.entrySet()) {
                String perm = entry.getKey();
                Log.w("PERMISSIONS", perm + ": " + entry.getValue());
                Log.i("PERMISSIONS", perm + ": " + ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, perm));
                if (!explanationNeeded)
                    explanationNeeded = ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, perm);
            }
            // A permission was refused but the system still allows asking again, so a
            // non-cancelable disclosure dialog explains why it is needed. DECLINE only closes the
            // dialog, and CONTINUE repeats the request.
            if (isGranted.containsValue(false) && explanationNeeded) {
                Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                LayoutInflater messageView = LayoutInflater.from(parentActivity);
                final View promView = messageView.inflate(R.layout.layout_prominent_disclosure, null);
                WebView web = (WebView) promView.findViewById(R.id.content);
                web.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                // The explanation is an HTML string resource rendered in a WebView with a
                // transparent background; no base URL is given.
                web.loadDataWithBaseURL(null, this.getResources().getString(R.string.filepermissions), "text/html", "utf-8", null);

                Drawable icon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
                Drawable wrappedDrawable = DrawableCompat.wrap(icon);
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(parentActivity, android.R.color.black)); // Main form image
                alertDialog.setCancelable(false).setTitle("Location permissions")
                        .setIcon(wrappedDrawable)
                        .setView(promView)
                        .setNegativeButton("DECLINE", (dialog, which) -> dialog.dismiss())
                        .setPositiveButton("CONTINUE", (dialog, which) -> {
                            // The retry picks the permission set from requestCode, which still
                            // holds the flow that started the request; any other value launches
                            // nothing.
                            if (this.requestCode == ATTACH_PHOTO) {
                                permissionsLauncher.launch(FILE_PERMISSION);
                            } else if (this.requestCode == TAKE_PHOTO) {
                                permissionsLauncher.launch(CAMERA_PERMISSION);
                            }
                        });
                Dialog confirm = alertDialog.create();
                confirm.show();
            } else if (isGranted.containsValue(false)) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                LayoutInflater messageView = LayoutInflater.from(parentActivity);
                final View promView = messageView.inflate(R.layout.layout_prominent_disclosure, null);
                WebView web = (WebView) promView.findViewById(R.id.content);
                web.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                // The message resource receives either the camera wording or the files wording,
                // chosen from requestCode.
                web.loadDataWithBaseURL(null, String.format(this.getResources().getString(R.string.camerafilepermissions1), (requestCode == TAKE_PHOTO) ? "camera" : "files/photos &amp; videos"), "text/html", "utf-8", null);

                Drawable icon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
                Drawable wrappedDrawable = DrawableCompat.wrap(icon);
                DrawableCompat.setTint(wrappedDrawable, formIconColorTint); // Main form image
                alertDialog.setCancelable(false).setTitle((this.requestCode == TAKE_PHOTO) ? "Camera Permission" : "Files/Photos & Videos")
                        .setIcon(wrappedDrawable)
                        .setView(promView)
                        .setNeutralButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                            Intent intent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", parentActivity.getPackageName(), null));
                            startActivity(intent);
                        });
                Dialog confirm = alertDialog.create();
                confirm.show();
            } else {
                // Every permission in the granted map has its same-named preference entry removed.
                for(Map.Entry<String,Boolean> entry: isGranted.entrySet())
                    sharedPreferences.edit().remove(entry.getKey()).apply();

                // Same camera launch as in askPermissions. A file in app storage is exposed
                // through the FileProvider authority and passed as EXTRA_OUTPUT with read and
                // write grants. The capture intent is then started for a result whether or not an
                // activity resolves, and ActivityNotFoundException ends in a toast.
                if (requestCode == TAKE_PHOTO) {
                    Log.w(TAG, "LAUNCH CAMERA INTENT");
                    photoFile = null;
                    Bundle fileData = new Bundle();
                    try {
                        // createImageFile always returns the same cardimage001.jpg path, so a new
                        // capture overwrites the last saved image. On failure the exception is
                        // recorded in Crashlytics and photoFile stays null, which skips the
                        // launch.
                        photoFile = createImageFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        fileData.putString("imagePath", photoFile.getAbsolutePath());
                        String fileExt = photoFile.getName().substring(photoFile.getName().lastIndexOf(".") + 1);
                        String mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
                        try {
                            Intent intent;
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // EXTRA_OUTPUT makes the camera write the full-size photo to this
                            // file, so the result intent need not carry the image and the result
                            // callback looks at photoFile instead.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(parentActivity, "za.co.talderex.priviro.fileprovider", photoFile));
                            if (intent.resolveActivity(parentActivity.getPackageManager()) != null) {
                                requestCode = TAKE_PHOTO;
                                activityResult.launch(intent);
                            } else {
                                requestCode = TAKE_PHOTO;
                                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

                                activityResult.launch(intent);
                            }
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(parentActivity, "No activity found to open this attachment", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (requestCode == ATTACH_PHOTO) {
                    Log.w(TAG, "LAUNCH FILE INTENT");
                    Intent openFile = new Intent(Intent.ACTION_GET_CONTENT);
                    openFile.setFlags(openFile.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    openFile.addCategory(Intent.CATEGORY_OPENABLE);
                    openFile.setType("*/*");
                    openFile.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*"});
                    openFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    // requestCode is set right before the launch so the result callback routes the
                    // returned Uri to image loading.
                    requestCode = ATTACH_PHOTO;
                    activityResult.launch(openFile);
                }
            }
        });

        // Single result callback for the gallery, camera and pickup-point activities. It branches
        // on requestCode, does nothing when the result is not RESULT_OK, and clears requestCode to
        // -1 at the end either way.
        activityResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result1 -> {
            if (result1.getResultCode() == Activity.RESULT_OK){
                Uri targetUri = null;
                if (requestCode == ATTACH_PHOTO) {
                    // The picked content Uri is the data of the result intent.
                    targetUri = result1.getData().getData();
                } else if (requestCode == TAKE_PHOTO) {
                    // The camera result carries no Uri, so one is built from the file path alone.
                    // With no scheme or authority, that Uri sends GetImageTask down its file
                    // branch. A missing file leaves targetUri null, and nothing is loaded.
                    if (photoFile.exists()) {
                        targetUri = new Uri.Builder().appendPath(photoFile.getAbsolutePath()).build();
                    }
                } else if (requestCode == PICK_CARD_DELIVERY){
                    PargoPickupLocation selLocation=null;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        selLocation = result1.getData().getSerializableExtra("location",
                                PargoPickupLocation.class);
                    else
                        selLocation = (PargoPickupLocation) result1.getData().getSerializableExtra("location");
                    Log.e(TAG, "Location: " + selLocation.getStoreName() + "::" + selLocation.getProvince());
                    // The activity's account request records the pickup option text, and its card
                    // is republished, before the card's delivery address is filled in below.
                    AddCheckAccountActivity.request.setCardDeliveryOption(CardDeliveryMethod.PICKUP.getText());
                    AddCheckAccountActivity.model.select(AddCheckAccountActivity.request);
                    // The chosen point becomes a compound delivery address carrying its
                    // coordinates, with the store name as complex and the point code stored;
                    // street, suburb and postal code follow below.
                    request.setCardDeliveryMethod(CardDeliveryMethod.PICKUP);
                    request.getDeliveryAddress().setTypeOf(AddressCategory.COMPOUND);
                    request.getDeliveryAddress().setAddressType(AddressType.DELIVERY);
                    request.getDeliveryAddress().setLatitude(selLocation.getLatitude().doubleValue());
                    request.getDeliveryAddress().setLongitude(selLocation.getLongitude().doubleValue());
                    request.getDeliveryAddress().setComplex(selLocation.getStoreName());
                    request.getDeliveryAddress().setPargoPointCode(selLocation.getPargoPointCode());

                    Log.w(TAG, "Store: " + selLocation.getStoreName());
                    Log.w(TAG, "Addr1: " + selLocation.getAddress1());
                    Log.w(TAG, "Addr2: " + selLocation.getAddress2());
                    Log.w(TAG, "City : " + selLocation.getCity());
                    // When the second address line is empty, the first is split on commas. The
                    // first part becomes the street and the last part the suburb, so A, B, C gives
                    // street A and suburb C, dropping B.
                    if (TextUtils.isEmpty(selLocation.getAddress2()) && selLocation.getAddress1().contains(",")){
                        String[] addrParts = selLocation.getAddress1().split(",");
                        request.getDeliveryAddress().setStreet(addrParts[0].trim());
                        request.getDeliveryAddress().setSuburb(addrParts[addrParts.length-1].trim());
                    } else {
                        request.getDeliveryAddress().setStreet(selLocation.getAddress1());
                        request.getDeliveryAddress().setSuburb(selLocation.getAddress2());
                    }
                    // The postal code comes straight from the point; a blank code or suburb
                    // triggers the reverse-geocoding fallback next.
                    request.getDeliveryAddress().setCode(selLocation.getpostalcode());
                    // Fallback for a blank suburb or code: the platform Geocoder is asked for one
                    // address at the point's coordinates, and its first address line is parsed.
                    if (TextUtils.isEmpty(request.getDeliveryAddress().getSuburb()) || TextUtils.isEmpty(request.getDeliveryAddress().getCode())) {
                        Geocoder geocoder = new Geocoder(parentActivity, Locale.getDefault());
                        // Before Android 13 the blocking getFromLocation runs here on the calling
                        // thread, and any exception, such as one from an empty result list, is
                        // swallowed. From Android 13 the listener variant is used, and its
                        // callback fills in the fields after this handler has returned.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            try {
                                List<android.location.Address> addr = geocoder.getFromLocation(selLocation.getLatitude().doubleValue(), selLocation.getLongitude().doubleValue(), 1);
                                // Traced: street, suburb, city, 1234, country splits into five
                                // parts and the country is dropped. The last remaining part, 1234,
                                // is all digits, so it becomes the code. With four parts left the
                                // suburb is suburb, city; with three parts left only the second
                                // part is used.
                                String[] parts = addr.get(0).getAddressLine(0).split(",");
                                parts = Arrays.copyOf(parts, parts.length - 1); // Drop last index (country)
                                if (TextUtils.isDigitsOnly(parts[parts.length - 1].trim())) {
                                    request.getDeliveryAddress().setCode(parts[parts.length - 1].trim());
                                }
                                if (parts.length > 3)
                                    request.getDeliveryAddress().setSuburb(String.format("%s, %s", parts[1].trim(), parts[2].trim()));
                                else
                                    request.getDeliveryAddress().setSuburb(String.format("%s", parts[1].trim()));
                            } catch (Exception e) {
                                // Do nothing here
                            }
                        } else {
                            // The asynchronous variant splits the address line by the same rules
                            // and writes into the same request object once the geocoder answers.
                            geocoder.getFromLocation(selLocation.getLatitude().doubleValue(), selLocation.getLongitude().doubleValue(), 1, addr -> {
                                String[] parts = addr.get(0).getAddressLine(0).split(",");
                                parts = Arrays.copyOf(parts, parts.length - 1); // Drop last index (country)
                                if (TextUtils.isDigitsOnly(parts[parts.length - 1])) {
                                    request.getDeliveryAddress().setCode(parts[parts.length - 1]);
                                }
                                if (parts.length > 3)
                                    request.getDeliveryAddress().setSuburb(String.format("%s, %s", parts[1].trim(), parts[2].trim()));
                                else
                                    request.getDeliveryAddress().setSuburb(String.format("%s", parts[1].trim()));
                            });
                        }
                    }
                    // thisFragment gives this callback access to the view; the relaunch button
                    // lets the user pick a different point later.
                    thisFragment.getView().findViewById(R.id.relaunch_pargo).setVisibility(View.VISIBLE);
                    request.getDeliveryAddress().setProvince(selLocation.getProvince());
                    request.getDeliveryAddress().setTypeOf(AddressCategory.COMPOUND);
                    request.setCardDeliveryMethod(CardDeliveryMethod.PICKUP);
                    // model was taken from AddCheckAccountActivity.cardModel in onViewCreated, so
                    // both calls publish the updated card through the shared card model.
                    model.select(request);
                    AddCheckAccountActivity.cardModel.select(request);
                }
                // Only the two photo flows load an image; pickup results also pass through here
                // but never start the task.
                if (targetUri != null && requestCode != PICK_CARD_DELIVERY)
                    new GetImageTask(parentActivity).execute(targetUri, imageEditor);
            }
            // Cleared on every result, cancelled ones included, so a stale code cannot redirect
            // the next result.
            requestCode = -1;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Fragment lifecycle actions
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        // Sets up shared handles before inflation. The host activity must be an
        // AddCheckAccountActivity for the cast to hold. The application object, the theme colours
        // and the layout chosen by the caller's arguments are then read.
        Log.w(TAG, "Inside onCreateView...");
        parentActivity = (AddCheckAccountActivity) getActivity();
        state = (BZApplication) parentActivity.getApplicationContext();
        this.viewContainer = container;

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard left open by the previous step, using the container's window token.
        imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // Only the stored value LIGHT picks the light palette; any other value, or none at all,
        // falls back to the dark one. colorPlusTint is the same in both.
        String colorScheme = sharedPreferences.getString("theme", "DARK");
        if (colorScheme.equals("LIGHT")) {
            colorDropDownArrowTint = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowLight);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesLight);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            popupBackground = ContextCompat.getColor(parentActivity, R.color.colorFormBackgroundLighterLight);
            colorPlusTint = ContextCompat.getColor(parentActivity, R.color.colorWhiteHalf);
        } else {
            colorDropDownArrowTint = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowDark);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            popupBackground = ContextCompat.getColor(parentActivity, R.color.colorFormBackgroundLighterDark);
            colorPlusTint = ContextCompat.getColor(parentActivity, R.color.colorWhiteHalf);
        }

        // Inflate the layout passed in the arguments
        int resId = this.getArguments().getInt(PARAM_CONTENT_VIEW);
        // The layout id comes from the PARAM_CONTENT_VIEW argument; a missing key gives 0, and
        // inflation then fails.
        View thisView = inflater.inflate(resId, container, false);
        // The dropdown arrow is wrapped so the theme tint can be applied through DrawableCompat on
        // every supported API level.
        Drawable drawable1 = ContextCompat.getDrawable(parentActivity, R.drawable.ic_dropdown_arrow_white);
        drawable1 = DrawableCompat.wrap(drawable1);
        DrawableCompat.setTint(drawable1, colorDropDownArrowTint);
        ((ImageView) thisView.findViewById(R.id.cardDeliveryOption_dd_arrow)).setImageDrawable(drawable1);

        return thisView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Builds the card editor once the view exists. It binds to the shared card, fills
        // placeholder card-back text, generates the QR code, builds the name suggestions and
        // delivery options, and wires the photo buttons, text fields, spinner and pickup relaunch
        // button. Listeners are attached before stored values are applied, so restoring those
        // values runs the same handlers as user input.
        super.onViewCreated(view, savedInstanceState);
        Log.w(TAG, "Inside onViewCreated...");
        // model and request must be set before anything below reads the card.
        model = AddCheckAccountActivity.cardModel;

        request = AddCheckAccountActivity.cardObject;
        // The observer is tied to the activity's lifecycle rather than the fragment view's, and it
        // swaps request for whatever card the model publishes next.
        model.getData().observe(parentActivity, item -> request = item);

        // With no card yet from the activity, editing starts from an empty ZCard.
        if (request==null) {
            request = new ZCard();
        }

        // Set reference points
        cardDeliveryOption = (Spinner) view.findViewById(R.id.cardDeliveryOption);

        cardImage = (TileImageView) view.findViewById(R.id.cardImage);
        ConstraintLayout card = (ConstraintLayout) view.findViewById(R.id.card);
        ImageView frontImage = (ImageView) view.findViewById(R.id.cardimagefront);
        ImageView backImage = (ImageView) view.findViewById(R.id.cardimageback);
        ImageView qrView = (ImageView) view.findViewById(R.id.qrcode_display);
        TextView cardLine1 = (TextView) view.findViewById(R.id.card_line1);
        TextView cardLine2 = (TextView) view.findViewById(R.id.card_line2);
        TextView expire = (TextView) view.findViewById(R.id.card_expire);
        TextView backAcc = (TextView) view.findViewById(R.id.back_acc_number);
        TextView backPan = (TextView) view.findViewById(R.id.card_pan);
        AutoCompleteTextView line1Field = (AutoCompleteTextView) view.findViewById(R.id.card_line1_edit);
        AutoCompleteTextView line2Field = (AutoCompleteTextView) view.findViewById(R.id.card_line2_edit);
        TextView cvv = (TextView) view.findViewById(R.id.cvv);
        // Set image on view
        imageEditor = (TileImageView) view.findViewById(R.id.accountImage);
        // The photo action buttons are custom FABs; their inner imgButton views receive the touch
        // handlers set below.
        imageRotate = (CustomFAB) view.findViewById(R.id.image_rotate);
        imageCamera = (CustomFAB) view.findViewById(R.id.image_camera);
        imageAttach = (CustomFAB) view.findViewById(R.id.image_attach);
        // Disabled at first. It is enabled by a valid first card line, by a no-card choice, or by
        // a restored card that already has delivery set.
        submitButton = (Button) parentActivity.findViewById(R.id.submit_btn); // Attached to main activity
        submitButton.setEnabled(false);

        // The card options stay hidden until a delivery choice that needs a card is made.
        View deliveryOptionsView = view.findViewById(R.id.card_options);
        deliveryOptionsView.setVisibility(View.GONE);

        // Finds the profile account whose id matches initData's profileAccount value (0 when
        // absent) and wraps it with an empty image and the logged-in user id. If none matches,
        // profileAccount keeps whatever it held before, and later lines still read it.
        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account
                : state.getCustomerProfile().getProfileAccounts()){
            if (account.getAccountid().equals(pageData.getBundle("initData").getLong("profileAccount", 0L))){
                profileAccount = new ProfileAccount(account,
                        new byte[0],
                        AccountsActivity.loggedInUser.getUserID());
                break;
            }
        }

        // Set data on view

        imageEditor.setOnTouchListener(onTouchListener());

        // Fixed placeholder values shown on the back of the preview card.
        cvv.setText("XXX");

        expire.setText("99/99");
        backPan.setText("0000 0000 0000 0000");
        backAcc.setText("8XXXXXXXXXX");
        // Flip between front and back of the card on tap
        final FlipAnimation flipAnimation = new FlipAnimation(backImage,
                frontImage);

        // The instruction text alternates between see back and see front to match the side on
        // show.
        final TextView instructions = (TextView) view.findViewById(R.id.card_instruction);
        instructions.setText("Tap on card image to see back");

        // Only clicked is used. Each tap plays the flip, hides the outgoing side's texts after 50
        // ms and shows the incoming side's after 450 ms, so the text swap is staggered against the
        // animation.
        card.setOnClickListener(new DoubleClickListener() {
            @Override
            void clicked(View v) {
                flipAnimation.reverse();

                if (frontImage.getVisibility() == View.VISIBLE) {
                    frontImage.startAnimation(flipAnimation);
                    frontImage.postDelayed(() -> {
                        cardImage.setVisibility(View.GONE);
                        view.findViewById(R.id.card_text_front).setVisibility(View.GONE);
                    }, 50);
                    backImage.postDelayed(() -> {
                        view.findViewById(R.id.card_text_back).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.card_cvv_back).setVisibility(View.VISIBLE);
                    }, 450);
                    instructions.setText("Tap on card image to see front");
                } else {
                    frontImage.startAnimation(flipAnimation);
                    frontImage.postDelayed(() -> {
                        view.findViewById(R.id.card_text_back).setVisibility(View.GONE);
                        view.findViewById(R.id.card_cvv_back).setVisibility(View.GONE);
                    }, 50);
                    backImage.postDelayed(() -> {
                        cardImage.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.card_text_front).setVisibility(View.VISIBLE);
                    }, 450);
                    instructions.setText("Tap on card image to see back");
                }
            }

            @Override
            void onDoubleClick(View view) {
                // Double click is not used here
            }
        });

        // The QR payload is a:, the account id, then ;b:888000; account 1234567 gives
        // a:1234567;b:888000.
        StringBuilder qrString = new StringBuilder("a:");
        qrString.append(profileAccount.getAccountid()).append(";b:888000");
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            Map<EncodeHintType, Object> hintMap = new HashMap<EncodeHintType, Object>();
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hintMap.put(EncodeHintType.MARGIN, 0);
            // The payload is encoded as a 160 by 160 QR code at the highest error-correction
            // level, H, with no quiet-zone margin, and FIT_XY stretches the bitmap over the whole
            // ImageView. An encoding failure only prints the trace and leaves the view empty.
            BitMatrix matrix = writer.encode(qrString.toString(), BarcodeFormat.QR_CODE,
                    160, 160, hintMap);
            BarcodeEncoder encoder = new BarcodeEncoder();
            Bitmap bitmap = encoder.createBitmap(matrix);

            qrView.setImageBitmap(bitmap);
            qrView.setScaleType(ImageView.ScaleType.FIT_XY);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Build card text suggestions from the customer's names
        cardOptions = new ArrayList<>();
        // Each suggestion below follows one recipe: build the text, cut it to 18 characters,
        // uppercase it, swap listed characters through replaceCardChars, and drop disallowed ones
        // with validCardChars. Because the cut comes first, filtering can leave fewer than 18
        // characters.
        StringBuilder cardText1 = new StringBuilder();
        // Business accounts first get the registered name and then the trading name. A null
        // trading name is set to an empty string so the checks below can call isEmpty on it.
        if (profileAccount.getCustomerTypeType().equals(CustomerType.BUSINESS)){
            WhoIsThis company = AddCheckAccountActivity.request.getWhoIsThisResponse().
                    getWhoIsThis();
            if (company.getTradingAs()==null)
                company.setTradingAs("");
            if (!company.getRegisteredName().isEmpty())
                cardText1.append(company.getRegisteredName().trim());
            if (cardText1.toString().length() > 18) {
                cardOptions.add(validCardChars(replaceCardChars(cardText1.substring(0, 18).toUpperCase())));
            } else {
                cardOptions.add(validCardChars(replaceCardChars(cardText1.toString().toUpperCase())));
            }

            StringBuilder cardText4 = new StringBuilder();
            if (!company.getTradingAs().isEmpty())
                cardText4.append(company.getTradingAs().trim());
            // The trading name is added only when it is not already present. The check compares
            // its raw uppercased text, before replacement and filtering, with the list, so an
            // empty trading name adds an empty suggestion.
            if (cardText4.toString().length() > 18 && !cardOptions.contains(cardText4.toString().substring(0,18).toUpperCase())) {
                cardOptions.add(validCardChars(replaceCardChars(cardText4.substring(0, 18).toUpperCase())));
            } else if (!cardOptions.contains(cardText4.toString().toUpperCase())) {
                cardOptions.add(validCardChars(replaceCardChars(cardText4.toString().toUpperCase())));
            }
        }
        // Personal suggestions come from the WhoAmI details whenever they exist, business accounts
        // included. Title, first, middle, last and nick names must be non-null, since trim and
        // isEmpty are called on them directly.
        if (AddCheckAccountActivity.request.getWhoAmIResponse() != null) {
            WhoAmI person = AddCheckAccountActivity.request.getWhoAmIResponse().getWhoAmI();
            StringBuilder cardText2 = new StringBuilder();
            if (!person.getTitle().isEmpty())
                cardText2.append(person.getTitle().trim()).append(" ");
            cardText2.append(person.getFirstName().trim()).append(" ").append(person.getLastName().trim());
            // Title, first and last name. Mr Firstname Lastname (21 characters) becomes MR
            // FIRSTNAME LASTN. When the text fits in 18 characters it is only uppercased, without
            // replacement or filtering.
            if (cardText2.toString().length() > 18) {
                cardOptions.add(validCardChars(replaceCardChars(cardText2.substring(0, 18).toUpperCase())));
            } else {
                cardOptions.add(cardText2.toString().toUpperCase());
            }

            // Title, first initial and last name, for example MR F LASTNAME.
            StringBuilder cardText5 = new StringBuilder();
            cardText5.append(person.getTitle().trim()).append(" ").append(person.getFirstName().trim().substring(0, 1)).
                    append(" ").append(person.getLastName().trim());
            if (cardText5.toString().length()>18){
                cardOptions.add(validCardChars(replaceCardChars(cardText5.substring(0,18).toUpperCase())));
            } else {
                cardOptions.add(validCardChars(replaceCardChars(cardText5.toString().toUpperCase())));
            }
            // With middle names: the title, first initial, one initial per middle name and the
            // last name, so middle names Anne Marie give MRS F A M LASTNAME. The builder is then
            // emptied for the next form.
            StringBuilder cardText6 = new StringBuilder();
            if (!person.getMiddleNames().isEmpty()) {
                cardText6.append(person.getTitle().trim()).append(" ").append(person.getFirstName().trim().substring(0, 1));
                String[] mids = person.getMiddleNames().trim().split("\\s");
                for (String s : mids) {
                    cardText6.append(" ").append(s.substring(0, 1).toUpperCase());
                }
                cardText6.append(" ").append(person.getLastName());
                if (cardText6.toString().length() > 18) {
                    cardOptions.add(validCardChars(replaceCardChars(cardText6.substring(0, 18).toUpperCase())));
                } else {
                    cardOptions.add(validCardChars(replaceCardChars(cardText6.toString().toUpperCase())));
                }
                cardText6 = new StringBuilder();
            }
            // First and last name only; as with the title form, a short result is only uppercased.
            cardText6.append(person.getFirstName().trim()).append(" ").append(person.getLastName().trim());
            if (cardText6.toString().length() > 18) {
                cardOptions.add(validCardChars(replaceCardChars(cardText6.substring(0, 18).toUpperCase())));
            } else {
                cardOptions.add(cardText6.toString().toUpperCase());
            }

            StringBuilder cardText3 = new StringBuilder();
            // First initial and last name, for example F LASTNAME.
            cardText3.append(person.getFirstName().trim().substring(0, 1)).append(" ").append(person.getLastName().trim());
            if (cardText3.toString().length() > 18) {
                cardOptions.add(validCardChars(replaceCardChars(cardText3.substring(0, 18).toUpperCase())));
            } else {
                cardOptions.add(validCardChars(replaceCardChars(cardText3.toString().toUpperCase())));
            }
            cardText3.append(person.getFirstName().trim().substring(0, 1));
            // Initials without a title, for example F A M LASTNAME, added only when middle names
            // exist.
            StringBuilder cardText7 = new StringBuilder();
            if (!person.getMiddleNames().isEmpty()) {
                cardText7.append(person.getFirstName().trim().substring(0, 1));
                String[] mids = person.getMiddleNames().trim().split("\\s");
                for (String s : mids) {
                    cardText7.append(" ").append(s.substring(0, 1).toUpperCase());
                }
                cardText7.append(" ").append(person.getLastName());
                if (cardText7.toString().length() > 18) {
                    cardOptions.add(validCardChars(replaceCardChars(cardText7.substring(0, 18).toUpperCase())));
                } else {
                    cardOptions.add(validCardChars(replaceCardChars(cardText7.toString().toUpperCase())));
                }
            }

            // The nickname, when present, is offered as its own suggestion.
            StringBuilder cardText9 = new StringBuilder();
            if (!person.getNickName().isEmpty()) {
                cardText9.append(person.getNickName());
                if (cardText9.toString().length() > 18) {
                    cardOptions.add(validCardChars(replaceCardChars(cardText9.substring(0, 18).toUpperCase())));
                } else {
                    cardOptions.add(validCardChars(replaceCardChars(cardText9.toString().toUpperCase())));
                }
            }
        }
        // Two copies of the suggestions feed the two fields, and each copy drops the text already
        // on the other line, only its first occurrence if repeated. A threshold of 1 opens the
        // list after one typed character.
        List<String> options1 = new ArrayList<>(); options1.addAll(cardOptions);
        List<String> options2 = new ArrayList<>(); options2.addAll(cardOptions);
        options1.remove(request.getCardLine2());
        CardAutoTextAdapter arrayAdapter = new CardAutoTextAdapter(parentActivity, R.layout.layout_custom_textview, options1);

        arrayAdapter.setDropDownViewResource(R.layout.layout_autotext_card_dropdown);
        line1Field.setAdapter(arrayAdapter);
        // Show suggestions after one character
        line1Field.setThreshold(1);
        line1Field.setDropDownBackgroundResource(R.drawable.dropdown_round_corners);

        options2.remove(request.getCardLine1());
        arrayAdapter = new CardAutoTextAdapter(parentActivity, R.layout.layout_custom_textview, options2);

        arrayAdapter.setDropDownViewResource(R.layout.layout_autotext_card_dropdown);
        line2Field.setAdapter(arrayAdapter);
        // Show suggestions after one character
        line2Field.setThreshold(1);
        line2Field.setDropDownBackgroundResource(R.drawable.dropdown_round_corners);
        // Set Gesture Actions on Button
        ImageButton imgButton = (ImageButton) imageRotate.findViewById(R.id.imgButton);
        // Rotate acts on ACTION_DOWN. The current bitmap is turned 90 degrees counter-clockwise
        // and shown in both the editor and the preview. The editor is then drawn into a fresh
        // bitmap, which is stored in request as a new JPEG Image on the next pre-draw. Returning
        // true consumes the whole gesture.
        imgButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Bitmap bm = ((BitmapDrawable) imageEditor.getDrawable()).getBitmap();
                // matrix restarts from the editor's current image matrix, so the next drag or zoom
                // continues from what the user sees.
                matrix = new Matrix(imageEditor.getImageMatrix());
                bm = rotateImage(bm, -90);
                imageEditor.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageEditor.setImageBitmap(bm);
                imageEditor.invalidate();
                bm = ((BitmapDrawable) imageEditor.getDrawable()).getBitmap();
                Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                imageEditor.clearImage();
                imageEditor.setScaleType(ImageView.ScaleType.MATRIX);
                imageEditor.setImageBitmap(bm);

                cardImage.clearImage();
                cardImage.setImageBitmap(bm);

                // Low-RAM devices draw into RGB_565 at 2 bytes per pixel instead of 4, so a 1000
                // by 600 editor takes 1.2 MB rather than 2.4 MB.
                Bitmap.Config conf;
                ActivityManager actMgr = (ActivityManager) parentActivity.getSystemService(
                        Context.ACTIVITY_SERVICE);
                if (actMgr.isLowRamDevice()) {
                    conf = Bitmap.Config.RGB_565; // see other conf types
                } else {
                    conf = Bitmap.Config.ARGB_8888; // see other conf types
                }
                // Snapshot of the editor as currently drawn, pan and zoom included, at the view's
                // size. The editor must already be laid out, since a zero width or height makes
                // createBitmap throw.
                Bitmap zImage = Bitmap.createBitmap(imageEditor.getWidth(),
                        imageEditor.getHeight(), conf);
                Canvas canvas = new Canvas(zImage);
                imageEditor.draw(canvas);                final ViewTreeObserver vto = imageEditor.getViewTreeObserver();

                // Compression waits for the next pre-draw. The listener removes itself first so it
                // runs only once, and returning true lets that frame draw.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        vto.removeOnPreDrawListener(this);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        zImage.compress(Bitmap.CompressFormat.JPEG, 100 /*ignored for PNG*/, baos);
                        Image image = new Image();
                        image.setFace(false);
                        image.setImageId("");
                        // The Image has an empty id and is not a face photo; only its JPEG bytes,
                        // at quality 100, describe it.
                        image.setImageBytes(baos.toByteArray());
                        Log.w(TAG, "Image size: " + baos.size());
                        request.setImage(image);
                        model.select(request);
                        AddCheckAccountActivity.cardModel.select(request);
                        return true;
                    }
                });
            }
            return true;
        });

        imgButton = (ImageButton) imageAttach.findViewById(R.id.imgButton);
        // Attach and camera set requestCode before calling askPermissions, which reads it to
        // choose both the permission set and the intent.
        imgButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                requestCode = ATTACH_PHOTO;
                askPermissions(permissionsLauncher);
            }
            return true;
        });

        imgButton = (ImageButton) imageCamera.findViewById(R.id.imgButton);
        imgButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                requestCode = TAKE_PHOTO;
                askPermissions(permissionsLauncher);
            }
            return true;
        });

        int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
        Log.w(TAG, "Density dpi: " + densityDpi);
        // Below 300 dpi the pinch-and-move hint image is drawn 1.2 times larger.
        if (densityDpi < 300){
            ImageView imageView = (ImageView) view.findViewById(R.id.pinch_move_helper);
            imageView.setScaleX(1.2f);
            imageView.setScaleY(1.2f);
        }

        // Build delivery options with their fees
        BigDecimal pickup = BigDecimal.ZERO;
        // Fee amounts start at zero, so an option with no matching fee shows a zero price.
        BigDecimal metro = BigDecimal.ZERO;
        BigDecimal rural = BigDecimal.ZERO;
        cardDelOptions = new ArrayList<>();

        // Currency format for the ZA country with no decimals. 35.60 prints as 36 under half-even
        // rounding, and zero still shows one digit.
        NumberFormat num = NumberFormat.getCurrencyInstance(new Locale("ENG", "ZA")); num.setMaximumFractionDigits(0);
        num.setMinimumFractionDigits(0);
        num.setMinimumIntegerDigits(1);

        // Each fee is matched by a lowercase substring of its name. A null value is skipped, the
        // continue keeps one fee from filling two amounts, and a later match overwrites an earlier
        // one.
        for (FeeInformation fee : AddCheckAccountActivity.feeInformations){
            Log.e(TAG, String.format("%s, %s", fee.getFeeName(), fee.getValue()));
            if (fee.getFeeName().toLowerCase(Locale.ROOT).contains("retailer pickup") && fee.getValue()!=null) {
                pickup = fee.getValue();
                continue;
            }
            if (fee.getFeeName().toLowerCase().contains("card metro") && fee.getValue()!=null) {
                metro = fee.getValue();
                continue;
            }
            if (fee.getFeeName().toLowerCase().contains("card rural") && fee.getValue()!=null)
                rural = fee.getValue();
        }
        // Positions 0 and 1 mean no card. For business customers the business courier entry shifts
        // the later positions, which is why the spinner listener matches the courier labels by
        // text rather than by index.
        cardDelOptions.add("Please select");
        cardDelOptions.add("Don't want card");
        cardDelOptions.add(String.format("%s (%s)", CardDeliveryMethod.PICKUP.getText(), num.format(pickup)));
        if (profileAccount.getCustomerTypeType().equals(CustomerType.BUSINESS)) {
            cardDelOptions.add(String.format("%s (%s - %s)", "Courier to business address", num.format(metro), num.format(rural)));
        }
        cardDelOptions.add(String.format("%s (%s - %s)", "Courier to residential address", num.format(metro), num.format(rural)));
        cardDelOptions.add(String.format("%s (%s - %s)", "Courier to a different address", num.format(metro), num.format(rural)));
        deliveryTypeAdapter = new CardCollectionRegisterAdapter(requireContext(), R.layout.layout_custom_spinner, cardDelOptions);
        deliveryTypeAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
        cardDeliveryOption.setAdapter(deliveryTypeAdapter);
        cardDeliveryOption.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        // Sets the starting visibility of the card options. They are hidden when there is no
        // delivery method or it is NONE. Otherwise they are hidden when the first line is empty,
        // or when there is no point code and the method is not METRO (&& binds before ||), and
        // shown with submit enabled in all other cases. PICKUP with a line but no point code stays
        // hidden; METRO with a line is shown.
        if (request.getCardDeliveryMethod()==null || request.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)) {
            deliveryOptionsView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(request.getCardLine1()) || TextUtils.isEmpty(request.getDeliveryAddress().getPargoPointCode()) &&
                    !request.getCardDeliveryMethod().equals(CardDeliveryMethod.METRO)) {
                deliveryOptionsView.setVisibility(View.GONE);
            } else {
                AddCheckAccountActivity.submitButton.setEnabled(true);
                deliveryOptionsView.setVisibility(View.VISIBLE);
            }
        }

        // The listener is attached before setSelection, so the remembered card_option position
        // runs onItemSelected as if chosen by hand; for pickup this may start a server lookup.
        cardDeliveryOption.setOnItemSelectedListener(cardDeliveryOptionItemSelected);
        cardDeliveryOption.setSelection(sharedPreferences.getInt("card_option", 0));
        // The watchers are added before the stored lines are put back below, so restoring the text
        // also re-validates it and writes it into request.
        line1Field.addTextChangedListener(cardCustomLine1Changed);
        line2Field.addTextChangedListener(cardCustomLine2Changed);

        line1Field.setOnItemClickListener((parent, view1, position, id) -> {
            line1Field.setText(parent.getItemAtPosition(position).toString());
            line2Field.requestFocus();
        });

        line2Field.setOnItemClickListener((parent, view2, position, id) -> {
            line2Field.setText(parent.getItemAtPosition(position).toString());
            imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(line2Field.getWindowToken(), 0);
        });



        // The preview shows createCardText's letter form of the stored line.
        if (!TextUtils.isEmpty(request.getCardLine1())) {
            cardLine1.setText(createCardText(request.getCardLine1()));
            line1Field.setText(request.getCardLine1());
        }
        if (!TextUtils.isEmpty(request.getCardLine2())) {
            cardLine2.setText(createCardText(request.getCardLine2()));
            line2Field.setText(request.getCardLine2());
        }

        ImageButton relaunchPargo = view.findViewById(R.id.relaunch_pargo);
        // The relaunch button shows only while the selected label contains the pickup method's
        // text.
        if (cardDeliveryOption.getSelectedItem().toString().contains(CardDeliveryMethod.PICKUP.getText())){
            relaunchPargo.setVisibility(View.VISIBLE);
        } else {
            relaunchPargo.setVisibility(View.GONE);
        }
        // Relaunch builds the same inputs as the spinner's pickup branch: the service URL, a
        // search location and an address for CourierPickupActivity. It then calls getPickupPoints
        // with PICK_CARD_DELIVERY pending.
        relaunchPargo.setOnClickListener(view12 -> {
            String URL;
            // A non-empty MAIN_URL preference overrides the built-in base URL.
            if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                URL = sharedPreferences.getString("MAIN_URL", "");
            } else {
                URL = getResources().getString(R.string.service_baseURL);
            }

            // The base URL's host marker selects the matching service base, and the first match
            // wins. A URL with none of the markers is kept as it is before the pickup-points path
            // is appended.
            if (URL.toLowerCase().contains("dev02.")) {
                URL = getResources().getString(R.string.service_phoenix_baseURL);
            } else if (URL.toLowerCase().contains("api-qa.")) {
                URL = getResources().getString(R.string.service_phoenix_qaURL);
            } else if (URL.toLowerCase().contains("api.")) {
                URL = getResources().getString(R.string.service_phoenix_prodURL);
            } else if (URL.toLowerCase().contains("int01.")) {
                URL = getResources().getString(R.string.service_phoenix_intURL);
            }
            URL += getResources().getString(R.string.url_register_getpargopoints);

            DecimalFormat stdFormatter = new DecimalFormat("#.######");
            stdFormatter.setRoundingMode(RoundingMode.CEILING);
            // The search location starts from the card's delivery address, which has zero
            // coordinates until a delivery address with a position is known.
            LatLng location = new LatLng(request.getDeliveryAddress().getLatitude(),
                    request.getDeliveryAddress().getLongitude());

            Address pickupLocation = new Address();
            pickupLocation.setAddressType(AddressType.DELIVERY);
            pickupLocation.setTypeOf(AddressCategory.COMPOUND);

            // The address comes from the delivery address when both its coordinates are non-zero,
            // else from the business physical address for business customers, else from the
            // residential address. In the business case location keeps the delivery coordinates,
            // at least one of which is zero, so getPickupPoints falls back to the device position.
            if (request.getDeliveryAddress().getLatitude()!=0 && request.getDeliveryAddress().getLongitude()!=0){
                pickupLocation.setComplex(request.getDeliveryAddress().getComplex());
                pickupLocation.setStreet(request.getDeliveryAddress().getStreet());
                pickupLocation.setProvince(request.getDeliveryAddress().getProvince());
                pickupLocation.setSuburb(request.getDeliveryAddress().getSuburb());
                pickupLocation.setCode(request.getDeliveryAddress().getCode());
                pickupLocation.setLatitude(request.getDeliveryAddress().getLatitude());
                pickupLocation.setLongitude(request.getDeliveryAddress().getLongitude());
                pickupLocation.setTypeOf(request.getDeliveryAddress().getTypeOf());
            } else if (profileAccount.getCustomerTypeType().equals(CustomerType.BUSINESS)){
                WhoIsThis customer = AddCheckAccountActivity.request.getWhoIsThisResponse().
                        getWhoIsThis();
                pickupLocation.setComplex(customer.getPhysicalComplex());
                pickupLocation.setStreet(customer.getPhysicalStreet());
                pickupLocation.setProvince(customer.getPhysicalProvince());
                pickupLocation.setSuburb(customer.getPhysicalSuburb());
                pickupLocation.setCode(customer.getPhysicalAreaCode());
                pickupLocation.setLatitude(customer.getPhysicalLatitude());
                pickupLocation.setLongitude(customer.getPhysicalLongitude());
                if (customer.getPhysicalAddressTypeOf()!=null)
                    pickupLocation.setTypeOf(AddressCategory.fromString(customer.getPhysicalAddressTypeOf().getText()));
                else
                    pickupLocation.setTypeOf(AddressCategory.NONE);
            } else if (profileAccount.getCustomerTypeType().equals(CustomerType.BUSINESS)){
                WhoIsThis customer = AddCheckAccountActivity.request.getWhoIsThisResponse().
                        getWhoIsThis();
                location = new LatLng(customer.getPhysicalLatitude(),
                        customer.getPhysicalLongitude());
                pickupLocation.setStreet(customer.getPhysicalStreet());
                pickupLocation.setProvince(customer.getPhysicalProvince());
                pickupLocation.setSuburb(customer.getPhysicalSuburb());
                pickupLocation.setCode(customer.getPhysicalAreaCode());
                pickupLocation.setLatitude(customer.getPhysicalLatitude());
                pickupLocation.setLongitude(customer.getPhysicalLongitude());
                pickupLocation.setTypeOf(AddressCategory.fromString(customer.getPhysicalAddressTypeOf().getText()));
            } else {

                // Residential case: the search centres on the residential coordinates, and
                // getResidentialTypeOf must be non-null for the category lookup.
                WhoAmI customer = AddCheckAccountActivity.request.getWhoAmIResponse().
                        getWhoAmI();
                location = new LatLng(customer.getResLatitude(), customer.getResLongitude());
                pickupLocation.setStreet(customer.getResStreet());
                pickupLocation.setProvince(customer.getResProvince());
                pickupLocation.setSuburb(customer.getResSuburb());
                pickupLocation.setCode(customer.getResAreaCode());
                pickupLocation.setLatitude(customer.getResLatitude());
                pickupLocation.setLongitude(customer.getResLongitude());
                pickupLocation.setTypeOf(AddressCategory.fromString(customer.getResidentialTypeOf().getText()));
            }
            // getPickupPoints expects exactly this order: URL string, LatLng, Address.
            Object[] pickupParams = new Object[3];
            pickupParams[0] = URL;
            pickupParams[1] = location;
            pickupParams[2] = pickupLocation;
            requestCode = PICK_CARD_DELIVERY;
            getPickupPoints(pickupParams);
        });
    }

    /**
     * Posts the search location to the pickup-points service and, on a successful reply, opens
     * CourierPickupActivity so the user can choose a point; the choice returns through
     * activityResult. The loading mask is shown before the call and hidden on failure, on a body
     * read error and when the reply is handled.
     */
    private void getPickupPoints(Object[] pickupParams){
        String URL = pickupParams[0].toString();
        LatLng location = (LatLng) pickupParams[1];
        Address pickupLocation = (Address) pickupParams[2];

        final PargoGetPickupPointLatLngRequest pargoRequest = new PargoGetPickupPointLatLngRequest();
        // Device info is built from the logged-in user's telephone number and Idd value; its
        // latitude and longitude serve as the fallback below.
        pargoRequest.setDeviceInfo(
                ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                        String.valueOf(AccountsActivity.loggedInUser.getIdd()), parentActivity));
        DecimalFormat stdFormatter = new DecimalFormat("#.######");
        stdFormatter.setRoundingMode(RoundingMode.CEILING);
        // Fall back to the device location when no address location is known
        if (location.latitude == 0 || location.longitude == 0) {
            // When either coordinate is zero, the device position is used, formatted to six
            // decimals rounding toward positive infinity: -26.1234567 becomes -26.123456 and
            // 28.0000001 becomes 28.000001. A comma decimal separator from the default locale is
            // replaced with a point before parsing.
            double lat = Double.parseDouble(stdFormatter.format(
                    pargoRequest.getDeviceInfo().getLatitude()).replace(",", "."));
            double lng = Double.parseDouble(stdFormatter.format(
                    pargoRequest.getDeviceInfo().getLongitude()).replace(",", "."));
            location = new LatLng(lat, lng);
        }
        // BigDecimal.valueOf goes through the double's shortest decimal string, so 28.000001 is
        // sent as 28.000001 rather than as a long binary expansion.
        pargoRequest.setLatitude(BigDecimal.valueOf(location.latitude));
        pargoRequest.setLongitude(BigDecimal.valueOf(location.longitude));

        // Show loading
        AddCheckAccountActivity.loading_Mask.setVisibility(View.VISIBLE);
        // The mask and its text are static views of AddCheckAccountActivity.
        AddCheckAccountActivity.mask_text.setText("Fetching data...");

        // Call server asynchronously
        String input = GsonHelper.customGson.toJson(pargoRequest);
        // The body is the request serialised with GsonHelper's custom Gson, and it is logged
        // before sending.
        Log.e(TAG, input);
        Log.v(TAG, "Calling " + URL);
        Log.w(TAG, input);
        // A POST carrying a bearer token from AccountsActivity.accessToken and headers that
        // declare gzip. The body is built from the JSON bytes with no media type of its own, so
        // Content-Type comes from the header.
        final Request request = new Request.Builder().url(URL)
                .addHeader("Accept-Encoding", "gzip,deflate")
                .header("Content-Type", "application/json; charset=UTF-8")
                .header("Content-Encoding", "gzip")
                .header("Content-Language", "en-US")
                .header("Authorization", "Bearer " + AccountsActivity.accessToken)
                .post(RequestBody.create(input.getBytes()))
                .build();
        // An effectively final copy of location, needed for use inside the callback.
        final LatLng finalLocation = location;
        // A new client is built for each call: 10 s to connect, 10 s to write and 30 s to read,
        // with the two gzip interceptors added. enqueue runs the call off the main thread and
        // invokes the callback on an OkHttp worker thread.
        new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new GZipResponseInterceptor())
                .addInterceptor(new GZipRequestInterceptor())
                .build().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network failure hides the mask and shows the exception message in a toast,
                // both on the UI thread.
                parentActivity.runOnUiThread(() -> {
                    Log.e("getWeb", "Failure!!");
                    AddCheckAccountActivity.loading_Mask.setVisibility(View.GONE);
                    Toast.makeText(parentActivity, e.getLocalizedMessage(), Toast.LENGTH_LONG).
                            show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) {
                final String inputString;
                try {
                    // The body is read here on the callback thread because reading it can block on
                    // the network, and only the resulting string moves to the UI thread. The bytes
                    // are decoded with the platform default charset.
                    inputString = new String(response.body().bytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    parentActivity.runOnUiThread(() -> AddCheckAccountActivity.loading_Mask.setVisibility(View.GONE));
                    return;
                }
                // Parsing and all the UI work for the reply run on the UI thread.
                parentActivity.runOnUiThread(() -> {
                    try {
                        AddCheckAccountActivity.loading_Mask.setVisibility(View.GONE);
                        PargoGetPickupPointResponse pargoResp;
                        Log.w(TAG, inputString);
                        pargoResp = GsonHelper.customGson
                                .fromJson(inputString, PargoGetPickupPointResponse.class);
                        // Success means the numeric error code equals the ordinal of
                        // ErrorCode.SUCCESS, so the server's codes are tied to the enum's
                        // declaration order. Any other code shows Error, the code and its message
                        // in a toast.
                        if (pargoResp.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                            // The raw JSON reply, the coordinates actually searched and the
                            // address are passed on, so the next screen needs no second request.
                            Intent intent = new Intent(parentActivity,
                                    CourierPickupActivity.class);
                            intent.putExtra("response", inputString);
                            intent.putExtra("latitude", finalLocation.latitude);
                            intent.putExtra("longitude", finalLocation.longitude);
                            intent.setAction("za.co.torbeto.fromaddaccount");
                            intent.putExtra("address", pickupLocation);
                            // requestCode is set again just before launching, so the result
                            // callback treats the reply as a pickup choice.
                            requestCode = PICK_CARD_DELIVERY;
                            activityResult.launch(intent);
                        } else {
                            Toast.makeText(parentActivity, String.format("Error %s %s",
                                    pargoResp.getErrorCode(), pargoResp.getErrorCodeMessage()), Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (IllegalStateException e) {
                        // An IllegalStateException while handling the reply shows an orange
                        // snackbar at the top saying pickup is unavailable. The spinner is then
                        // moved to the first entry whose label contains the METRO method's text,
                        // ignoring case.
                        e.printStackTrace();
                        AddCheckAccountActivity.loading_Mask.setVisibility(View.GONE);
                        InputMethodManager inputManager = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(AddCheckAccountActivity.submitButton.getWindowToken(), 0);
                        Snackbar snackbar = Snackbar.make(AddCheckAccountActivity.submitButton, parentActivity.getResources().getString(R.string.pargo_not_available), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor((ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange)));
                        snackbar.setTextColor(
                                ContextCompat.getColor(
                                        parentActivity, R.color.colorWhite));
                        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        Typeface plain = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Bold.ttf");
                        textView.setTypeface(plain);

                        // The snackbar is moved to the top by changing its layout gravity, with
                        // 10-pixel margins on the sides and top.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        params.setMargins(10, 10, 10, 0);

                        snackbar.getView().setLayoutParams(params);
                        snackbar.show();
                        CardCollectionRegisterAdapter adapter = (CardCollectionRegisterAdapter) cardDeliveryOption.getAdapter();
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (adapter.getItem(i).toLowerCase(Locale.ROOT).contains(CardDeliveryMethod.METRO.getText().toLowerCase(Locale.ROOT))) {
                                cardDeliveryOption.setSelection(i);
                                cardDeliveryOption.invalidate();
                                break;
                            }
                        }
                    }
                });
            }
        });
    }

    // Applies the selected card delivery option to the card request
    private final AdapterView.OnItemSelectedListener cardDeliveryOptionItemSelected = new AdapterView.OnItemSelectedListener() {
        // Steps run in order: the new position is saved, the card is reset or filled in for that
        // choice, the indicators are updated, and every path ends by republishing the card through
        // model and cardModel.
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Log.d(TAG, "Item selected " +i);
            Log.i(TAG, "Item: " + cardDelOptions.get(i));
            // The position is stored in card_option so onViewCreated and onResume can restore it;
            // it is written only when it changes.
            if (sharedPreferences.getInt("card_option", 0)!=i) {
                Log.d(TAG+"-819", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + i + "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                sharedPreferences.edit().putInt("card_option", i).apply();
            }
            // Positions 0 (Please select) and 1 (Don't want card) both mean no card. The options
            // panel and relaunch button are hidden, and request becomes a fresh ZCard with a blank
            // delivery address and method NONE, so the previous lines, image and address are no
            // longer reachable through request. Submit is enabled in both cases.
            if (i<2) {
                thisFragment.getView().findViewById(R.id.card_options).setVisibility(View.GONE);
                getView().findViewById(R.id.relaunch_pargo).setVisibility(View.GONE);
                request = new ZCard();
                request.setDeliveryAddress(new Address());
                request.getDeliveryAddress().setAddressType(AddressType.DELIVERY);
                request.setCardDeliveryMethod(CardDeliveryMethod.NONE);
                request.getDeliveryAddress().setTypeOf(AddressCategory.NONE);

                AddCheckAccountActivity.updateIndicators(2);
                AddCheckAccountActivity.submitButton.setEnabled(true);
                AddCheckAccountActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
            } else {
                // For any card option the panel is shown, and submit is enabled only when a first
                // card line already exists.
                request.getDeliveryAddress().setAddressType(AddressType.DELIVERY);
                AddCheckAccountActivity.updateIndicators(2);
                thisFragment.getView().findViewById(R.id.card_options).setVisibility(View.VISIBLE);
                if (request.getCardLine1() != null && !request.getCardLine1().isEmpty()) {
                    AddCheckAccountActivity.submitButton.setEnabled(true);
                    AddCheckAccountActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                }

                // addrTest is a normalised copy of the current delivery address. Missing text
                // becomes blank, and a coordinate that is neither above nor below zero becomes 0,
                // so NaN turns into 0 while -26.1 stays. The courier branches compare it with the
                // profile addresses.
                Address addrTest = new Address();
                addrTest.setAddressType(AddressType.DELIVERY);
                addrTest.setComplex(!TextUtils.isEmpty(request.getDeliveryAddress().getComplex())?request.getDeliveryAddress().getComplex():"");
                addrTest.setStreet(!TextUtils.isEmpty(request.getDeliveryAddress().getStreet())?request.getDeliveryAddress().getStreet():"");
                addrTest.setProvince(!TextUtils.isEmpty(request.getDeliveryAddress().getProvince())?request.getDeliveryAddress().getProvince():"");
                addrTest.setSuburb(!TextUtils.isEmpty(request.getDeliveryAddress().getSuburb())?request.getDeliveryAddress().getSuburb():"");
                addrTest.setCode(!TextUtils.isEmpty(request.getDeliveryAddress().getCode())?request.getDeliveryAddress().getCode():"");
                addrTest.setLatitude(((request.getDeliveryAddress().getLatitude()<0) || (request.getDeliveryAddress().getLatitude()>0))?request.getDeliveryAddress().getLatitude():0d);
                addrTest.setLongitude(((request.getDeliveryAddress().getLongitude()<0) || (request.getDeliveryAddress().getLongitude()>0))?request.getDeliveryAddress().getLongitude():0d);
                // Set delivery method and address
                if (adapterView.getSelectedItem().toString().contains(CardDeliveryMethod.PICKUP.getText()) && !request.getCardDeliveryMethod().equals(CardDeliveryMethod.PICKUP)) {
                    // Pickup is handled here only when the card is not already PICKUP. It then
                    // runs the same lookup as the relaunch button, so re-selecting pickup on
                    // resume does not query the server again.
                    request.setCardDeliveryMethod(CardDeliveryMethod.PICKUP);

                    request.getDeliveryAddress().setAddressType(AddressType.DELIVERY);
                    request.getDeliveryAddress().setTypeOf(AddressCategory.COMPOUND);
                    getView().findViewById(R.id.relaunch_pargo).setVisibility(View.VISIBLE);
                    // URL and address selection repeat the relaunch button's rules from
                    // onViewCreated.
                    String URL;
                    if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                        URL = sharedPreferences.getString("MAIN_URL", "");
                    } else {
                        URL = getResources().getString(R.string.service_baseURL);
                    }

                    if (URL.toLowerCase().contains("dev02.")) {
                        URL = getResources().getString(R.string.service_phoenix_baseURL);
                    } else if (URL.toLowerCase().contains("api-qa.")) {
                        URL = getResources().getString(R.string.service_phoenix_qaURL);
                    } else if (URL.toLowerCase().contains("api.")) {
                        URL = getResources().getString(R.string.service_phoenix_prodURL);
                    } else if (URL.toLowerCase().contains("int01.")) {
                        URL = getResources().getString(R.string.service_phoenix_intURL);
                    }
                    URL += getResources().getString(R.string.url_register_getpargopoints);
                    DecimalFormat stdFormatter = new DecimalFormat("#.######");
                    stdFormatter.setRoundingMode(RoundingMode.CEILING);
                    LatLng location = new LatLng(request.getDeliveryAddress().getLatitude(),
                            request.getDeliveryAddress().getLongitude());

                    Address pickupLocation = new Address();
                    pickupLocation.setAddressType(AddressType.DELIVERY);
                    pickupLocation.setTypeOf(AddressCategory.COMPOUND);

                    if (request.getDeliveryAddress().getLatitude()!=0 && request.getDeliveryAddress().getLongitude()!=0){
                        pickupLocation.setComplex(request.getDeliveryAddress().getComplex());
                        pickupLocation.setStreet(request.getDeliveryAddress().getStreet());
                        pickupLocation.setProvince(request.getDeliveryAddress().getProvince());
                        pickupLocation.setSuburb(request.getDeliveryAddress().getSuburb());
                        pickupLocation.setCode(request.getDeliveryAddress().getCode());
                        pickupLocation.setLatitude(request.getDeliveryAddress().getLatitude());
                        pickupLocation.setLongitude(request.getDeliveryAddress().getLongitude());
                        pickupLocation.setTypeOf(request.getDeliveryAddress().getTypeOf());
                    } else if (profileAccount.getCustomerTypeType().equals(CustomerType.BUSINESS)){
                        WhoIsThis customer = AddCheckAccountActivity.request.getWhoIsThisResponse().
                                getWhoIsThis();
                        pickupLocation.setComplex(customer.getPhysicalComplex());
                        pickupLocation.setStreet(customer.getPhysicalStreet());
                        pickupLocation.setProvince(customer.getPhysicalProvince());
                        pickupLocation.setSuburb(customer.getPhysicalSuburb());
                        pickupLocation.setCode(customer.getPhysicalAreaCode());
                        pickupLocation.setLatitude(customer.getPhysicalLatitude());
                        pickupLocation.setLongitude(customer.getPhysicalLongitude());
                        if (customer.getPhysicalAddressTypeOf()!=null)
                            pickupLocation.setTypeOf(AddressCategory.fromString(customer.getPhysicalAddressTypeOf().getText()));
                        else
                            pickupLocation.setTypeOf(AddressCategory.NONE);
                    } else if (profileAccount.getCustomerTypeType().equals(CustomerType.BUSINESS)){
                        WhoIsThis customer = AddCheckAccountActivity.request.getWhoIsThisResponse().
                                getWhoIsThis();
                        location = new LatLng(customer.getPhysicalLatitude(),
                                customer.getPhysicalLongitude());
                        pickupLocation.setStreet(customer.getPhysicalStreet());
                        pickupLocation.setProvince(customer.getPhysicalProvince());
                        pickupLocation.setSuburb(customer.getPhysicalSuburb());
                        pickupLocation.setCode(customer.getPhysicalAreaCode());
                        pickupLocation.setLatitude(customer.getPhysicalLatitude());
                        pickupLocation.setLongitude(customer.getPhysicalLongitude());
                        if (customer.getPhysicalAddressTypeOf()!=null)
                            pickupLocation.setTypeOf(AddressCategory.fromString(customer.getPhysicalAddressTypeOf().getText()));
                        else
                            pickupLocation.setTypeOf(AddressCategory.NONE);
                    } else {
                        WhoAmI customer = AddCheckAccountActivity.request.getWhoAmIResponse().
                                getWhoAmI();
                        location = new LatLng(customer.getResLatitude(), customer.getResLongitude());
                        pickupLocation.setStreet(customer.getResStreet());
                        pickupLocation.setProvince(customer.getResProvince());
                        pickupLocation.setSuburb(customer.getResSuburb());
                        pickupLocation.setCode(customer.getResAreaCode());
                        pickupLocation.setLatitude(customer.getResLatitude());
                        pickupLocation.setLongitude(customer.getResLongitude());
                        // Here a missing residential type becomes AddressCategory.NONE instead of
                        // being looked up.
                        if (customer.getResidentialTypeOf()!=null)
                            pickupLocation.setTypeOf(AddressCategory.fromString(customer.getResidentialTypeOf().getText()));
                        else
                            pickupLocation.setTypeOf(AddressCategory.NONE);
                    }
                    Object[] pickupParams = new Object[3];
                    pickupParams[0] = URL;
                    pickupParams[1] = location;
                    pickupParams[2] = pickupLocation;
                    requestCode = PICK_CARD_DELIVERY;
                    getPickupPoints(pickupParams);
                    getView().findViewById(R.id.relaunch_pargo).setVisibility(View.VISIBLE);
                } else if (adapterView.getItemAtPosition(i).toString().startsWith("Courier to business address")) {
                    // Business courier: the method becomes METRO, and the business physical
                    // address is built for comparison only. If Utils.isSameAddress finds it
                    // differs from the current address, request gets addrTest, the normalised
                    // current address, with its category reset to NONE. If they match, the current
                    // address is left untouched.
                    request.setCardDeliveryMethod(CardDeliveryMethod.METRO);

                    Address addressDetails = new Address();
                    addressDetails.setAddressType(AddressType.DELIVERY);

                    getView().findViewById(R.id.relaunch_pargo).setVisibility(View.GONE);
                    WhoIsThis customer = AddCheckAccountActivity.request.getWhoIsThisResponse().
                            getWhoIsThis();
                    addressDetails.setComplex(customer.getPhysicalComplex());
                    addressDetails.setStreet(customer.getPhysicalStreet());
                    addressDetails.setProvince(customer.getPhysicalProvince());
                    addressDetails.setSuburb(customer.getPhysicalSuburb());
                    addressDetails.setCode(customer.getPhysicalAreaCode());
                    addressDetails.setLatitude(customer.getPhysicalLatitude());
                    addressDetails.setLongitude(customer.getPhysicalLongitude());
                    if (!Utils.isSameAddress(addrTest, addressDetails)) {
                        Log.w(TAG, "New address compareTo is not the same");
                        addrTest.setTypeOf(AddressCategory.NONE);
                        request.setDeliveryAddress(addrTest);
                    } else {
                        Log.w(TAG, "New address compareTo is the same");
                    }
                } else if(adapterView.getItemAtPosition(i).toString().startsWith( "Courier to residential address")) {
                    // Residential courier applies the same rule against the residential address
                    // from WhoAmI.
                    request.setCardDeliveryMethod(CardDeliveryMethod.METRO);
                    WhoAmI customer = AddCheckAccountActivity.request.getWhoAmIResponse().
                            getWhoAmI();
                    getView().findViewById(R.id.relaunch_pargo).setVisibility(View.GONE);
                    Address addressDetails = new Address();
                    addressDetails.setAddressType(AddressType.DELIVERY);
                    addressDetails.setComplex(customer.getResComplex());
                    addressDetails.setStreet(customer.getResStreet());
                    addressDetails.setProvince(customer.getResProvince());
                    addressDetails.setSuburb(customer.getResSuburb());
                    addressDetails.setCode(customer.getResAreaCode());
                    addressDetails.setLatitude(customer.getResLatitude());
                    addressDetails.setLongitude(customer.getResLongitude());
                    if (!Utils.isSameAddress(addrTest, addressDetails)) {
                        addrTest.setTypeOf(AddressCategory.NONE);
                        request.setDeliveryAddress(addrTest);
                    }
                } else if (adapterView.getItemAtPosition(i).toString().startsWith( "Courier to a different address")) {
                    // Other-address courier. When the address has no category, or NONE, and its
                    // street, suburb, province and code are all blank, it is replaced by an empty
                    // delivery address of category NONE. A partly filled address is kept and
                    // logged.
                    request.setCardDeliveryMethod(CardDeliveryMethod.METRO);
                    getView().findViewById(R.id.relaunch_pargo).setVisibility(View.GONE);
                    if (request.getDeliveryAddress()==null || request.getDeliveryAddress().getTypeOf()==null||request.getDeliveryAddress().getTypeOf().equals(AddressCategory.NONE)) {
                        if (TextUtils.isEmpty(request.getDeliveryAddress().getStreet()) &&
                                TextUtils.isEmpty(request.getDeliveryAddress().getSuburb()) &&
                                TextUtils.isEmpty(request.getDeliveryAddress().getProvince()) &&
                                TextUtils.isEmpty(request.getDeliveryAddress().getCode())) {
                            Address nAdd = new Address();
                            nAdd.setAddressType(AddressType.DELIVERY);
                            nAdd.setTypeOf(AddressCategory.NONE);
                            request.setDeliveryAddress(nAdd);
                        } else {
                            Log.w("FROM_3", "Street  : " + request.getDeliveryAddress().getStreet());
                            Log.w("FROM_3", "Suburb  : " + request.getDeliveryAddress().getSuburb());
                            Log.w("FROM_3", "Province: " + request.getDeliveryAddress().getProvince());
                            Log.w("FROM_3", "Code    : " + request.getDeliveryAddress().getCode());
                        }
                    }
                } else if (adapterView.getSelectedItem().toString().contains(CardDeliveryMethod.PICKUP.getText()) && request.getCardDeliveryMethod().equals(CardDeliveryMethod.PICKUP)){
                    // Pickup re-selected while the card is already PICKUP: only the relaunch
                    // button is shown, without a new lookup.
                    getView().findViewById(R.id.relaunch_pargo).setVisibility(View.VISIBLE);
                }
            }
            AddCheckAccountActivity.updateIndicators(2);

            model.select(request);
            AddCheckAccountActivity.cardModel.select(request);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            Log.v(TAG, "Nothing selected...");
        }
    };

    /**
     * Starts the flow that requestCode names. When that flow's permissions are missing, it only
     * launches the permission request, and the granted branch of that callback launches the
     * intent. Otherwise the camera or gallery intent starts now. Any other requestCode does
     * nothing.
     */
    private void askPermissions(ActivityResultLauncher<String[]> permissionsLauncher) {
        if (this.requestCode == TAKE_PHOTO && !hasPermissions(CAMERA_PERMISSION)) {
            permissionsLauncher.launch(CAMERA_PERMISSION);
        }
        else if(this.requestCode == ATTACH_PHOTO && !hasPermissions(FILE_PERMISSION)){
            permissionsLauncher.launch(FILE_PERMISSION);
        }
        else if (requestCode == TAKE_PHOTO) {
            // The camera and gallery launches below match the ones in the permission callback; a
            // change to one must be made to both.
            Log.w(TAG, "LAUNCH CAMERA INTENT");
            photoFile = null;
            Bundle fileData = new Bundle();
            try {
                photoFile = createImageFile();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                fileData.putString("imagePath", photoFile.getAbsolutePath());
                String fileExt = photoFile.getName().substring(photoFile.getName().lastIndexOf(".") + 1);
                String mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(parentActivity, "za.co.talderex.priviro.fileprovider", photoFile));
                    if (intent.resolveActivity(parentActivity.getPackageManager()) != null) {
                        requestCode = TAKE_PHOTO;
                        activityResult.launch(intent);
                    } else{
                        requestCode = TAKE_PHOTO;
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

                        activityResult.launch(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(parentActivity, "No activity found to open this attachment", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == ATTACH_PHOTO) {
            Log.w(TAG, "LAUNCH FILE INTENT");
            Intent openFile = new Intent(Intent.ACTION_GET_CONTENT);
            openFile.setFlags(openFile.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            openFile.addCategory(Intent.CATEGORY_OPENABLE);
            openFile.setType("*/*");
            openFile.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*"});
            openFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            requestCode = ATTACH_PHOTO;
            activityResult.launch(openFile);
        }
    }

    /**
     * True only when every permission in the array is granted. Null gives false and an empty array
     * gives true. The check stops at the first missing permission.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(parentActivity, perm) !=
                        PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is not granted: " + perm);
                    return false;
                }
                Log.d("PERMISSIONS","Permission already granted: " + perm);
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the bytes to the file, replacing any existing one. An empty array leaves the file as
     * it was, and IO errors are only printed.
     */
    private void saveFile(File savedFile, byte[] imageData){
        if (imageData.length>0) {
            try {
                if (savedFile.exists()) {
                    savedFile.delete();
                }

                // createNewFile returns false when a file of that name still exists after the
                // delete, and then nothing is written.
                if (savedFile.createNewFile()) {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(savedFile));
                    Log.w("IMAGE", "Saving image bytes..." + imageData.length + " : " + savedFile.getName());
                    bos.write(imageData);
                    bos.close();
                } else
                    Log.e(TAG, "UNABLE TO CREATE NEW FILE!!");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longLength = f.length();
            int length = (int) longLength;
            if (length != longLength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } catch(Exception e) {
            throw new IOException(e);
        }finally {
            f.close();
        }
    }

    // Digits are shown as the letters a-j for the card font
    private String createCardText(String inputText) {
        // Traced: 1230 becomes abcj, because 1 to 9 map to a to i and 0 maps to j. Other
        // characters are uppercased, so Ab 12 becomes AB ab, and the output is always as long as
        // the input.
        String[] num = {"a", "b","c","d","e","f","g","h","i","j"};
        StringBuilder sb = new StringBuilder();
        // Null or empty text gives an empty preview.
        if (inputText == null || inputText.isEmpty()) return "";

        for (int i = 0; i < inputText.length(); i++) {
            if (TextUtils.isDigitsOnly(inputText.subSequence(i, i+1))) {
                if (Integer.parseInt(inputText.subSequence(i, i+1).toString())==0)
                    sb.append(num[9]);
                else
                    sb.append(num[ Integer.parseInt(inputText.subSequence(i, i+1).toString())-1]);
            } else {
                sb.append(inputText.subSequence(i, i+1).toString().toUpperCase());
            }
        }
        Log.w("POST", sb.toString());
        return sb.toString();
    }

    /**
     * First-line watcher. The text must consist only of A to Z, 0 to 9 and spaces, so lowercase
     * letters are rejected. Valid text updates the preview, stores at most 18 characters in
     * request and enables submit. Invalid text shows a toast, blanks the preview and the stored
     * line and disables submit, but leaves the typed text in the field. Every change is published
     * through model.
     */
    protected TextWatcher cardCustomLine1Changed = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The preview is looked up through getView on each change, so the fragment view must
            // exist whenever the text changes.
            TextView textViewToChange = (TextView) getView().
                    findViewById(R.id.card_line1);
            if (!s.toString().isEmpty()) {
                Matcher matcher = Pattern.compile("[A-Z0-9 ]+").matcher(s);
                Log.e(TAG, "MATCHER matches " + matcher.matches());
                Log.e(TAG, "Matcher groups " + matcher.groupCount());
                if (matcher.matches()) {
                    // createCardText keeps the length, so this test equals testing s itself.
                    // ABCDEFGHIJ0123456789 (20 characters) previews its first 18 as
                    // ABCDEFGHIJjabcdefg.
                    if (createCardText(s.toString()).length()>18) {
                        textViewToChange.setText(createCardText(s.toString().substring(0, 18)));

                    } else {
                        textViewToChange.setText(createCardText(s.toString()));
                    }
                    if (s.length() > 18) {
                        request.setCardLine1(s.toString().substring(0, 18));
                    } else {
                        request.setCardLine1(s.toString());
                    }
                    submitButton.setEnabled(true);

                } else {
                    Toast.makeText(parentActivity, "Invalid characters in your text. " +
                            "Please correct", Toast.LENGTH_LONG).show();
                    textViewToChange.setText("");
                    request.setCardLine1("");
                    submitButton.setEnabled(false);
                }
            } else {
                textViewToChange.setText("");
                request.setCardLine1("");
                submitButton.setEnabled(false);
            }
            model.select(request);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * Second-line watcher: the same validation, 18-character limit and preview as the first line,
     * but it never touches the submit button, so the second line may stay empty.
     */
    protected TextWatcher cardCustomLine2Changed = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            TextView textViewToChange = (TextView)
                    getView().findViewById(R.id.card_line2);
            if (!s.toString().isEmpty()) {
                Matcher matcher = Pattern.compile("[A-Z0-9 ]+").matcher(s);
                Log.e(TAG, "MATCHER matches " + matcher.matches());
                Log.e(TAG, "Matcher groups " + matcher.groupCount());
                if (matcher.matches()) {
                    if (createCardText(s.toString()).length()>18) {
                        textViewToChange.setText(createCardText(s.toString().substring(0, 18)));
                    } else {
                        textViewToChange.setText(createCardText(s.toString()));
                    }
                    if (s.length() > 18) {
                        request.setCardLine2(s.toString().substring(0, 18));
                    } else {
                        request.setCardLine2(s.toString());
                    }
                } else {
                    Toast.makeText(parentActivity, "Your selection has some invalid characters. " +
                            "Please manually correct", Toast.LENGTH_LONG).show();
                    textViewToChange.setText("");
                    request.setCardLine2("");
                }
            } else {
                textViewToChange.setText("");
                request.setCardLine2("");
            }
            model.select(request);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * Decodes the chosen photo, turns it upright from its EXIF orientation and re-encodes it as
     * JPEG. onPostExecute then shows it in the editor and the preview and stores it in request.
     * execute passes the Uri as the first parameter.
     */
    class GetImageTask extends BackgroundTask {
        /**
         * JPEG bytes produced by startInBackground and loaded again in onPostExecute.
         */
        private byte[] imageBytes;
        private Uri imageUri;

        public GetImageTask(Context context) {
            super(context);
        }

        @Override
        protected Object startInBackground(Object... params) {
            // 0 is the EXIF undefined value, which, like NORMAL, leaves the bitmap unrotated.
            int orientation = 0;
            imageUri = (Uri) params[0];
            Bitmap bitmap = null;
            RequestOptions options;
            // The decode format follows device memory, with RGB_565 on low-RAM devices. Both Glide
            // caches are skipped so each load reads the current contents, since photos reuse a
            // single file name.
            ActivityManager actMgr = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            if (actMgr.isLowRamDevice()) {
                options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .skipMemoryCache(true);
            } else {
                options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .skipMemoryCache(true);
            }
            // A Uri with an authority comes from the picker and is read through the content
            // resolver. The path-only Uri built for the camera has no authority, so the photo is
            // read from photoFile instead.
            if (imageUri.getAuthority() != null) {
                // EXIF is read from its own stream, closed by try-with-resources, before Glide
                // loads the image. submit().get() waits until the bitmap is ready, and any failure
                // leaves bitmap null.
                try (InputStream in = parentActivity.getContentResolver().openInputStream(imageUri)) {
                    ExifInterface exifInterface = new ExifInterface(in);
                    orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    bitmap = Glide.with(parentActivity)
                            .asBitmap()
                            .load(imageUri)
                            .apply(options)
                            .submit()
                            .get();
                } catch (IOException | ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (photoFile.exists()) {
                    try (InputStream in = new FileInputStream(photoFile)) {
                        ExifInterface exifInterface = new ExifInterface(in);
                        orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.e("PATH", "PhotoFile: " + photoFile.getAbsolutePath());
                    // decodeFile reads the camera photo at full resolution and returns null for a
                    // file it cannot decode.
                    bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                }
            }

            // With no bitmap the task returns null, and onPostExecute then changes nothing.
            if (bitmap == null)
                return null;
            Log.e("NEWCUSTOMER4", "Orientation: " + orientation);
            // Only the three pure rotations are corrected; mirrored and transposed EXIF values
            // leave the image as decoded.
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;
            }

            // Re-encoded as JPEG at quality 100.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100 /*ignored for PNG*/, baos);
            imageBytes = baos.toByteArray();
            return imageBytes;
        }

        /**
         * Clears both views and has Glide load the bytes into imageEditor. Its listener copies the
         * bitmap to the preview and schedules saving for the next pre-draw.
         */
        @Override
        protected void onPostExecute(Object result) {
            if (result == null)
                return;
            Log.w(TAG, "After get - Image size: - " + ((byte[])result).length);

            RequestOptions options;
            ActivityManager actMgr = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            if (actMgr.isLowRamDevice()) {
                options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .skipMemoryCache(true);
            } else {
                options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .skipMemoryCache(true);
            }
            imageEditor.clearImage();
            cardImage.clearImage();
            // Same cache rules as in startInBackground. onResourceReady returns false, so Glide
            // still puts the drawable into imageEditor after the listener runs.
            Glide.with(parentActivity)
                    .load(imageBytes)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Bitmap bm = ((BitmapDrawable) resource).getBitmap();
                            // matrix takes the editor's current image matrix as the new gesture
                            // starting point, and the MATRIX scale type lets touch gestures move
                            // the image.
                            matrix = new Matrix(imageEditor.getImageMatrix());
                            Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                            imageEditor.setScaleType(ImageView.ScaleType.MATRIX);
                            cardImage.setImageBitmap(bm);
                            cardImage.postInvalidate();
                            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            Log.w(TAG, String.format("Image size: w%s:h%s", imageEditor.getMeasuredWidth(),imageEditor.getMeasuredHeight()));
                            final ViewTreeObserver vto = imageEditor.getViewTreeObserver();
                            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    vto.removeOnPreDrawListener(this);
                                    BitmapDrawable result = ((BitmapDrawable) imageEditor.getDrawable());
                                    // The editor's own bitmap, not the panned view, is compressed
                                    // at quality 100. The Image is set on request only if creating
                                    // and writing cardimage001.jpg succeed, while the resize-hint
                                    // snackbar in finally is shown in every case.
                                    if (result.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100 /*ignored for PNG*/, baos)) {
                                        Image savedImage = new Image();
                                        savedImage.setFace(false);
                                        savedImage.setImageId("");
                                        savedImage.setImageBytes(baos.toByteArray());
                                        Log.w(TAG, "Image size on 1665: " + baos.size());
                                        try {
                                            saveFile(createImageFile(), baos.toByteArray());
                                            request.setImage(savedImage);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            Log.w(TAG, "new file saved on 1671!!!!");
                                            String updateMessage = getResources().getString(R.string.now_resize_image_after_load);
                                            Snackbar snackbar = Snackbar.make(imageEditor, updateMessage, Snackbar.LENGTH_LONG);
                                            snackbar.getView().setBackgroundColor((ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange)));
                                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                                            params.gravity = Gravity.CENTER_VERTICAL;
                                            params.setMargins(10, 10, 10, 0);

                                            snackbar.getView().setLayoutParams(params);
                                            snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));
                                            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                            Typeface plain = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                                            textView.setTypeface(plain);
                                            snackbar.show();
                                        }
                                    } else {
                                        Log.w(TAG, "Compression failed!");
                                    }
                                    // Returning false cancels this one drawing pass; the listener
                                    // has already removed itself.
                                    return false;
                                }
                            });
                            return false;
                        }
                    }).into(imageEditor);
        }
    }

    /**
     * On every resume the spinner position is restored, and the card image is rebuilt from the
     * first source available: JPEG bytes already in request, then an image id on request, then a
     * saved checkimage001.jpg file.
     */
    @Override
    public void onResume() {
        super.onResume();
        cardDeliveryOption.setSelection(sharedPreferences.getInt("card_option", 0));
        if (request.getImage()!=null && request.getImage().getImageBytes()!=null &&
                request.getImage().getImageBytes().length >0) {
            Log.i(TAG, "ADDING IMAGE ON 447");
            Log.w(TAG, "Image is NOT NULL");
            // inMutable and the RAM-dependent config match how the other paths decode, and both
            // views start centre-cropped.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            ActivityManager actMgr = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            if (actMgr.isLowRamDevice()) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            } else {
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            }
            Bitmap bm = BitmapFactory.decodeByteArray(request.getImage().getImageBytes(), 0,
                    request.getImage().getImageBytes().length, options);
            imageEditor.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageEditor.setImageBitmap(bm);
            cardImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cardImage.setImageBitmap(bm);
            // The 800 ms delay gives layout time to compute the centre-crop matrix. That matrix is
            // then copied into matrix, and the editor switches to MATRIX so gestures start from
            // the cropped placement.
            cardImage.postDelayed(() -> {
                Bitmap bm1 = ((BitmapDrawable) imageEditor.getDrawable()).getBitmap();
                matrix = new Matrix(imageEditor.getImageMatrix());
                Bitmap.createBitmap(bm1, 0, 0, bm1.getWidth(), bm1.getHeight(), matrix, true);

                // Keep new bitmap as the view
                imageEditor.clearImage();
                imageEditor.setScaleType(ImageView.ScaleType.MATRIX);
                imageEditor.setImageBitmap(bm1);
                imageEditor.postInvalidate();
                Bitmap.Config conf;
                if (actMgr.isLowRamDevice()) {
                    conf = Bitmap.Config.RGB_565; // see other conf types
                } else {
                    conf = Bitmap.Config.ARGB_8888; // see other conf types
                }
                Bitmap zImage = Bitmap.createBitmap(imageEditor.getWidth(),
                        imageEditor.getHeight(), conf);
                Canvas canvas = new Canvas(zImage);
                imageEditor.draw(canvas);
            }, 800);
        } else if (request!=null && request.getImage()!=null && !TextUtils.isEmpty(request.getImage().getImageId())) {
            // Image known only by its id: cardImage loads it through setImageURL. For the two
            // new-card actions, the loaded bitmap is copied into the editor after 500 ms and its
            // JPEG bytes are written back into the same Image.
            ZCard card = request;
            Log.i(TAG, "ADDING IMAGE ON 471");
            Log.w(TAG, "Card ImageID: " + card.getImage().getImageId());
            cardImage.setImageURL(parentActivity, card.getImage().getImageId(),
                    card.getImage().isFace(),true, null);
            cardImage.postInvalidate();
            if (getArguments().getString("action")!=null &&
                    (getArguments().getString("action").equals("za.co.talderex.fromtxhistory.newcard") ||
                    getArguments().getString("action").equals("za.co.talderex.fromcanvas.newcard"))) {
                cardImage.postDelayed(() -> {
                    Bitmap bm = ((BitmapDrawable) cardImage.getDrawable()).
                            getBitmap();
                    imageEditor.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageEditor.setImageBitmap(bm);
                    matrix = new Matrix(imageEditor.getImageMatrix());
                    Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                    imageEditor.clearImage();
                    imageEditor.setImageBitmap(bm);
                    imageEditor.setScaleType(ImageView.ScaleType.MATRIX);
                    imageEditor.postInvalidate();
                    final ViewTreeObserver vto = imageEditor.getViewTreeObserver();
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            vto.removeOnPreDrawListener(this);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bm.compress(Bitmap.CompressFormat.JPEG, 100 /*ignored for PNG*/, baos);

                            // Only the bytes change; the image id stays, and the card is
                            // republished.
                            request.getImage().setImageBytes(baos.toByteArray());
                            model.select(request);
                            return false;
                        }
                    });
                }, 500);
            }
        } else {
            // Creates the image folder under app files if it is missing (one level only) and looks
            // there for checkimage001.jpg.
            File tempFile = new File(parentActivity.getFilesDir(), parentActivity.getResources().getString(R.string.image_folder));
            if (!tempFile.exists()) {
                tempFile.mkdir();
            }
            Log.i(TAG, "ADDING IMAGE ON 505");
            File cFile = new File(tempFile, "checkimage001.jpg");
            if (cFile.exists()) {
                Log.w(TAG, "Image file found!");
                RequestOptions options;
                ActivityManager actMgr = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                if (actMgr.isLowRamDevice()) {
                    options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .skipMemoryCache(true);
                } else {
                    options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .skipMemoryCache(true);
                }
                Glide.with(parentActivity)
                        .load(cFile)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            // Shows the loaded file in both views and snapshots the editor at its
                            // size. The snapshot goes into a new Image whose id is the
                            // createImageFile name, cardimage001.jpg, and is also written to that
                            // file. Any exception there is rethrown unchecked.
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                Bitmap bm = ((BitmapDrawable) resource).getBitmap();
                                matrix = new Matrix(imageEditor.getImageMatrix());
                                Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                                // Show image in view
                                imageEditor.clearImage();
                                imageEditor.setScaleType(ImageView.ScaleType.MATRIX);
                                imageEditor.setImageBitmap(bm);
                                imageEditor.postInvalidate();
                                cardImage.setImageBitmap(bm);

                                Bitmap.Config conf;
                                ActivityManager actMgr = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                                if (actMgr.isLowRamDevice()) {
                                    conf = Bitmap.Config.RGB_565; // see other conf types
                                } else {
                                    conf = Bitmap.Config.ARGB_8888; // see other conf types
                                }
                                Bitmap zImage = Bitmap.createBitmap(imageEditor.getWidth(),
                                        imageEditor.getHeight(), conf);
                                Canvas canvas = new Canvas(zImage);
                                imageEditor.draw(canvas);
                                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                zImage.compress(Bitmap.CompressFormat.JPEG, 100 /*ignored for PNG*/, baos);
                                request.setImage(new Image());
                                try {
                                    request.getImage().setImageId(createImageFile().getName());
                                    request.getImage().setImageBytes(baos.toByteArray());
                                    saveFile(createImageFile(), baos.toByteArray());
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                                request.getImage().setImageBytes(baos.toByteArray());
                                Log.w(TAG, "Setting card image in request: " + request.getImage().getImageId());
                                Log.w(TAG, "Setting card image in request: " + request.getImage().getImageBytes().length);
                                AddCheckAccountFragment2.this.model.select(request);
                                // Returning false lets Glide go on to set the drawable on
                                // imageEditor.
                                return false;
                            }
                        }).into(imageEditor);
            } else {
                Log.w(TAG, "Image file does not exist!");
            }
        }
    }

    /**
     * Returns a new bitmap turned by angle degrees with filtering. Positive angles turn clockwise
     * on screen, so a 400 by 300 bitmap turned by 90 becomes 300 by 400.
     */
    private Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Gesture handler for the editor. One finger pans, two fingers more than 10 px apart zoom
     * around their midpoint, and lifting any finger ends the gesture. Every event also refreshes
     * the card preview.
     */
    private View.OnTouchListener onTouchListener() {
            return (v, event) -> {
                dumpEvent(event);
                // Handle touch events here...
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // First finger down: the transform and touch point are remembered, and panning
                    // starts.
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());
                        Log.d(TAG, "mode=DRAG");
                        mode = DRAG;
                        break;
                    // Second finger down: zoom starts only when the fingers are more than 10 px
                    // apart, which keeps a tiny starting distance from becoming the divisor of a
                    // huge scale.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = (float) spacing(event);
                        Log.d(TAG, "oldDist=" + oldDist);
                        if (oldDist > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(mid, event);
                            mode = ZOOM;
                            Log.d(TAG, "mode=ZOOM");
                        }
                        break;
                    // Lifting either finger sets NONE, so after a two-finger zoom the remaining
                    // finger does not pan until a new first-finger touch.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Stops the surrounding NestedScrollView from taking over the move, so
                        // vertical drags pan the image instead of scrolling the page.
                        NestedScrollView scroll = (NestedScrollView) parentActivity.findViewById(R.id.scroll);
                        scroll.requestDisallowInterceptTouchEvent(true);
                        if (mode == DRAG) {
                            // Pans from the snapshot: a touch down at (100, 200) and now at (130,
                            // 180) translates savedMatrix by (30, -20), so move events never
                            // accumulate.
                            matrix.set(savedMatrix);
                            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                        } else if (mode == ZOOM) {
                            float newDist = (float) spacing(event);
                            Log.d(TAG, "newDist=" + newDist);
                            if (newDist > 10f) {
                                matrix.set(savedMatrix);
                                // The scale is current spacing over starting spacing: 100 px apart
                                // at the start and 150 px now gives 1.5, applied to the snapshot
                                // around mid.
                                float scale = newDist / oldDist;
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }
                        }
                        break;
                }

                // After every event, lifts included, the editor is drawn into a new bitmap for the
                // card preview. That bitmap is stored as JPEG at quality 80 on the next pre-draw.
                // That step is skipped while request holds no Image.
                imageEditor.setImageMatrix(matrix);
                // The bitmap config follows device RAM, as in the rotate handler.
                Bitmap.Config conf;
                ActivityManager actMgr = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                if (actMgr.isLowRamDevice()) {
                    conf = Bitmap.Config.RGB_565; // see other conf types
                } else {
                    conf = Bitmap.Config.ARGB_8888; // see other conf types
                }
                Bitmap zImage = Bitmap.createBitmap(imageEditor.getWidth(),
                        imageEditor.getHeight(), conf);
                Canvas canvas = new Canvas(zImage);
                imageEditor.draw(canvas);
                cardImage.setImageBitmap(zImage);
                final ViewTreeObserver vto = imageEditor.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        vto.removeOnPreDrawListener(this);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        zImage.compress(Bitmap.CompressFormat.JPEG, 80 /*ignored for PNG*/, baos);
                        if (request.getImage() != null)
                            request.getImage().setImageBytes(baos.toByteArray());
                        model.select(request);
                        AddCheckAccountActivity.cardModel.select(request);
                        return true;
                    }
                });
                // Consuming ACTION_DOWN is what makes the view receive the rest of the gesture's
                // events.
                return true; // indicate event was handled
            };
        }

    /**
     * Logs one touch event: the action name, the pointer index for pointer down and up, and each
     * pointer's id and position.
     */
    private void dumpEvent(MotionEvent event) {
        String[] names = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
                "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // Shifting by ACTION_POINTER_INDEX_SHIFT, which is 8, gives the pointer index, so
            // action 0x0105 is POINTER_DOWN for pointer 1.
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
     * Distance between the first two pointers; callers use it only while two are down. Pointers at
     * (0, 0) and (30, 40) give 50.
     */
    private double spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of the first two pointers into point: (100, 200) and (300, 400) give
     * (200, 300).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Always returns the same path, cardimage001.jpg in the image folder under app files, creating
     * the folder but not the file, so each save replaces the previous image.
     */
    private File createImageFile() throws Exception {
        File out = new File(parentActivity.getFilesDir(),
                parentActivity.getResources().getString(R.string.image_folder));
        try {
            out.mkdirs();
            return new File(out, "cardimage001.jpg");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getCause());
        }
    }


    /**
     * Each entry of the a_replace to y_replace arrays is applied as a regular expression, not a
     * literal, and every match becomes the plain uppercase letter. The groups run in the order A,
     * E, I, O, U, Y.
     */
    private String replaceCardChars(String initialCardText){
        String finalText = initialCardText;

        List<String> aChars = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.a_replace)));
        List<String> eChars = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.e_replace)));
        List<String> iChars = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.i_replace)));
        List<String> oChars = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.o_replace)));
        List<String> uChars = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.u_replace)));
        List<String> yChars = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.y_replace)));

        for (String s: aChars)
            finalText = finalText.replaceAll(s, "A");
        for (String s: eChars)
            finalText = finalText.replaceAll(s, "E");
        for (String s: iChars)
            finalText = finalText.replaceAll(s, "I");
        for (String s: oChars)
            finalText = finalText.replaceAll(s, "O");
        for (String s: uChars)
            finalText = finalText.replaceAll(s, "U");
        for (String s: yChars)
            finalText = finalText.replaceAll(s, "Y");

        return finalText;
    }

    /**
     * Keeps only characters listed as one-character strings in valid_card_chars, plus spaces, in
     * their original order. For example, if the list has no hyphen, A-B becomes AB.
     */
    private String validCardChars(String line){
        StringBuilder validLine = new StringBuilder("");
        String[] validChars = getResources().getStringArray(R.array.valid_card_chars);
        for (int i = 0; i < line.trim().length(); i++){
            if (Arrays.asList(validChars).contains(line.substring(i, i + 1)) || (line.charAt(i) == ' ')) {
                validLine.append(line.charAt(i));
            }
        }
        return validLine.toString();
    }
}
