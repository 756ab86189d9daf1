package za.co.talderex.priviro;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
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
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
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
import java.util.zip.GZIPInputStream;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedUpdateAccountSettingsViewModel;
import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.talderex.priviro.types.ZAccountSettingsUpdateSettingsRequest;
import za.co.torbeto.phoenix.common.global.business.dto.AccountStaffAndStatus;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.RiskCategory;
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Of the members shown, addButtonClicked is the one marked as an override outside the Android
 * lifecycle. It receives an Intent whose action is "editcheck_add_staff" or "editcheck_edit_staff"
 * and whose extras carry the staff details and the slot number.
 */
public class CheckAccountPersonalSettingsFragment extends Fragment implements AddOwnerInterface {
    /**
     * matrix is the tile's live image matrix and savedMatrix is a snapshot taken when a gesture
     * starts. Each move rebuilds matrix from savedMatrix plus the offset or scale measured since
     * that start, so changes are not added up event by event.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * Gesture states used by onTouchListener. ACTION_DOWN sets DRAG, a second finger more than 10
     * px away sets ZOOM, and any finger lifting sets NONE.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
    /**
     * start is the first finger's position at ACTION_DOWN and mid is the two-finger midpoint used
     * as the scaling pivot. oldDist is the finger spacing when the second finger lands. It is the
     * divisor of the zoom ratio: an oldDist of 100 and a new spacing of 150 give a scale of 1.5
     * about mid.
     */
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;


    /**
     * Argument key for the layout resource that onCreateView inflates. The slot click handlers
     * pass the same key to AddOwnerStaffFragment to choose its layout.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Staff shown in the two slots, kept with slot 1 first. FindImageId rebuilds the request's
     * staff list from this list in this order. It is static, so instances share it, and
     * onViewCreated replaces it on each view creation.
     */
    private static List<TypeOfAccountStaffAndStatus> supportStaff = new ArrayList<>();

    private CheckBox allActivity;
    private CheckBox autoPay;
    private ImageView accountLogo;
    private TextView accountNumber;
    private TextView branchCode;
    private TextView opened;
    private TextView tileBalance;
    private TextView accountType;
    private ListView tilelistItems;
    private TextView accountTileName;
    private CustomFAB selfieCamera;
    private CustomFAB selfieAttach;
    private CustomFAB selfieRotate;
    private Bundle pageData;
    private ImageView qrcodeDisplay;
    private EditText accountName;
    private EditText p1, p2, p3, p4, p5;
    private EditText cp1, cp2, cp3, cp4, cp5;
    private EditText deliveryAddress1, deliveryAddress2, deliveryAddress3, deliveryAddress4;
    /**
     * sup1 and sup2 are the slot pictures. support_1 and support_2 are the detail bars, hidden
     * until a slot is filled. The tag on supportStaff1 and supportStaff2 holds the
     * TypeOfAccountStaffAndStatus that currently occupies each slot, and the edit, delete and
     * lookup code reads the slot's occupant from that tag.
     */
    private TileImageView sup1;
    private TileImageView sup2;
    private LinearLayout support_1;
    private LinearLayout support_2;
    private RelativeLayout supportStaff1;
    private RelativeLayout supportStaff2;
    private TextView supportTitle1;
    private TextView supportTitle2;
    private TextView supportPhone1;
    private TextView supportPhone2;
    private TextView supportRole1;
    private TextView supportRole2;

    private TileImageView tileImageView;
    /**
     * Assigned in onCreateView by casting getActivity(). Listeners and both background tasks use
     * it for resources, preferences, views in the activity layout and the dirty flag.
     */
    private static AccountSettingsActivity parentActivity;
    private int colorDropDownArrowTint, formIconColorTint, colorToolbarIconTint;
    private int popupBackground, colorPlusTint;
    /**
     * The file the camera is asked to write into. The activity result callback and GetImage both
     * read it after the camera returns, so it must stay set until GetImage has run.
     */
    private File photoFile;
    private ImageView deleteSupport2, deleteSupport1;
    /**
     * The settings request taken from the view model in onCreateView. Every handler mutates this
     * one object and then passes it back to model.select.
     */
    private static ZAccountSettingsUpdateSettingsRequest request;
    private static ProfileAccount selectedProfile;
    private Button submitButton;
    private SharedPreferences sharedPreferences;
    private InputMethodManager imm;
    private static SharedUpdateAccountSettingsViewModel model;
    private ViewGroup viewContainer;
    /**
     * Set by create and again in onAttach. The slot click handlers use it as the lifecycle owner
     * of their fragment result listeners.
     */
    static CheckAccountPersonalSettingsFragment thisFragment;
    /**
     * Application object that holds the JPEG bytes of the current account picture, set by every
     * path that changes the tile.
     */
    private BZApplication state;
    private TileImageView accountImage;
    private static String TAG = "CHECKPERS_SETTINGS";
    private ActivityResultLauncher<Intent> activityResult;

    private ActivityResultContracts.RequestMultiplePermissions permissionsContract;
    private ActivityResultLauncher<String[]> permissionsLauncher;

    /**
     * Permission sets chosen by API level in onCreate. askPermissions and the rationale dialog
     * launch them.
     */
    private static String[] FILE_PERMISSION, CAMERA_PERMISSION;
    /**
     * -1 when idle. It is set to TAKE_PHOTO or ATTACH_PHOTO before askPermissions runs, read by
     * the permission callback and the activity result callback, and set back to -1 after every
     * activity result.
     */
    private int requestCode = -1;
    /**
     * Local markers compared only within this class. They are never sent to the platform as
     * request codes.
     */
    private final int ATTACH_PHOTO = 54328;
    private final int TAKE_PHOTO = 21;

    public CheckAccountPersonalSettingsFragment() {
        // Required empty public constructor
    }

    @SuppressWarnings("unused")
    public static CheckAccountPersonalSettingsFragment create(Bundle data) {
        thisFragment = new CheckAccountPersonalSettingsFragment();
        thisFragment.setArguments(data);
        return thisFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageData = getArguments();
        // Registered in onCreate so the launcher exists before the fragment starts, which the
        // Activity Result API requires. On RESULT_OK the Uri comes from the returned Intent for a
        // file pick. For a camera capture it is built from photoFile's path.
        activityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Uri imageSelected = null;

                        if (requestCode == ATTACH_PHOTO) {
                            // result.getData() is the returned Intent and its getData() is the
                            // chosen content Uri. A RESULT_OK with no Intent would throw here.
                            imageSelected = result.getData().getData();
                        } else if (requestCode == TAKE_PHOTO) {
                            if (photoFile.exists()) {
                                // A Uri built with only a path has no scheme and no authority.
                                // GetImage checks for the null authority to know it must read
                                // photoFile directly instead of going through the content
                                // resolver.
                                Uri.Builder builder1 = new Uri.Builder();
                                builder1.appendPath(photoFile.getAbsolutePath());
                                imageSelected = builder1.build();
                            }
                        }
                        if (imageSelected != null) {
                            // GetImage receives the Uri and accountImage as its two arguments. Its
                            // onPostExecute acts only when the second argument is a TileImageView,
                            // and it then draws into tileImageView.
                            new GetImage(parentActivity).execute(imageSelected, accountImage);

                        }
                    }
                    // Reset on every result, cancelled ones included, so a later permission
                    // callback does not start a capture or pick that nobody asked for.
                    requestCode = -1;
                });

        // From TIRAMISU (API 33), image files need READ_MEDIA_IMAGES. Below that the code asks for
        // the read and write external storage pair. The camera set is the same on both. The arrays
        // are static, so each onCreate overwrites them for all instances.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CAMERA_PERMISSION = new String[]{
                    Manifest.permission.CAMERA};
            FILE_PERMISSION = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES
            };
        } else {
            CAMERA_PERMISSION = new String[]{
                    Manifest.permission.CAMERA
            };
            FILE_PERMISSION = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Also set here so an instance built through the empty constructor instead of create still
        // becomes thisFragment before its view is made.
        thisFragment = this;
        super.onAttach(context);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AccountSettingsActivity or this cast throws. The view model is
        // scoped to that activity, so this fragment and anything else using the same owner see the
        // same request object.
        parentActivity = (AccountSettingsActivity) getActivity();

        model = new ViewModelProvider(parentActivity).get(SharedUpdateAccountSettingsViewModel.class);
        state = (BZApplication) parentActivity.getApplicationContext();
        request = model.getRequest().getValue();
        viewContainer = container;

        // Hides the soft keyboard using the container's window token, which assumes the fragment
        // is placed in a container and not added without one.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // Theme defaults to "DARK". Only the exact value "LIGHT" selects the light colours, and
        // any other stored value gives the dark set. colorPlusTint is the same in both branches.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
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

        // The layout comes from the arguments. Whatever is passed must contain every id that
        // onViewCreated looks up in the fragment view, or those lookups return null.
        @LayoutRes int contentView = getArguments().getInt(PARAM_CONTENT_VIEW);

        return inflater.inflate(contentView, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looks up views in both the activity and this view, registers the permission launcher,
        // wires every listener, fills the staff slots from the request and starts a FindImageId
        // per slot, copies the request's values into the controls, loads the logo tile, builds the
        // QR code and formats the balance.
        Drawable editPencil = ContextCompat.getDrawable(parentActivity, R.drawable.ic_edit_pencil_outline);
        Drawable searchIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_search_magnifier);
        Drawable dropDownArrow = ContextCompat.getDrawable(parentActivity, R.drawable.ic_dropdown_arrow_white);
        Drawable helpIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_hollow_help);
        Drawable rubbishSmall = ContextCompat.getDrawable(parentActivity, R.drawable.ic_rubbish_small);
        Drawable plusIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_plus);
        Drawable personIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_person_outline);

        DrawableCompat.wrap(dropDownArrow);
        DrawableCompat.wrap(editPencil);
        DrawableCompat.wrap(helpIcon);
        DrawableCompat.wrap(searchIcon);

        DrawableCompat.wrap(rubbishSmall);
        DrawableCompat.wrap(plusIcon);
        DrawableCompat.wrap(personIcon);

        // Tints come from the theme colours picked in onCreateView. One rubbishSmall instance
        // serves both delete icons and one plusIcon serves both slots, so changing the tint of one
        // also changes the other.
        DrawableCompat.setTint(dropDownArrow, colorDropDownArrowTint);
        DrawableCompat.setTint(editPencil, formIconColorTint);
        DrawableCompat.setTint(helpIcon, colorToolbarIconTint);
        DrawableCompat.setTint(searchIcon, formIconColorTint);
        DrawableCompat.setTint(plusIcon, colorPlusTint);

        DrawableCompat.setTint(rubbishSmall, colorToolbarIconTint);
        DrawableCompat.setTint(personIcon, colorToolbarIconTint);

        // These views are in the activity's layout, not the fragment's, so they are found through
        // parentActivity. Changes made here, such as hiding the crumb bar labels, are visible to
        // the activity as well.
        accountImage = parentActivity.findViewById(R.id.entity_logo);
        accountName = parentActivity.findViewById(R.id._inputText);
        submitButton = parentActivity.findViewById(R.id.submit_btn);
        LinearLayout crumb = parentActivity.findViewById(R.id.crumb_bar);
        TextView accTile = crumb.findViewById(R.id.account_name);
        TextView balTile = crumb.findViewById(R.id.account_balance);

        autoPay = view.findViewById(R.id.autopay_checkbox);
        allActivity = view.findViewById(R.id.showallactivity_checkbox);
        qrcodeDisplay = view.findViewById(R.id.qrcode_display);
        accountType = view.findViewById(R.id.account_type);
        accountNumber = view.findViewById(R.id.account_number);
        branchCode = view.findViewById(R.id.account_branch);
        opened = view.findViewById(R.id.account_opened);

        selfieAttach = view.findViewById(R.id.selfie_attach);
        selfieCamera = view.findViewById(R.id.selfie_camera);
        selfieRotate = view.findViewById(R.id.ic_img_rotate);
        tileImageView = view.findViewById(R.id.tile_image);
        tilelistItems = view.findViewById(R.id.tilelistitems);
        accountTileName = view.findViewById(R.id.title_check);
        tileBalance = view.findViewById(R.id.accountBalance_check);

        deleteSupport1 = view.findViewById(R.id.delete_support_1);
        deleteSupport2 = view.findViewById(R.id.delete_support_2);
        sup1 = view.findViewById(R.id.tile_support_image_1);
        sup2 = view.findViewById(R.id.tile_support_image_2);
        support_1 = view.findViewById(R.id.greybar_1);
        support_2 = view.findViewById(R.id.greybar_2);

        supportStaff1 = view.findViewById(R.id.support1);
        supportStaff2 = view.findViewById(R.id.support2);
        supportTitle1 = view.findViewById(R.id.support1_title);
        supportPhone1 = view.findViewById(R.id.support1_phone);
        supportRole1 = view.findViewById(R.id.support1_roll);

        supportTitle2 = view.findViewById(R.id.support2_title);
        supportPhone2 = view.findViewById(R.id.support2_phone);
        supportRole2 = view.findViewById(R.id.support2_roll);
        TextView autoPayNote = view.findViewById(R.id.autopay_note);

        permissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // Receives a map of permission name to granted flag. Each entry is logged with its grant
        // and rationale state before the outcome is chosen.
        permissionsLauncher = registerForActivityResult(permissionsContract, map -> {
            Log.d("PERMISSIONS", "Launcher result: " + map.toString());

            // permissionsGranted is true, so map.containsValue(!permissionsGranted) asks whether
            // any requested permission was denied.
            Boolean permissionsGranted = true;
            boolean shouldRationale = false;
            // shouldRationale becomes true as soon as any permission reports that a rationale
            // should be shown, and later entries do not clear it.
            for (Map.Entry<String, Boolean> x : map.entrySet()) {
                Log.w("PERMISSIONS", x.getKey() + ": " + x.getValue());
                Log.i("PERMISSIONS", x.getKey() + ": " + ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, x.getKey()));
                if (!shouldRationale) {
                    shouldRationale = ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, x.getKey());
                }
            }

            // Three outcomes. If something was denied and a rationale is due, a disclosure dialog
            // appears and CONTINUE asks again. If something was denied with no rationale due, a
            // dialog sends the user to the app's system settings. If everything was granted, the
            // capture or pick runs just as askPermissions does.
            if (map.containsValue(!permissionsGranted) && shouldRationale) {
                Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                View zview = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);
                WebView wb = zview.findViewById(R.id.content);
                wb.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                // The disclosure text is HTML from a string resource, loaded into the WebView with
                // no base URL.
                wb.loadDataWithBaseURL(null, getResources().getString(R.string.filepermissions), "text/html", "utf-8", null);
                Drawable zdrawable = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
                int colorIntention1 = ContextCompat.getColor(parentActivity, android.R.color.black);
                DrawableCompat.wrap(zdrawable).setTint(colorIntention1);
                builder
                        .setCancelable(false)
                        .setTitle("Location permissions")
                        .setIcon(zdrawable)
                        .setView(zview)
                        .setNegativeButton("DECLINE", (dialog, which) -> dialog.dismiss())
                        .setPositiveButton("CONTINUE", (dialog, which) -> {
                            // requestCode still holds the pending action because only an activity
                            // result resets it, so CONTINUE asks again for the same set.
                            if (requestCode == ATTACH_PHOTO) {
                                permissionsLauncher.launch(FILE_PERMISSION);
                            } else if (requestCode == TAKE_PHOTO) {
                                permissionsLauncher.launch(CAMERA_PERMISSION);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (map.containsValue(!permissionsGranted)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                View zview = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);
                WebView wb = zview.findViewById(R.id.content);
                wb.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                // The message resource is a format string. Its %s becomes "camera" or the files
                // text, which uses "&amp;" because the WebView renders it as HTML.
                wb.loadDataWithBaseURL(null, String.format(getResources().getString(R.string.camerafilepermissions1), this.requestCode == TAKE_PHOTO ? "camera" : "files/photos &amp; videos"), "text/html", "utf-8", null);

                Drawable zdrawable = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
                DrawableCompat.wrap(zdrawable);
                DrawableCompat.setTint(zdrawable, formIconColorTint);

                builder.setCancelable(false)
                        .setTitle(this.requestCode == TAKE_PHOTO ? "Camera Permission" : "Files/Photos & Videos")
                        .setIcon(zdrawable)
                        .setView(zview)
                        .setNeutralButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                            // Opens this package's app details page in system settings, where the
                            // user can grant the permission by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", parentActivity.getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // With everything granted, each permission name is removed as a key from the
                // default preferences before the action runs.
                for (Map.Entry<String, Boolean> x : map.entrySet()) {
                    sharedPreferences.edit().remove(x.getKey()).apply();
                }
                // proceed as requested by the user
                if (requestCode == TAKE_PHOTO) {
                    Log.w(TAG, "LAUNCH CAMERA INTENT");
                    // Cleared first, so if createImageFile throws, photoFile stays null and the
                    // camera is not launched.
                    photoFile = null;
                    Bundle photoBundle = new Bundle();
                    try {
                        photoFile = createImageFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    if (photoFile != null) {
                        photoBundle.putString("imagePath", photoFile.getAbsolutePath());
                        String extension = photoFile.getName().substring(photoFile.getName().lastIndexOf(".") + 1);
                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        try {
                            // The camera is asked to write the full image to a FileProvider
                            // content Uri for photoFile. The read and write grant flags let the
                            // camera app use that Uri. If no app handles the capture action,
                            // launch throws ActivityNotFoundException, which is caught and shown
                            // as a toast.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(parentActivity,
                                    "za.co.talderex.priviro.fileprovider", photoFile));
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

                    Intent intent;
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setFlags(intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    requestCode = ATTACH_PHOTO;
                    activityResult.launch(intent);
                }
            }
        });

        autoPayNote.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, helpIcon, null);
        // The selected profile drives the primary-account check, the type text, the account
        // number, the opening date, the balance and the tile list below.
        selectedProfile = (ProfileAccount) getArguments().getSerializable("profileAccount");

        deleteSupport1.setImageDrawable(rubbishSmall);
        deleteSupport2.setImageDrawable(rubbishSmall);
        // Empty slots show the plus icon at 30% scale with FIT_CENTER, and their detail bars are
        // hidden. FindImageId sets the scale back to 1 when it fills a slot, and the delete
        // handlers restore this empty look.
        sup1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        sup2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        sup1.setScaleX(0.3f);
        sup1.setScaleY(0.3f);
        sup2.setScaleX(0.3f);
        sup2.setScaleY(0.3f);
        sup2.setImageDrawable(plusIcon);
        sup1.setImageDrawable(plusIcon);
        support_1.setVisibility(View.GONE);
        support_2.setVisibility(View.GONE);
        submitButton.setEnabled(true);
        accountName.setVisibility(View.VISIBLE);
        balTile.setVisibility(View.GONE);
        accTile.setVisibility(View.GONE);
        if (selectedProfile.isPrimaryAccount()) {
            Log.e("SETTINGS", "Hide logo - notify user how to change image");
            accountName.setVisibility(View.GONE);
        }

        // Tapping slot 1 opens AddOwnerStaffFragment as a dialog. If the slot's tag holds a staff
        // object, that object is passed and the action is the edit string; otherwise it is the add
        // string. The action doubles as the dialog tag and the result key, and "supportStaff"
        // tells the dialog the slot number. addButtonClicked branches on these same action strings
        // and reads the slot number from its "position" extra. The result listener itself is
        // empty.
        sup1.setOnClickListener(v -> {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);

            Bundle arg = new Bundle();
            arg.putInt(PARAM_CONTENT_VIEW, R.layout.layout_addstaff_fragment);
            arg.putSerializable("businessType", BusinessType.NOT_USED);
            String action = "";
            if (supportStaff1.getTag() != null) {
                arg.putSerializable("staff", (TypeOfAccountStaffAndStatus) supportStaff1.getTag());
                action = "editcheck_edit_staff";
            } else {
                action = "editcheck_add_staff";
            }
            arg.putInt("supportStaff", 1);
            AddOwnerStaffFragment boddy = AddOwnerStaffFragment.create(arg);

            FragmentManager fragmentManager = parentActivity.getSupportFragmentManager();
            fragmentManager.setFragmentResultListener(action, thisFragment, (requestKey, result) -> { });
            boddy.show(fragmentManager, action);
            Log.e(TAG, "Action: " + action);
        });

        // Same flow as slot 1, with slot number 2 and supportStaff2's tag deciding between add and
        // edit.
        sup2.setOnClickListener(v -> {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);

            Bundle arg = new Bundle();
            arg.putInt(PARAM_CONTENT_VIEW, R.layout.layout_addstaff_fragment);
            arg.putSerializable("businessType", BusinessType.NOT_USED);
            String action = "";
            if (supportStaff2.getTag() != null) {
                arg.putSerializable("staff", (TypeOfAccountStaffAndStatus) supportStaff2.getTag());
                action = "editcheck_edit_staff";
            } else {
                action = "editcheck_add_staff";
            }
            arg.putInt("supportStaff", 2);
            AddOwnerStaffFragment boddy = AddOwnerStaffFragment.create(arg);

            FragmentManager fragmentManager = parentActivity.getSupportFragmentManager();
            fragmentManager.setFragmentResultListener(action, thisFragment, (requestKey, result) -> { });

            boddy.show(fragmentManager, action);
        });

        // Asks for confirmation, naming the occupant read from supportStaff1's tag, so the tag
        // must hold a staff object when this icon is tapped. Yes restores the empty slot look,
        // clears both tags and the long-click listeners, removes that object from supportStaff and
        // takes index 0 out of the request's staff list.
        deleteSupport1.setOnClickListener(v -> {
            AlertDialog.Builder builder;
            String theme = sharedPreferences.getString("theme", "DARK");
            if (theme.equals("LIGHT")) {
                builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle_Light);
            } else {
                builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle_Dark);
            }
            TypeOfAccountStaffAndStatus staff = (TypeOfAccountStaffAndStatus) supportStaff1.getTag();
            builder.setCancelable(false)
                    .setMessage("Sure you want to delete " + staff.getName() + "?")
                    .setTitle("Delete relationship banker?")
                    .setIcon(R.drawable.ic_question_amber)
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                    .setPositiveButton("Yes", (dialog, which) -> {
                        sup1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        sup1.setScaleX(0.3f);
                        sup1.setScaleY(0.3f);
                        sup1.clearImage();
                        sup1.setImageDrawable(plusIcon);
                        sup1.setAlpha(1f);
                        support_1.setVisibility(View.GONE);
                        supportTitle1.setText("");
                        supportPhone1.setText("");
                        supportPhone1.setTag(null);
                        supportRole1.setText("");
                        supportStaff1.setTag(null);
                        supportStaff1.setOnLongClickListener(null);
                        sup1.setOnLongClickListener(null);
                        // The tag and the list entry are the same object, stored together at load
                        // and in FindImageId.onPostExecute, so this removes the exact entry for
                        // the slot.
                        supportStaff.remove(staff);

                        supportStaff1.setTag(null);

                        parentActivity.dirty = true;
                        submitButton.setText("Update");
                        Log.w(TAG, "Staff length before " + request.getNewSettings().getAccountStaffAndStatusList().size());
                        // Index 0 is slot 1's entry because FindImageId rebuilds the request list
                        // from supportStaff in slot order. remove(0) throws
                        // IndexOutOfBoundsException if the request list is empty.
                        request.getNewSettings().getAccountStaffAndStatusList().remove(0);
                        Log.w(TAG, "Staff length after " + request.getNewSettings().getAccountStaffAndStatusList().size());
                        model.select(request);
                    });

            AlertDialog alert = builder.create();
            alert.show();

        });
        // Same confirmation and reset as slot 1, applied to slot 2 and its tag.
        deleteSupport2.setOnClickListener(v -> {
            AlertDialog.Builder builder;
            String theme = sharedPreferences.getString("theme", "DARK");
            if (theme.equals("LIGHT")) builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle_Light);
            else  builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle_Dark);

            TypeOfAccountStaffAndStatus staff = (TypeOfAccountStaffAndStatus) supportStaff2.getTag();
            builder.setCancelable(false)
                    .setMessage("Sure you want to delete " + staff.getName() + "?")
                    .setTitle("Delete relationship banker?")
                    .setIcon(R.drawable.ic_question_amber)
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                    .setPositiveButton("Yes", (dialog, which) -> {
                        sup2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        sup2.setScaleX(0.3f);
                        sup2.setScaleY(0.3f);
                        sup2.clearImage();
                        sup2.setImageDrawable(plusIcon);
                        sup2.setAlpha(1f);
                        support_2.setVisibility(View.GONE);
                        supportTitle2.setText("");
                        supportPhone2.setText("");
                        supportPhone2.setTag(null);
                        supportRole2.setText("");
                        supportStaff2.setTag(null);
                        supportStaff2.setOnLongClickListener(null);
                        sup2.setOnLongClickListener(null);
                        supportStaff.remove(staff);

                        parentActivity.dirty = true;
                        submitButton.setText("Update");

                        Log.w(TAG, "Staff length before " + request.getNewSettings().getAccountStaffAndStatusList().size());
                        // Slot 2's entry sits at index 1 only when slot 1 is filled. With [A, B],
                        // index 1 (B) is removed. With [B] alone, because slot 1 is empty, index 0
                        // (B) is removed.
                        if (request.getNewSettings().getAccountStaffAndStatusList().size() > 1) {
                            request.getNewSettings().getAccountStaffAndStatusList().remove(1);
                            Log.w(TAG, "Remove the second one...");
                        } else {
                            request.getNewSettings().getAccountStaffAndStatusList().remove(0);
                            Log.w(TAG, "Remove the first one...");
                        }
                        Log.w(TAG, "Staff length after " + request.getNewSettings().getAccountStaffAndStatusList().size());
                        model.select(request);
                    });

            AlertDialog alert = builder.create();
            alert.show();

        });

        // The lookup base URL is chosen from the stored MAIN_URL, which defaults to the
        // service_baseURL resource. The substrings are tested in order and the first match swaps
        // in another base URL from resources. No match keeps the stored URL, and the friend-find
        // path is appended in every case. addButtonClicked repeats the same mapping, so a change
        // here must be made there too.
        String bizoneURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
        if (bizoneURL.contains("dev02.")) {
            bizoneURL = getResources().getString(R.string.service_phoenix_baseURL);
        } else if (bizoneURL.contains("api-qa.")) {
            bizoneURL = getResources().getString(R.string.service_phoenix_qaURL);
        } else if (bizoneURL.contains("api.")) {
            bizoneURL = getResources().getString(R.string.service_phoenix_prodURL);
        } else if (bizoneURL.contains("int01.")) {
            bizoneURL = getResources().getString(R.string.service_phoenix_intURL);
        }
        String url = bizoneURL + getResources().getString(R.string.url_phoenix_friend_find);

        // The list is rebuilt on each view creation from the stored staff, each replaced by its
        // FindImageId result. The field is static, so an older view's entries would otherwise
        // remain.
        supportStaff = new ArrayList<>();


        // Each of the first two stored staff becomes a TypeOfAccountStaffAndStatus with status
        // "Invited". It is set as the slot's tag and added to supportStaff, and FindImageId runs
        // for that slot 50 ms later. Entries after the second are not placed in a slot here. A
        // lookup that succeeds or returns INVALID_PHONENUMBER removes this tag object and inserts
        // its own copy.
        if (request.getNewSettings().getAccountStaffAndStatusList() != null) {
            if (!request.getNewSettings().getAccountStaffAndStatusList().isEmpty()) {

                AccountStaffAndStatus supporter1 = request.getNewSettings().getAccountStaffAndStatusList().get(0);
                TypeOfAccountStaffAndStatus typestaff = new TypeOfAccountStaffAndStatus();
                typestaff.setStatus("Invited");
                typestaff.setName(supporter1.getName());
                typestaff.setPhoneCountryCode(supporter1.getPhoneCountryCode());
                typestaff.setPhoneNumber(supporter1.getPhoneNumber());
                typestaff.setStaffType(supporter1.getStaffType());
                typestaff.setId(supporter1.getId());
                typestaff.setCustomerId(supporter1.getCustomerId());
                typestaff.setImage(supporter1.getImage());

                supportStaff1.setTag(typestaff);
                supportStaff.add(typestaff);
                // Posted on the slot view, so the lookup is queued on the main thread 50 ms later.
                // url is captured from the effectively final local above.
                sup1.postDelayed(() -> new FindImageId(parentActivity).execute(url, typestaff, 1), 50);
                if (request.getNewSettings().getAccountStaffAndStatusList().size() > 1) {
                    AccountStaffAndStatus supporter2 = request.getNewSettings().getAccountStaffAndStatusList().get(1);

                    TypeOfAccountStaffAndStatus typestaff2 = new TypeOfAccountStaffAndStatus();
                    typestaff2.setStatus("Invited");
                    typestaff2.setName(supporter2.getName());
                    typestaff2.setPhoneCountryCode(supporter2.getPhoneCountryCode());
                    typestaff2.setPhoneNumber(supporter2.getPhoneNumber());
                    typestaff2.setStaffType(supporter2.getStaffType());
                    typestaff2.setId(supporter2.getId());
                    typestaff2.setCustomerId(supporter2.getCustomerId());
                    typestaff2.setImage(supporter2.getImage());

                    supportStaff2.setTag(typestaff2);
                    supportStaff.add(typestaff2);
                    sup2.postDelayed(() -> new FindImageId(parentActivity).execute(url, typestaff2, 2), 50);
                }
            }
        }

        // These values are set before the listeners below are attached, so loading them does not
        // republish the request or mark the activity dirty.
        autoPay.setChecked(request.getNewSettings().isAutoPay());
        allActivity.setChecked(request.getNewSettings().isShowAllActivity());
        accountName.setText(request.getNewSettings().getName());
        accountTileName.setText(accountName.getText());
        submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
        accountName.setVisibility(View.VISIBLE);

        // Joins the text of the profile's customer type and account type, such as "<customer type>
        // <account type> Account".
        String  accountDescription = String.format("%s %s Account", selectedProfile.getCustomerTypeType().getText(), selectedProfile.getAccountTypeType().getText());
        accountType.setText(accountDescription);
        // When the customer's risk is HIGH and the KYC status is not exactly "Verified", a fixed
        // masked string replaces the account id. Any other risk, or a verified high-risk customer,
        // shows the real id. The QR text below follows the same rule.
        if (((BZApplication)parentActivity.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH)){
            if (!((BZApplication)parentActivity.getApplicationContext()).getCustomerProfile().getKycStatus().equals("Verified")){
                accountNumber.setText("8XXXXXXXXXXX");
            } else {
                accountNumber.setText(String.valueOf(selectedProfile.getAccountid()));
            }
        } else{
            accountNumber.setText(String.valueOf(selectedProfile.getAccountid()));
        }
        branchCode.setText("888000");
        // The opening date uses the pattern from the date_transaction_format resource in the
        // device's default locale.
        SimpleDateFormat dateTime = new SimpleDateFormat(getResources().getString(R.string.date_transaction_format), Locale.getDefault());

        opened.setText(dateTime.format(selectedProfile.getCreatedDate()));
        File dir = new File(parentActivity.getFilesDir(), parentActivity.getResources().getString(R.string.image_folder));

        // The logo is looked up as "<imageId>.bmp" in the image folder under the app's files
        // directory. If the file exists it is decoded as a mutable bitmap and shown at once.
        // Otherwise the tile loads the logo by id and is captured 600 ms later.
        File file = new File(dir, request.getNewSettings().getLogo().getImageId() + ".bmp");
        if (file.exists()) {
            Log.w(TAG, "Use image on 467");
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inMutable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            tileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            tileImageView.setImageBitmap(bitmap);
            final ViewTreeObserver vto = tileImageView.getViewTreeObserver();

            // A one-shot pre-draw listener that removes itself first. It renders the tile, as laid
            // out, into a bitmap of its measured size and copies the CENTER_CROP image matrix into
            // matrix and savedMatrix, so gestures start from the displayed placement. It then
            // switches to MATRIX and stores the render as the account picture. Returning false
            // cancels this draw pass, and postInvalidate schedules the next one.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    vto.removeOnPreDrawListener(this);
                    ActivityManager manager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                    // Low-RAM devices use RGB_565 at 2 bytes per pixel instead of ARGB_8888 at 4.
                    // A 540x405 tile is then about 437 KB instead of about 875 KB.
                    Bitmap.Config bitmapConfig = manager.isLowRamDevice() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
                    Bitmap bmp = Bitmap.createBitmap(tileImageView.getMeasuredWidth(), tileImageView.getMeasuredHeight(), bitmapConfig);
                    Canvas canvas = new Canvas(bmp);
                    tileImageView.draw(canvas);

                    matrix.set(tileImageView.getImageMatrix());
                    savedMatrix.set(matrix);
                    tileImageView.setScaleType(ImageView.ScaleType.MATRIX);
                    tileImageView.postInvalidate();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    state.setAccountPicture(stream.toByteArray());
                    return false;
                }
            });
        } else {
            Log.w(TAG, "Use image on 492");
            // The logo is loaded by its image id. After 600 ms the same capture as above runs, so
            // it records whatever the tile draws at that moment.
            tileImageView.setImageURL(parentActivity, request.getNewSettings().getLogo().getImageId(), false, false, null);
            tileImageView.postDelayed(() -> {
                final ViewTreeObserver vto = tileImageView.getViewTreeObserver();

                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        vto.removeOnPreDrawListener(this);
                        ActivityManager manager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                        Bitmap.Config bitmapConfig = manager.isLowRamDevice() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
                        Bitmap bmp = Bitmap.createBitmap(tileImageView.getMeasuredWidth(), tileImageView.getMeasuredHeight(), bitmapConfig);
                        Canvas canvas = new Canvas(bmp);
                        tileImageView.draw(canvas);

                        matrix.set(tileImageView.getImageMatrix());
                        savedMatrix.set(matrix);
                        tileImageView.setScaleType(ImageView.ScaleType.MATRIX);
                        tileImageView.postInvalidate();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        state.setAccountPicture(stream.toByteArray());


                        return false;
                    }
                });
            }, 600);
        }
        // The tile and the list laid over it get listeners from the same factory. Both drive the
        // shared matrix fields and both apply the result to tileImageView.
        tileImageView.setOnTouchListener(onTouchListener());
        tilelistItems.setOnTouchListener(onTouchListener());

        // The QR payload has the form "a:<account>;b:<branch>", with the account masked under the
        // same risk and KYC rule as the account number text.
        StringBuilder qrCodeText = new StringBuilder();
        if (((BZApplication)parentActivity.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH)){
            if (!((BZApplication)parentActivity.getApplicationContext()).getCustomerProfile().getKycStatus().equals("Verified")){
                qrCodeText.append("a:").append("8XXXXXXXXXXX").append(";").append("b:").append("888000");
            } else {
                qrCodeText.append("a:").append(selectedProfile.getAccountid()).append(";");
                qrCodeText.append("b:").append("888000");
            }
        } else{
            qrCodeText.append("a:").append(selectedProfile.getAccountid()).append(";");
            qrCodeText.append("b:").append("888000");
        }

        // Encodes a 160x160 QR code at error correction level H, the level that tolerates the most
        // damage, with a zero margin. BarcodeEncoder turns the BitMatrix into a Bitmap, and FIT_XY
        // stretches it to the view. A WriterException is only printed, and the view is left
        // without a code.
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            Map<EncodeHintType, Object> hintMap = new HashMap<EncodeHintType, Object>();
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hintMap.put(EncodeHintType.MARGIN, 0);
            BitMatrix bitMatrix = multiFormatWriter.encode(qrCodeText.toString(), BarcodeFormat.QR_CODE, 160, 160, hintMap);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            qrcodeDisplay.setImageBitmap(bitmap);
            qrcodeDisplay.setScaleType(ImageView.ScaleType.FIT_XY);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Each toggle writes its flag into the request, republishes it and marks the activity
        // dirty. Unlike name edits, the toggles do not relabel the submit button.
        autoPay.setOnCheckedChangeListener((compoundButton, b) -> {
            request.getNewSettings().setAutoPay(b);
            model.select(request);
            parentActivity.dirty = true;
        });
        allActivity.setOnCheckedChangeListener((compoundButton, b) -> {
            request.getNewSettings().setShowAllActivity(b);
            model.select(request);
            parentActivity.dirty = true;
        });
        // Only non-empty text is copied into the tile title and the request. Deleting "Ab" one
        // character at a time stores "A" and then skips the empty string, so the request keeps
        // "A".
        accountName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    accountTileName.setText(charSequence);
                    request.getNewSettings().setName(charSequence.toString());
                    model.select(request);

                    parentActivity.dirty = true;
                    submitButton.setText("Update");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // A null list is swapped for an empty one only for this logging loop. The request itself
        // is not changed.
        List<AccountStaffAndStatus> staffs = request.getNewSettings().getAccountStaffAndStatusList();
        if (staffs == null) staffs = new ArrayList<>();
        if (!staffs.isEmpty()) {
            for (AccountStaffAndStatus s : staffs) {
                Log.e(TAG, "Name    : " + s.getName());
                Log.e(TAG, "Country : " + s.getPhoneCountryCode());
                Log.e(TAG, "Phone   : " + s.getPhoneNumber());
                Log.e(TAG, "Staff   : " + s.getStaffType());
            }
        } else {
            Log.d(TAG, "Staff is 0");
        }
        // Camera, attach and rotate act on ACTION_DOWN of the ImageButton inside each CustomFAB.
        // Returning true consumes every event, so ordinary click handling never runs. requestCode
        // is set before askPermissions because both askPermissions and the permission callback
        // branch on it.
        ImageButton ibCamera = selfieCamera.findViewById(R.id.imgButton);
        ibCamera.setOnTouchListener((view1, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    requestCode = TAKE_PHOTO;
                    askPermissions(permissionsLauncher);
                    break;
            }
            return true;
        });

        ImageButton ibAttach = selfieAttach.findViewById(R.id.imgButton);
        ibAttach.setOnTouchListener((view12, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    requestCode = ATTACH_PHOTO;
                    askPermissions(permissionsLauncher);
                    break;
            }
            return true;
        });

        ImageButton ibRotate = selfieRotate.findViewById(R.id.imgButton);
        ibRotate.setOnTouchListener((view13, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The tile's drawable must be a BitmapDrawable or this cast throws. The bitmap
                    // is turned 90 degrees counterclockwise and shown in both the tile and the
                    // activity logo. Clearing the logo id stops the request pointing at the stored
                    // image, and the JPEG of the turned bitmap becomes the account picture on the
                    // next main-thread pass.
                    BitmapDrawable drawable = (BitmapDrawable) tileImageView.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    Bitmap rotated = rotateImage(bitmap, -90);
                    tileImageView.clearImage();
                    tileImageView.setImageBitmap(rotated);
                    accountImage.setImageBitmap(rotated);
                    request.getNewSettings().getLogo().setImageId("");
                    tileImageView.post(() -> {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        rotated.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        state.setAccountPicture(stream.toByteArray());
                    });
                    parentActivity.dirty = true;
                    submitButton.setText("Update");

                    break;
            }
            return true;
        });

        // On screens below 300 dpi the pinch-and-move helper image is enlarged by 1.2 on both
        // axes.
        int density = getResources().getDisplayMetrics().densityDpi;
        Log.w(TAG, "Density dpi: " + density);
        if (density < 300) {
            ImageView im = view.findViewById(R.id.pinch_move_helper);
            im.setScaleX(1.2f);
            im.setScaleY(1.2f);
        }

        // The currency locale is the device default, or en_ZA when the logged-in user's dialling
        // code is 27. FLOOR with zero fraction digits drops the cents, so 1234.99 formats as 1234.
        // Any comma in the output becomes a dot, so a grouped "1,234" shows as "1.234".
        Locale locale = Locale.getDefault();

        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            locale = new Locale("en", "ZA");
        }

        NumberFormat format;
        format = NumberFormat.getCurrencyInstance(locale);

        format.setMaximumFractionDigits(0);
        format.setMinimumFractionDigits(0);
        format.setRoundingMode(RoundingMode.FLOOR);
        tileBalance.setText(format.format(selectedProfile.getDisplayBalance()).replace(",", "."));


        // Lists the profile's tile items in rows inflated from tile_listview_view.
        TileTaskListAdapter adapter = new TileTaskListAdapter(parentActivity, R.layout.tile_listview_view, selectedProfile.getTileListItems());
        tilelistItems.setAdapter(adapter);
    }

    //region Implemented methods
    @Override
    public void addButtonClicked(Intent intent) {


        // Builds the lookup URL the same way onViewCreated does, then handles an add or an edit
        // depending on the intent action. getAction() must not be null, or the equals calls throw.
        String bizoneURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
        if (bizoneURL.contains("dev02.")) {
            bizoneURL = getResources().getString(R.string.service_phoenix_baseURL);
        } else if (bizoneURL.contains("api-qa.")) {
            bizoneURL = getResources().getString(R.string.service_phoenix_qaURL);
        } else if (bizoneURL.contains("api.")) {
            bizoneURL = getResources().getString(R.string.service_phoenix_prodURL);
        } else if (bizoneURL.contains("int01.")) {
            bizoneURL = getResources().getString(R.string.service_phoenix_intURL);
        }
        String url = bizoneURL + getResources().getString(R.string.url_phoenix_friend_find);
        // The slot number, or -1 when the extra is missing. It becomes FindImageId's memberId, and
        // only 1 and 2 fill a slot there.
        int position = intent.getIntExtra("position", -1);
        Log.w(TAG, "Position: " + position);
        if (intent.getAction().equals("editcheck_add_staff")) {

            // The new staff member is built from the "staff_name", "staff_phone", "staff_idd" and
            // "staff_role" extras, with a "defaultPerson" image that has empty bytes. FindImageId
            // copies every field except the image, so the lookup result decides the picture that
            // is finally stored.
            TypeOfAccountStaffAndStatus staff = new TypeOfAccountStaffAndStatus();
            staff.setName(intent.getStringExtra("staff_name"));
            staff.setPhoneNumber(intent.getStringExtra("staff_phone"));
            staff.setPhoneCountryCode(intent.getStringExtra("staff_idd"));
            staff.setStatus("Invited");
            staff.setStaffType(intent.getStringExtra("staff_role"));

            Image image = new Image();
            image.setImageBytes(new byte[]{});
            image.setFace(false);
            image.setImageId("defaultPerson");
            staff.setImage(image);

            // The typed getSerializableExtra(String, Class) overload exists from API 33. Older
            // releases use the untyped call with a cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                staff.setBusinessType(intent.getSerializableExtra("businessType", BusinessType.class));
            } else {
                staff.setBusinessType((BusinessType)intent.getSerializableExtra("businessType"));
            }

            // An existing staff member is matched by country code and number joined with no
            // separator. For example, "27" and "821234567" become "27821234567", and this is
            // compared with every entry in supportStaff.
            boolean contains = false;
            String inphone = staff.getPhoneCountryCode() + staff.getPhoneNumber();
            for (TypeOfAccountStaffAndStatus s : supportStaff) {
                String phone = s.getPhoneCountryCode() + s.getPhoneNumber();
                if (inphone.equals(phone)) {
                    contains = true;
                    break;
                }
            }

            if (!contains) {
                // Owners are compared in the "code-number" form, with the codes trimmed and the
                // owner's number trimmed. A new number equal to any entry in
                // AccountSettingsActivity.owners is refused as an owner.
                String newStaffIdd = String.format("%s-%s", staff.getPhoneCountryCode().trim(), staff.getPhoneNumber());
                boolean alreadyOwner = false;
                for (TypeOfOwnerRoleAndStatus s : AccountSettingsActivity.owners) {
                    String owner = String.format("%s-%s", s.getPhoneCountryCode().trim(), s.getPhoneNumber().trim());
                    if (Objects.equals(newStaffIdd, owner)) {
                        alreadyOwner = true;
                        break;
                    }
                }
                // Only a number that is neither existing staff nor an owner marks the activity
                // dirty and starts the lookup, which fills the slot given by position.
                if (!alreadyOwner) {
                    parentActivity.dirty = true;
                    submitButton.setText("Update");
                    FindImageId imageBackground = new FindImageId(parentActivity);
                    Log.e(TAG, "Before finding image name: " + staff.getName());
                    Log.e(TAG, "Before finding image idd : " + staff.getPhoneCountryCode());
                    Log.e(TAG, "Before findimg image tel : " + staff.getPhoneNumber());
                    Log.e(TAG, "Before findimg image pos : " + position);
                    imageBackground.execute(url, staff, position);
                } else {
                    // The snackbar's layout params are cast to FrameLayout.LayoutParams, which
                    // holds only if its parent lays out with FrameLayout params. It is centred
                    // vertically with small margins, orange with white text, and the Roboto font
                    // is loaded from assets each time it is shown.
                    String message = parentActivity.getResources().getString(R.string.relationshipbanker_is_owner);
                    Snackbar snackbar = Snackbar.make(submitButton, message, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.setMargins(10, 10, 10, 0);
                    snackbar.getView().setLayoutParams(params);
                    snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTypeface(Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf"));
                    snackbar.show();
                }
            } else {
                // Same styled snackbar, shown when the number already belongs to a staff slot.
                String message = parentActivity.getResources().getString(R.string.relationshipbanker_is_existing);
                Snackbar snackbar = Snackbar.make(submitButton, message, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                params.gravity = Gravity.CENTER_VERTICAL;
                params.setMargins(10, 10, 10, 0);
                snackbar.getView().setLayoutParams(params);
                snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf"));
                snackbar.show();
            }
        } else if (intent.getAction().equals("editcheck_edit_staff")) {
            Log.d(TAG, "Inside Edit Staff>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            // oldValue copies the current occupant's name and number from the slot's tag, so that
            // slot must be filled. Nothing happens unless position is positive.
            TypeOfAccountStaffAndStatus oldValue = new TypeOfAccountStaffAndStatus();
            if (position == 1) {
                oldValue.setName(((TypeOfAccountStaffAndStatus) supportStaff1.getTag()).getName());
                oldValue.setPhoneCountryCode(((TypeOfAccountStaffAndStatus) supportStaff1.getTag()).getPhoneCountryCode());
                oldValue.setPhoneNumber(((TypeOfAccountStaffAndStatus) supportStaff1.getTag()).getPhoneNumber());
            } else if (position == 2) {
                oldValue.setName(((TypeOfAccountStaffAndStatus) supportStaff2.getTag()).getName());
                oldValue.setPhoneCountryCode(((TypeOfAccountStaffAndStatus) supportStaff2.getTag()).getPhoneCountryCode());
                oldValue.setPhoneNumber(((TypeOfAccountStaffAndStatus) supportStaff2.getTag()).getPhoneNumber());
            }
            Log.d(TAG, "Position: " + position);
            Log.d(TAG, "Oldstaff name: " + oldValue.getName());
            if (position > 0) {
                TypeOfAccountStaffAndStatus staff = new TypeOfAccountStaffAndStatus();
                staff.setName(intent.getStringExtra("staff_name"));
                staff.setPhoneNumber(intent.getStringExtra("staff_phone"));
                staff.setPhoneCountryCode(intent.getStringExtra("staff_idd"));
                staff.setStatus("Invited");
                staff.setStaffType(intent.getStringExtra("staff_role"));
                Log.e(TAG, "New value name : " + staff.getName());
                Log.e(TAG, "New value idd  : " + staff.getPhoneCountryCode());
                Log.e(TAG, "New value tel  : " + staff.getPhoneNumber());
                Log.e(TAG, "New value type : " + staff.getStaffType());

                // Name, code and number must all match for a duplicate here. Changing just the
                // name of an existing number passes this check. The entry being edited is not
                // compared with itself.
                String findStaff = staff.getPhoneCountryCode() + staff.getPhoneNumber() + staff.getName();
                // A null staff list is replaced in the request by an empty one, so the duplicate
                // loop can run and later code sees a list.
                if (request.getNewSettings().getAccountStaffAndStatusList() == null)
                    request.getNewSettings().setAccountStaffAndStatusList(new ArrayList<>());
                boolean contain = false;
                // Example: editing slot 1 to "27"/"822"/"Bob" while slot 2 already holds
                // "27"/"822"/"Bob" sets contain, shows the toast and returns. Nothing is removed
                // and no lookup starts.
                for (AccountStaffAndStatus s : request.getNewSettings().getAccountStaffAndStatusList()) {
                    if (Objects.equals(s.getPhoneCountryCode(), oldValue.getPhoneCountryCode()) &&
                            Objects.equals(s.getPhoneNumber(), oldValue.getPhoneNumber())) {
                        continue;
                    }
                    String staffToBeAdded = s.getPhoneCountryCode() + s.getPhoneNumber() + s.getName();
                    if (findStaff.equals(staffToBeAdded)) {
                        contain = true;
                        break;
                    }
                }

                if (contain) {
                    Toast.makeText(getContext(), "Staff with number " + intent.getStringExtra("staff_phone") + " already exist.", Toast.LENGTH_LONG).show();
                    return;
                }

                if (Objects.nonNull(oldValue)) {
                    Log.d(TAG, "Oldstaff Name : " + oldValue.getName() + "<<");
                    Log.d(TAG, "Oldstaff Phone: " + oldValue.getPhoneNumber() + "<<");
                    Log.d(TAG, "Oldstaff IDD  : " + oldValue.getPhoneCountryCode() + "<<");

                    // Only the first entry with the same code and number is removed. The slot's
                    // tag keeps the old person until the lookup fills the slot.
                    for (int i = 0; i < supportStaff.size(); i++) {
                        TypeOfAccountStaffAndStatus r = supportStaff.get(i);
                        Log.d(TAG, "Oldstaff1 Name : " + r.getName() + "<<");
                        Log.d(TAG, "Oldstaff1 Phone: " + r.getPhoneNumber() + "<<");
                        Log.d(TAG, "Oldstaff1 IDD: " + r.getPhoneCountryCode() + "<<");
                        if (oldValue.getPhoneCountryCode().equals(r.getPhoneCountryCode()) &&
                                oldValue.getPhoneNumber().equals(r.getPhoneNumber())) {
                            Log.w(TAG, "Removing oldStaff from list " + supportStaff.get(i).getName());
                            supportStaff.remove(i);
                            Log.w(TAG, "List size: " + supportStaff.size());
                            break;
                        }

                    }

                    // The activity is marked dirty before the lookup finishes. If the lookup then
                    // fails with an error other than INVALID_PHONENUMBER, the old entry is already
                    // gone from supportStaff, while the slot's tag still holds it.
                    parentActivity.dirty = true;
                    submitButton.setText("Update");
                    Log.w(TAG, "List size: " + supportStaff.size());
                    for (TypeOfAccountStaffAndStatus s : supportStaff) {
                        Log.w("CURRENT", s.getName());
                    }
                }

                FindImageId imageBackground = new FindImageId(parentActivity);
                Log.e(TAG, "Before finding image name: " + staff.getName());
                Log.e(TAG, "Before finding image idd : " + staff.getPhoneCountryCode());
                Log.e(TAG, "Before findimg image tel : " + staff.getPhoneNumber());
                Log.w(TAG, "List size: " + supportStaff.size());
                // position is read again from the intent, giving the same slot number as above.
                imageBackground.execute(url, staff, intent.getIntExtra("position", -1));

            }

        }
    }
    //endregion

    private void askPermissions(ActivityResultLauncher<String[]> permissionsLauncher) {
        // If the needed permissions are missing, this only launches the permission request, and
        // its callback in onViewCreated continues the action. Otherwise it runs the same camera or
        // file launch directly. The two copies of that launch code must be kept in step.
        Log.w(TAG, "Asking permissions on 954");
        if (requestCode == TAKE_PHOTO && !hasPermissions(CAMERA_PERMISSION)) {
            permissionsLauncher.launch(CAMERA_PERMISSION);
        } else if (requestCode == ATTACH_PHOTO && !hasPermissions(FILE_PERMISSION)) {
            permissionsLauncher.launch(FILE_PERMISSION);
        } else {
            // With requestCode at -1 neither branch runs and nothing is launched.
            if (requestCode == TAKE_PHOTO) {
                Log.w(TAG, "LAUNCH CAMERA INTENT");
                photoFile = null;
                Bundle photoBundle = new Bundle();
                try {
                    photoFile = createImageFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                if (photoFile != null) {
                    photoBundle.putString("imagePath", photoFile.getAbsolutePath());
                    String extension = photoFile.getName().substring(photoFile.getName().lastIndexOf(".") + 1);
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(parentActivity,
                                "za.co.talderex.priviro.fileprovider", photoFile));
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
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setFlags(intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                requestCode = ATTACH_PHOTO;
                activityResult.launch(intent);
            }
        }
    }

    /**
     * Returns true only when every listed permission is granted, and stops at the first one that
     * is not. A null array gives false, and an empty array gives true because the loop never runs.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(parentActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Log.d("PERMISSIONS", "Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressWarnings("ConstantConditions")
    class FindImageId extends BackgroundTask {
        private GenericPhoneRequest mRequest;
        private String dataToSubmit;
        private int memberId;
        /**
         * A fresh copy is made per run. It is this copy, not the caller's object, that ends up in
         * the slot's tag and in supportStaff.
         */
        private TypeOfAccountStaffAndStatus staff = new TypeOfAccountStaffAndStatus();
        private Context context;

        FindImageId(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object... arguments) {
            // The request body carries device info built from the logged-in user's number and
            // dialling code, the user id, and the staff member's number and country code.
            mRequest = new GenericPhoneRequest();
            mRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            String mainUri = arguments[0].toString();
            mRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            memberId = (int) arguments[2];
            // Copies name, number, code, staff type, business type, status, id and customer id
            // from the argument. The image is not copied, because onPostExecute sets it from the
            // lookup result.
            staff = new TypeOfAccountStaffAndStatus();
            staff.setName(((TypeOfAccountStaffAndStatus) arguments[1]).getName());
            staff.setPhoneCountryCode(((TypeOfAccountStaffAndStatus) arguments[1]).getPhoneCountryCode());
            staff.setPhoneNumber(((TypeOfAccountStaffAndStatus) arguments[1]).getPhoneNumber());
            staff.setStaffType(((TypeOfAccountStaffAndStatus) arguments[1]).getStaffType());
            staff.setBusinessType(((TypeOfAccountStaffAndStatus) arguments[1]).getBusinessType());
            staff.setStatus(((TypeOfAccountStaffAndStatus) arguments[1]).getStatus());
            staff.setId(((TypeOfAccountStaffAndStatus) arguments[1]).getId());
            staff.setCustomerId(((TypeOfAccountStaffAndStatus) arguments[1]).getCustomerId());

            Log.w(TAG, "After Transfer of staff: Name  : " + staff.getName());
            Log.w(TAG, "After Transfer of staff: Phone : " + staff.getPhoneNumber());
            Log.w(TAG, "After Transfer of staff: Type  : " + staff.getStaffType());
            mRequest.setPhoneNumber(staff.getPhoneNumber());
            mRequest.setPhoneCountryCode(String.valueOf(staff.getPhoneCountryCode()));
            memberId = (int) arguments[2];
            Log.w(TAG, "Member id: " + memberId);
            StringBuilder lines = new StringBuilder();
            ByteArrayOutputStream content = new ByteArrayOutputStream();

            // The request is serialised to JSON with GsonHelper.customGson and buffered as trimmed
            // UTF-8 bytes. Content-Length is set from that buffer's size.
            dataToSubmit = GsonHelper.customGson.toJson(mRequest);
            System.out.println(dataToSubmit);

            try {
                if (dataToSubmit.length() > 0) {
                    content.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                }
                URL url = new URL(mainUri);
                System.out.println("Connecting to: " + arguments[0].toString());
                System.out.println("Submitting   : " + dataToSubmit);

                // A JSON POST that accepts gzip, sends the bearer token from
                // AccountsActivity.accessToken, and uses 15-second connect and read timeouts with
                // caching off.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept-Encoding", "gzip,deflate");

                int postDataLength = content.toByteArray().length;
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(content.toByteArray());
                wr.flush();


                // HTTP 200 reads the body, through a GZIPInputStream when Content-Encoding is
                // "gzip". Any other status produces a FindFriendResponse carrying NETWORK_ERROR
                // and "[status] message", such as "[404] Not Found". An IOException produces
                // IO_ERROR with the exception text. onPostExecute therefore always receives JSON
                // to parse.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Reader in;
                    if ("gzip".equals(conn.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(conn.getInputStream());
                    }

                    // Reads one character at a time until read() returns -1, appending each to
                    // lines.
                    for (; ; ) {
                        int rsz = in.read();
                        if (rsz < 0) break;
                        lines.append((char) rsz);
                    }
                    in.close();

                } else {
                    FindFriendResponse bzError = new FindFriendResponse();
                    bzError.setErrorCode((ErrorCode.NETWORK_ERROR));
                    bzError.setErrorCodeMessage(String.format("[%s] %s", responseCode, conn.getResponseMessage()));
                    lines.append(GsonHelper.customGson.toJson(bzError));
                }

                conn.disconnect();

            } catch (IOException e) {
                FindFriendResponse bzError = new FindFriendResponse();
                bzError.setErrorCode((ErrorCode.IO_ERROR));
                bzError.setErrorCodeMessage(e.getMessage());
                lines.append(GsonHelper.customGson.toJson(bzError));
                e.printStackTrace();
            }
            return lines;
        }

        /**
         * Encodes the slot's image as JPEG into the image, keeps it in the image folder under its
         * id and shows it in the slot memberId (1 or 2). Posted through
         * CheckAccountPersonalSettingsFragmentFindImageIdRunnable.
         */
        void applyImage(Bitmap bitmap, ByteArrayOutputStream fileBytes, Image image, BitmapDrawable drawable) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileBytes);
            image.setImageBytes(fileBytes.toByteArray());
            File dir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File localfile = new File(dir + File.separator + image.getImageId() + ".jpg");
            try (OutputStream f = new BufferedOutputStream(new FileOutputStream(localfile))) {
                f.write(image.getImageBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // memberId 1 selects slot 1, and any other value selects slot 2.
            TileImageView slot = memberId == 1 ? sup1 : sup2;
            slot.clearImage();
            slot.setImageDrawable(drawable);
        }

        @Override
        protected void onPostExecute(Object result) {
            // result is the StringBuilder from startInBackground. Its text is parsed as a
            // FindFriendResponse, whose numeric error code is compared with ErrorCode ordinals.
            Log.e("OWNER", result.toString());
            Log.w(TAG, "List size: " + supportStaff.size());
            try {

                FindFriendResponse response = GsonHelper.customGson.fromJson(result.toString(), FindFriendResponse.class);
                Log.w(TAG, "" + response);


                // Three outcomes. SUCCESS shows the person with the returned image.
                // INVALID_PHONENUMBER still places the person in the slot, with a tinted
                // silhouette. Any other code shows an error dialog and leaves the slot and lists
                // as they were.
                if (response.getErrorCode() != ErrorCode.SUCCESS.ordinal()) {
                    if (response.getErrorCode() == ErrorCode.INVALID_PHONENUMBER.ordinal()) {

                        Log.d("LISTSIZE_INVALID", "Supportstaff list size: " + supportStaff.size());
                        if (supportStaff.size() > 0) {
                            Log.v("LISTSIZE_INVALID", "Staff: " + supportStaff.get(0).getName());
                        }

                        Log.w(TAG, "After Image of staff: Name  : " + staff.getName());
                        Log.w(TAG, "After Image of staff: Phone : " + staff.getPhoneNumber());
                        Log.w(TAG, "After Image of staff: Type  : " + staff.getStaffType());
                        // Placeholder image with id "defaultPerson" and no face. Its bytes are
                        // filled in by the runnable posted below.
                        Image image = new Image();
                        image.setFace(false);
                        image.setImageId("defaultPerson");
                        image.setImageBytes(new byte[0]);
                        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
                        BitmapDrawable dwr = new BitmapDrawable(getResources(), b);
                        int color = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
                        DrawableCompat.wrap(dwr).setTint(color);
                        Bitmap bitmap = dwr.getBitmap();
                        ByteArrayOutputStream fileBytes = new ByteArrayOutputStream();
                        // memberId picks the slot. Any other value skips the slot updates but
                        // still rebuilds the request list below.
                        switch (memberId) {
                            case 1:
                                // The slot's previous occupant, read from the tag, is removed
                                // before the new copy goes in, so each slot has at most one entry
                                // in supportStaff.
                                supportStaff.remove(supportStaff1.getTag());
                                sup1.clearImage();
                                sup1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                sup1.setScaleX(1f);
                                sup1.setScaleY(1f);
                                sup1.setAlpha(0.6f);
                                // Posted to the main queue. It encodes the silhouette as JPEG into
                                // the placeholder image and writes "defaultPerson.jpg" to the
                                // image directory only if that file does not exist yet, then shows
                                // the silhouette.
                                sup1.post(() -> {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileBytes);
                                    image.setImageBytes(fileBytes.toByteArray());

                                    File dir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }

                                    File localfile = new File(dir + File.separator + image.getImageId() + ".jpg");

                                    if (!localfile.exists()) {
                                        OutputStream f = null;
                                        try {
                                            f = new BufferedOutputStream(new FileOutputStream(localfile));
                                            f.write(image.getImageBytes());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (f != null) {
                                                try {
                                                    f.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    sup1.clearImage();
                                    sup1.setImageDrawable(dwr);

                                });
                                // Slot 1's bar is shown at once. Slot 2's bar is shown inside its
                                // posted runnable instead.
                                support_1.setVisibility(View.VISIBLE);


                                supportTitle1.setText(staff.getName());
                                supportPhone1.setText(staff.getPhoneNumber());
                                supportPhone1.setTag(staff.getPhoneCountryCode());
                                supportRole1.setText(staff.getStaffType());
                                staff.setImage(image);
                                supportStaff1.setTag(staff);
                                // Slot 1 is inserted at index 0, as in the success path below,
                                // so the list stays in slot order whatever the arrival order.
                                supportStaff.add(0, staff);

                                break;
                            case 2:
                                supportStaff.remove(supportStaff2.getTag());
                                Log.w(TAG, "Adding Member 2");
                                sup2.clearImage();
                                sup2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                sup2.setScaleX(1f);
                                sup2.setScaleY(1f);
                                sup2.setAlpha(0.6f);
                                sup2.post(() -> {

                                    b.compress(Bitmap.CompressFormat.JPEG, 100, fileBytes);
                                    image.setImageBytes(fileBytes.toByteArray());

                                    File dir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }

                                    File localfile = new File(dir + File.separator + image.getImageId() + ".jpg");

                                    if (!localfile.exists()) {
                                        OutputStream f = null;
                                        try {
                                            f = new BufferedOutputStream(new FileOutputStream(localfile));
                                            f.write(image.getImageBytes());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (f != null) {
                                                try {
                                                    f.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    sup2.clearImage();
                                    sup2.setImageDrawable(dwr);
                                    support_2.setVisibility(View.VISIBLE);
                                });
                                supportTitle2.setText(staff.getName());
                                supportPhone2.setText(staff.getPhoneNumber());
                                supportPhone2.setTag(staff.getPhoneCountryCode());
                                supportRole2.setText(staff.getStaffType());
                                staff.setImage(image);
                                supportStaff2.setTag(staff);
                                // On this path slot 2 is appended, so [A] becomes [A, B], and with
                                // slot 1 empty it lands at index 0.
                                supportStaff.add(staff);
                                break;
                        }
                        // The request's staff list is replaced by AccountStaffAndStatus entries
                        // built from supportStaff in its order. Index 0 therefore stays slot 1,
                        // which the slot delete handlers depend on.
                        request.getNewSettings().setAccountStaffAndStatusList(new ArrayList<>());
                        Log.w(TAG, "After Image2: Name  : " + staff.getName());
                        Log.w(TAG, "After Image2: Phone : " + staff.getPhoneNumber());
                        Log.w(TAG, "After Image2: Type  : " + staff.getStaffType());
                        Log.w(TAG, "Support staff size: " + supportStaff.size());
                        if (!supportStaff.isEmpty()) {
                            for (TypeOfAccountStaffAndStatus s : supportStaff) {
                                AccountStaffAndStatus accountStaff = new AccountStaffAndStatus();
                                accountStaff.setImage(s.getImage());
                                accountStaff.setName(s.getName());
                                accountStaff.setStatus(s.getStatus());
                                accountStaff.setPhoneNumber(s.getPhoneNumber());
                                accountStaff.setPhoneCountryCode(s.getPhoneCountryCode());
                                accountStaff.setCustomerId(s.getCustomerId());
                                accountStaff.setId(s.getId());
                                accountStaff.setStaffType(s.getStaffType());

                                request.getNewSettings().getAccountStaffAndStatusList().add(accountStaff);
                            }
                        }
                        model.select(request);

                        for (AccountStaffAndStatus ss : request.getNewSettings().getAccountStaffAndStatusList()) {
                            Log.d(TAG, "After adding: Name: " + ss.getName());
                            Log.d(TAG, "After adding: IDD : " + ss.getPhoneCountryCode());
                            Log.d(TAG, "After adding: Tel : " + ss.getPhoneNumber());
                            Log.d(TAG, "Role adding: Role : " + ss.getStaffType());
                        }

                        model.select(request);
                        Log.e(TAG, "Request size: " + request.getNewSettings().getAccountStaffAndStatusList().size());
                        // Hidden here because this early return skips the keyboard step at the end
                        // of the method.
                        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);
                        return;
                    } else {
                        // The dialog shows "[code] message" using the numeric code. The slot's tag
                        // and supportStaff are left unchanged.
                        AlertDialog.Builder builder;
                        String theme = sharedPreferences.getString("theme", "DARK");
                        if (theme.equals("LIGHT")) {
                            builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle_Light);
                        } else {
                            builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle_Dark);
                        }

                        builder.setCancelable(true)
                                .setMessage(String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()))
                                .setTitle("Invite Error!")
                                .setIcon(R.drawable.ic_question_amber)
                                .setNeutralButton("OK", (dialog, which) -> {
                                    dialog.dismiss();
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    }
                } else {
                    // The friend's image bytes are written to "<imageId>.jpg" in the app's image
                    // directory, replacing any earlier file, but only when the bytes and the id
                    // are both non-empty.
                    Image image = response.getFriend().getImage();
                    byte[] imageBytes = response.getFriend().getImage().getImageBytes();
                    String imagefilename = response.getFriend().getImage().getImageId();

                    if (imageBytes.length > 0 && !imagefilename.isEmpty()) {
                        File dir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        File localfile = new File(dir + File.separator + imagefilename + ".jpg");
                        OutputStream f = null;
                        try {
                            f = new BufferedOutputStream(new FileOutputStream(localfile));
                            f.write(imageBytes);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (f != null) {
                                try {
                                    f.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    switch (memberId) {
                        case 1:
                            supportStaff.remove(supportStaff1.getTag());
                            sup1.clearImage();
                            sup1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            sup1.setScaleX(1f);
                            sup1.setScaleY(1f);
                            sup1.setAlpha(0.6f);
                            sup1.setImageURL(parentActivity, image.getImageId(), image.isFace(), true, null);

                            support_1.setVisibility(View.VISIBLE);

                            supportTitle1.setText(staff.getName());
                            supportPhone1.setText(staff.getPhoneNumber());
                            supportPhone1.setTag(staff.getPhoneCountryCode());
                            supportRole1.setText(staff.getStaffType());
                            supportStaff1.setTag(staff);
                            staff.setImage(image);

                            // memberId - 1 is index 0 here, so slot 1 is placed first: [B] becomes
                            // [A, B].
                            supportStaff.add(memberId - 1, staff);
                            break;
                        case 2:
                            supportStaff.remove(supportStaff2.getTag());
                            sup2.clearImage();
                            sup2.setImageURL(parentActivity, image.getImageId(), image.isFace(), true, null);
                            sup2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            sup2.setScaleX(1f);
                            sup2.setScaleY(1f);
                            sup2.setAlpha(0.6f);
                            support_2.setVisibility(View.VISIBLE);

                            supportTitle2.setText(staff.getName());
                            supportPhone2.setText(staff.getPhoneNumber());
                            supportPhone2.setTag(staff.getPhoneCountryCode());
                            supportRole2.setText(staff.getStaffType());
                            supportStaff2.setTag(staff);
                            staff.setImage(image);

                            // Slot 2 goes to index 0 only when the list is empty, which happens
                            // when slot 1 holds no one. A later slot-1 insert at index 0 then
                            // pushes it to index 1.
                            if (supportStaff.isEmpty())
                                supportStaff.add(0, staff);
                            else
                                supportStaff.add(1, staff);
                            break;
                    }
                    Log.w(TAG, "After adding :" + supportStaff.size());
                    // Same rebuild as on the INVALID_PHONENUMBER path, so the request list follows
                    // supportStaff's slot order.
                    request.getNewSettings().setAccountStaffAndStatusList(new ArrayList<>());
                    if (!supportStaff.isEmpty()) {
                        for (TypeOfAccountStaffAndStatus s : supportStaff) {
                            AccountStaffAndStatus accountStaff = new AccountStaffAndStatus();
                            accountStaff.setImage(s.getImage());
                            accountStaff.setName(s.getName());
                            accountStaff.setStatus(s.getStatus());
                            accountStaff.setPhoneNumber(s.getPhoneNumber());
                            accountStaff.setPhoneCountryCode(s.getPhoneCountryCode());
                            accountStaff.setCustomerId(s.getCustomerId());
                            accountStaff.setId(s.getId());
                            accountStaff.setStaffType(s.getStaffType());

                            request.getNewSettings().getAccountStaffAndStatusList().add(accountStaff);
                        }
                    }
                    model.select(request);

                    for (AccountStaffAndStatus s : request.getNewSettings().getAccountStaffAndStatusList()) {
                        Log.d(TAG, "After adding: Name: " + s.getName());
                        Log.d(TAG, "After adding: IDD : " + s.getPhoneCountryCode());
                        Log.d(TAG, "After adding: Tel : " + s.getPhoneNumber());
                        Log.d(TAG, "Role adding: Role : " + s.getStaffType());
                    }
                }

            } catch (Exception e) {
                // Any failure, such as unparsable JSON or a missing friend object, is printed and
                // the method returns before the keyboard step.
                e.printStackTrace();
                return;
            }
            // Wrapped because getActivity() returns null once the fragment is detached, and the
            // call would then throw.
            try {
                imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);
            } catch (Exception e) {    /*do nothing*/
            }
        }
    }

    /**
     * Turns a captured or picked image into a tile-sized bitmap. params are [0] the Uri and [1]
     * the target view. It fixes EXIF rotation, scales to cover a 4:3 box half the window wide,
     * centre-crops, and keeps the JPEG bytes that onPostExecute decodes.
     */
    private class GetImage extends BackgroundTask {
        private Object imageV;
        /**
         * imageBytes holds the final JPEG. newWidth and newHeight are the target tile size in
         * pixels.
         */
        private byte[] imageBytes;
        private float newWidth;
        private float newHeight;
        @SuppressWarnings("FieldCanBeLocal")
        private float density;

        GetImage(@NonNull Context context) {
            super((context));
        }

        @Override
        protected Object startInBackground(Object... params) {
            // Glide skips both the disk and memory caches and prefers RGB_565 on low-RAM devices,
            // so every pick is decoded fresh.
            ActivityManager manager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            RequestOptions options = manager.isLowRamDevice() ?
                    new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.PREFER_RGB_565).skipMemoryCache(true)
                    : new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.PREFER_ARGB_8888).skipMemoryCache(true);
            Bitmap result = null;
            try {
                Uri imageSelected = (Uri) params[0];
                imageV = params[1];
                int orientation = 0;

                // A null authority marks the path-only Uri built for a camera capture, so
                // photoFile is read directly. Any other Uri is opened through the content
                // resolver.
                if (imageSelected.getAuthority() == null) {
                    Bitmap selectedImageBitmap = null;
                    if (photoFile.exists()) {
                        try (InputStream exifInputStream = new FileInputStream(photoFile)) {
                            ExifInterface exifInterface = new ExifInterface(exifInputStream);
                            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.e("PATH", "PhotoFile: " + photoFile.getAbsolutePath());
                        selectedImageBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                    }
                    result = selectedImageBitmap;
                } else {
                    // The content stream is opened only to read the EXIF orientation and then
                    // closed. Glide loads the Uri separately, and submit().get() blocks until the
                    // decode finishes, which Glide does not allow on the main thread.
                    InputStream input = parentActivity.getContentResolver().openInputStream(imageSelected);
                    try {
                        ExifInterface exif = new ExifInterface(input);
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    } finally {
                        if (input != null) input.close();
                    }
                    result = Glide
                            .with(parentActivity)
                            .asBitmap()
                            .load(imageSelected)
                            .apply(options)
                            .submit()
                            .get();
                }

                try {
                    Bitmap resultBitmap = result;
                    Log.e("WHOAMI", "Orientation: " + orientation);

                    // Rotates clockwise by the EXIF angle. Normal, undefined and mirrored
                    // orientations are left as they are.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_NORMAL:
                        case ExifInterface.ORIENTATION_UNDEFINED:
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            resultBitmap = rotateImage(resultBitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            resultBitmap = rotateImage(resultBitmap, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            resultBitmap = rotateImage(resultBitmap, 270);
                            break;
                    }

                    result = resultBitmap;
                    // Window width: on API 30 and up, the window bounds minus the system bar
                    // insets; below that, the display's widthPixels.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        WindowMetrics metrics = parentActivity.getWindowManager().getCurrentWindowMetrics();
                        Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                        newWidth = (metrics.getBounds().width() - insets.left - insets.right);
                    } else {
                        DisplayMetrics metrics = new DisplayMetrics();
                        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        newWidth = metrics.widthPixels;
                    }
                    @SuppressWarnings("deprecation")
                    Display display = parentActivity.getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    DisplayMetrics metrics = parentActivity.getResources().getDisplayMetrics();
                    density = metrics.density;
                    // half the screen width, rounded through dp
                    newWidth = (newWidth / density / 2) * density;
                    // Example: a width of 1080 at density 3 gives 1080 / 3 / 2 * 3 = 540, and the
                    // height is 540 / 4 * 3 = 405, a 4:3 box.
                    newHeight = (newWidth / 4) * 3;
                    int width = result.getWidth();
                    int height = result.getHeight();

                    Log.w("TILE", "Original H: " + height + " W: " + width);
                    // The larger ratio wins, so the scaled image covers the box on both axes. A
                    // 4000x3000 photo has equal ratios of 0.135 and becomes 540x405. A 3000x4000
                    // photo uses 0.18 and becomes 540x720, and a 4000x2000 photo uses 0.2025 and
                    // becomes 810x405.
                    float widthScale = newWidth / width;
                    float heightScale = newHeight / height;
                    Matrix matrix = new Matrix();
                    if (heightScale > widthScale) {
                        matrix.postScale(heightScale, heightScale);
                    } else {
                        matrix.postScale(widthScale, widthScale);
                    }

                    // filter true gives bilinear filtering when the image is shrunk.
                    result = Bitmap.createBitmap(result, 0, 0, width, height, matrix, true);

                    // Only the axis that overshot is cropped around its centre. For 810x405,
                    // centerX is 405, left is 405 - 270 = 135 and right is 675, leaving a width of
                    // 540.
                    if (result.getWidth() > newWidth) {
                        int centerX = (int) (result.getWidth() / 2f);
                        int left = centerX - (int) (newWidth / 2f);
                        int right = centerX + (int) (newWidth / 2f);

                        Log.w("TILE", "New: X : " + left + " xEnd: " + right);
                        result = Bitmap.createBitmap(result, left, 0, right - left, result.getHeight());
                    } else if (result.getHeight() > newHeight) {
                        // centerY is the vertical centre. In the 540x720
                        // example, top is 360-202=158 and the height is 360+202-158=404, one pixel
                        // short of 405 because of int truncation.
                        int centerY = (int) (result.getHeight() / 2f);
                        int top = centerY - (int) (newHeight / 2f);
                        result = Bitmap.createBitmap(result, 0, top, result.getWidth(), centerY + (int) (newHeight / 2f) - top);
                    }
                    // If any step in this block throws, the exception is printed and result is
                    // returned as it stood.
                    ByteArrayOutputStream fileBytes = new ByteArrayOutputStream();
                    result.compress(Bitmap.CompressFormat.JPEG, 100, fileBytes);

                    imageBytes = fileBytes.toByteArray();
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Acts only on a non-null result with a TileImageView target, and always draws into
            // tileImageView. The bitmap is decoded mutable from the stored JPEG, the tile's matrix
            // is recorded into the gesture fields, and the tile is rendered at its current size.
            if (result != null) {
                if (imageV instanceof TileImageView) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inMutable = true;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opts);

                    tileImageView.clearImage();
                    tileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    tileImageView.setImageBitmap(bitmap);
                    tileImageView.setScaleType(ImageView.ScaleType.MATRIX);
                    tileImageView.postInvalidate();
                    matrix.set(tileImageView.getImageMatrix());
                    savedMatrix.set(matrix);
                    ActivityManager manager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                    Bitmap.Config bitmapConfig = manager.isLowRamDevice() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
                    // Uses the tile's current width and height. createBitmap throws if the tile
                    // has not been laid out and either is 0.
                    Bitmap bmp = Bitmap.createBitmap(tileImageView.getWidth(), tileImageView.getHeight(), bitmapConfig);
                    Canvas canvas = new Canvas(bmp);
                    tileImageView.draw(canvas);
                    // On the next main-thread pass the render becomes both the account picture and
                    // the request's logo bytes. The logo id is cleared so the new bytes are used,
                    // the request is republished, and the submit button is enabled and relabelled.
                    tileImageView.post(() -> {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        state.setAccountPicture(stream.toByteArray());
                        request.getNewSettings().getLogo().setImageId("");
                        request.getNewSettings().getLogo().setImageBytes(stream.toByteArray());
                        model.select(request);
                        submitButton.setEnabled(true);
                        submitButton.setText("Update");
                        submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                        accountTileName.setText(accountName.getText());
                        parentActivity.dirty = true;
                    });
                }
            }
        }
    }

    /**
     * A positive angle turns the image clockwise on screen. The result is a new, filtered bitmap
     * with the axes swapped for 90 and 270, so a 400x300 source becomes 300x400.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Returns a drag-and-pinch listener over the shared matrix fields. After every event, a tap
     * included, it applies the matrix to the tile, renders the tile as JPEG into the account
     * picture and the request's logo bytes, clears the logo id, republishes the request, updates
     * the activity logo and marks the activity dirty.
     */
    private View.OnTouchListener onTouchListener() {
        return (view, event) -> {
            dumpEvent(event);
            // Handle touch events here...
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // Snapshots the matrix and the touch point. Later moves measure from here.
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    Log.d(TAG, "mode=DRAG" );
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Zoom starts only if the fingers are more than 10 px apart, which keeps
                    // oldDist away from a near-zero divisor. Closer fingers leave the mode as it
                    // was.
                    oldDist = (float) spacing(event);
                    Log.d(TAG, "oldDist=" + oldDist);
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                        Log.d(TAG, "mode=ZOOM" );
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Any finger lifting ends the gesture. A finger still down does not drag again
                    // until a new ACTION_DOWN.
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Scrollview
                    NestedScrollView scroll = parentActivity.findViewById(R.id.scroll);
                    // Stops the NestedScrollView with id scroll from taking over the move, so
                    // dragging the tile does not scroll the page.
                    scroll.requestDisallowInterceptTouchEvent(true);

                    if (mode == DRAG) {
                        // Example: start (100, 100) and current (130, 90) give a translation of
                        // (30, -10) on top of savedMatrix.
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                    } else if (mode == ZOOM) {
                        float newDist = (float)spacing(event);
                        Log.d(TAG, "newDist=" + newDist);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            // Example: oldDist 100 and newDist 200 give a scale of 2 about mid.
                            // Spacings of 10 px or less are ignored.
                            float scale = (newDist / oldDist);
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                    }
                    break;
            }

            tileImageView.setImageMatrix(matrix);
            // Runs on every event, moves included, and needs the tile's width and height to be
            // non-zero. RGB_565 is used here whatever the device memory.
            Bitmap bmp = Bitmap.createBitmap(tileImageView.getWidth(), tileImageView.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            tileImageView.draw(canvas);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            state.setAccountPicture(stream.toByteArray());

            request.getNewSettings().getLogo().setImageId("");
            request.getNewSettings().getLogo().setImageBytes(stream.toByteArray());
            model.select(request);

            accountImage.setImageBitmap(bmp);

            parentActivity.dirty = true;
            submitButton.setText("Update");
            return true;
        };
    }

    // Show an event in the LogCat view, for debugging
    private void dumpEvent(MotionEvent event) {
        // Action codes index this table. For the pointer actions, action >>
        // ACTION_POINTER_ID_SHIFT gives the bits above the code, so 0x0105 logs "POINTER_DOWN(pid
        // 1)".
        String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
                "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_" ).append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid " ).append(
                    action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")" );
        }
        sb.append("[" );
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#" ).append(i);
            sb.append("(pid " ).append(event.getPointerId(i));
            sb.append(")=" ).append((int) event.getX(i));
            sb.append("," ).append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";" );
        }
        sb.append("]" );
        Log.d("ADDCHECK" , sb.toString());
    }
    /**
     * Distance between the first two pointers, so the event must carry at least two. Points (0, 0)
     * and (30, 40) give 50.
     */
    private double spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
        // Points (100, 200) and (300, 400) give a midpoint of (200, 300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Names the file "JPEG_<yyyyMMdd_HHmmss>.jpg" in the image folder under the app's files
     * directory, creating the folder if needed. The file itself is not created here, because the
     * camera writes it. The timestamp has one-second resolution, so two captures within the same
     * second get the same name.
     */
    private File createImageFile() throws Exception {
        // Create an image file name
        @SuppressWarnings("ConstantConditions")
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File dir = new File(parentActivity.getFilesDir(), parentActivity.getResources().getString(R.string.image_folder));
        try {
            dir.mkdirs();
            return new File(dir, imageFileName + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getCause());
        }
    }
}
