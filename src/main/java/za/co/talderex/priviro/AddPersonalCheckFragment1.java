/*
 * Runs the first form step for adding a personal check account: it collects a funding account, a
 * transfer amount, a name and a tile picture, and writes them into a
 * TypeOfBusinessCheckAccountRequest shared through SharedAddBusinessCheckModel, publishing it with
 * model.select as fields change. Funding candidates are the CHECK accounts in the application's
 * customer profile that belong to the same customer as the account whose id the arguments carry. A
 * camera or file button sets requestCode, askPermissions then requests missing permissions or
 * launches the intent, and the activity-result callback hands the returned URI to GetImage, which
 * rotates it by EXIF, scales and centre-crops it. Pan, pinch and rotate gestures on the tile
 * redraw the view into JPEG bytes that replace the request's picture.
 */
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
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfBusinessCheckAccountRequest;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

/**
 * Several fields are static, so parentActivity, selectedProfile, loggedInUser, accessToken and
 * thisFragment are shared by every instance and hold the values set by the most recent one.
 */
public class AddPersonalCheckFragment1 extends Fragment {

    /**
     * Argument key for the layout resource id that onCreateView inflates; getInt returns 0 when
     * create was given no value under it.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Builds the fragment with params as its arguments and stores it in the static thisFragment;
     * params must hold the layout id under PARAM_CONTENT_VIEW and an initData bundle, which
     * onCreateView and onViewCreated read.
     */
    public static AddPersonalCheckFragment1 create(Bundle params) {
        thisFragment = new AddPersonalCheckFragment1();
        thisFragment.setArguments(params);
        return thisFragment;
    }

    private static String accessToken;
    /**
     * Tags kept in requestCode that tell the permission and activity-result callbacks whether a
     * file pick or a camera capture is pending; the two values only need to differ from each other
     * and from -1.
     */
    private final int ATTACH_PHOTO = 54328;
    private final int TAKE_PHOTO = 21;
    private static TypeOfUser loggedInUser;
    private static ProfileAccount selectedProfile;
    private static AddCheckAccountActivity parentActivity;
    private BZApplication state;
    private AccountTypeAndFee accountTypeAndFee;
    private SharedPreferences sharedPreferences;
    private int colorDropDownArrowTint;
    private int formIconColorTint;
    private int colorToolbarIconTint;
    private int popupBackground;
    private AccountSelectAdapter accountSelectAdapter;
    private Button submitButton;
    private TileImageView tileImageView;
    private ImageView accountLogo;
    private CustomFAB selfieAttach;
    private CustomFAB selfieCamera;
    private CustomFAB selfieRotate;
    private Spinner fundingAccount;
    private TileImageView accountImage;
    private EditText accountName;
    private EditText transferAmount;
    private CheckBox autoPay;
    private CheckBox allActivity;
    /**
     * Target of the camera capture, made by createImageFile; the result callback and GetImage read
     * it again when the returned URI has no authority.
     */
    private File photoFile;
    private ActivityResultContracts.RequestMultiplePermissions permissionsContract;
    /**
     * Registered in onViewCreated; its callback can relaunch it from the disclosure dialog, and
     * askPermissions uses it from the camera and file buttons.
     */
    private ActivityResultLauncher<String[]> permissionsLauncher;
    /**
     * One launcher serves both the camera and the picker, so its callback relies on requestCode to
     * know which of them returned.
     */
    private ActivityResultLauncher<Intent> activityResult;
    /**
     * Filled in onCreate according to the SDK level and read by askPermissions and the permission
     * callback.
     */
    private static String [] FILE_PERMISSION;
    private static String [] CAMERA_PERMISSION;
    private static AddPersonalCheckFragment1 thisFragment;
    private TypeOfBusinessCheckAccountRequest request;
    private SharedAddBusinessCheckModel model;
    private Bundle pageData;
    private List<ProfileAccount> selectableAccounts;
    /**
     * matrix is the tile's current pan and zoom transform; savedMatrix is the copy taken when a
     * gesture starts, so each move is applied to that start state instead of piling up on the
     * previous move.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    // we can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Gesture state for the tile listener: DRAG after a first finger goes down, ZOOM once a second
     * finger lands more than 10 px away, and NONE after any finger lifts.
     */
    int mode = NONE;

    // remember some things for zooming
    PointF start = new PointF();
    /**
     * start is the first finger's down point for drag offsets; mid is the pinch centre; oldDist is
     * the finger spacing when the pinch began and serves as the divisor of the zoom scale.
     */
    PointF mid = new PointF();
    float oldDist = 1f;

    /**
     * -1 means no pick or capture is pending; the result callback sets it back to -1 after every
     * result, whether it succeeded or not.
     */
    private int requestCode = -1;
    private static String TAG = "ADDCHECK_1";

    public AddPersonalCheckFragment1() {
    }

    /**
     * Takes the request from a ViewModel scoped to the host, which must be an
     * AddCheckAccountActivity; the result launcher is registered here, before the fragment starts,
     * as the Activity Result API demands.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = (AddCheckAccountActivity) getActivity();
        pageData = getArguments();
        // Scoping the ViewModel to the activity means every step fragment of that activity sees
        // the same request object.
        model = new ViewModelProvider(parentActivity).get(SharedAddBusinessCheckModel.class);
        request = model.getRequest().getValue();

        state  = (BZApplication) parentActivity.getApplicationContext();

        activityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // A cancelled or failed result loads nothing but still reaches the reset of
            // requestCode below.
            if (result.getResultCode() == Activity.RESULT_OK) {

                Uri img = null;
                if(requestCode == ATTACH_PHOTO) {
                    // The picker returns the chosen content URI as the data of the result intent.
                    img = result.getData().getData();

                } else if(requestCode == TAKE_PHOTO) {
                    if(photoFile.exists()) {
                        // The camera writes into photoFile, so a URI is built from its bare path;
                        // such a URI has no scheme or authority, which is how GetImage tells it
                        // apart and reads photoFile directly.
                        img = new Uri.Builder().appendPath(photoFile.getAbsolutePath()).build();
                    }
                }
                // GetImage gets the URI as its first argument and accountImage as the view to
                // fill.
                if(img != null)
                    new GetImage(parentActivity).execute(img, accountImage);
            }
            requestCode = -1;
        });

        // From API 33 the single READ_MEDIA_IMAGES permission covers reading pictures; below it
        // both external storage permissions are asked for. The camera permission is the same on
        // both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CAMERA_PERMISSION = new String[]{
                    Manifest.permission.CAMERA
            };
            FILE_PERMISSION = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES};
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

    /**
     * Points the static thisFragment at this instance on every attach, which also covers instances
     * the system recreates without calling create.
     */
    @Override
    public void onAttach(Context context) {
        thisFragment = this;
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Picks tint colours by the stored theme: only the value LIGHT selects the light palette,
     * while any other value, including the DARK default for a missing key, selects the dark one.
     */
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        parentActivity = (AddCheckAccountActivity) getActivity();
        // Copies the activity's static token into this class's static field.
        accessToken = AddCheckAccountActivity.accessToken;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            colorDropDownArrowTint = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowLight);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesLight);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            popupBackground = ContextCompat.getColor(parentActivity, R.color.colorFormBackgroundLighterLight);
        } else {
            colorDropDownArrowTint = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowDark);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            popupBackground = ContextCompat.getColor(parentActivity, R.color.colorFormBackgroundLighterDark);
        }
        // The layout comes from the arguments, so the same class shows whichever content view
        // create was given.
        int layoutId = getArguments().getInt(PARAM_CONTENT_VIEW);
        return inflater.inflate(layoutId,
                container,
                false);
    }

    /**
     * Wires the whole form: finds views in both this layout and the host activity, registers the
     * permission launcher, fills the funding spinner and amounts from initData, loads the tile
     * picture and installs the listeners that keep the shared request current.
     */
    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        Log.i(TAG, "Inside onViewCreated of Fragment1");

        // The breadcrumb bar, the submit button, the entity logo and the name input are looked up
        // in the activity layout, not in this fragment's view.
        parentActivity.findViewById(R.id.crumb_bar).setVisibility(View.VISIBLE);

        Drawable unwrappedPencil = ContextCompat.getDrawable(parentActivity, R.drawable.ic_edit_pencil_outline);
        Drawable unwrappedSearch = ContextCompat.getDrawable(parentActivity, R.drawable.ic_search_magnifier);
        Drawable unwrappedDropDownArrow = ContextCompat.getDrawable(parentActivity, R.drawable.ic_dropdown_arrow_white);
        Drawable unwrappedHelp = ContextCompat.getDrawable(parentActivity, R.drawable.ic_hollow_help);

        // pencil wraps the drop-down arrow drawable and img wraps the pencil drawable; pencil is
        // what the drop-down arrow view shows below. Wrapping lets setTint take effect on older
        // API levels.
        Drawable pencil = DrawableCompat.wrap(unwrappedDropDownArrow);
        Drawable img = DrawableCompat.wrap(unwrappedPencil);
        Drawable help = DrawableCompat.wrap(unwrappedHelp);
        Drawable search = DrawableCompat.wrap(unwrappedSearch);

        DrawableCompat.setTint(pencil, colorDropDownArrowTint);
        DrawableCompat.setTint(img, formIconColorTint);
        DrawableCompat.setTint(help, colorDropDownArrowTint);
        DrawableCompat.setTint(search, formIconColorTint);

        ImageView dropDownArrow = rootView.findViewById(R.id.from_account_dd_arrow);
        fundingAccount = rootView.findViewById(R.id.from_account);
        selfieAttach = rootView.findViewById(R.id.selfie_attach);
        selfieCamera = rootView.findViewById(R.id.selfie_camera);
        selfieRotate = rootView.findViewById(R.id.selfie_rotate);
        transferAmount = rootView.findViewById(R.id.input_transfer_amount);
        submitButton = parentActivity.findViewById(R.id.submit_btn);
        autoPay = rootView.findViewById(R.id.autopay_checkbox);
        allActivity = rootView.findViewById(R.id.showallactivity_checkbox);
        accountImage = parentActivity.findViewById(R.id.entity_logo);
        tileImageView = rootView.findViewById(R.id.tile_image);
        accountName = parentActivity.findViewById(R.id._inputText);
        TextView autoPayNote = rootView.findViewById(R.id.autopay_note);

        permissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // Handles a permission result in three cases: some denied while a rationale may still be
        // shown, some denied with no rationale allowed, or all granted.
        permissionsLauncher = registerForActivityResult(permissionsContract, result -> {

            Log.d("PERMISSIONS", "Launcher result: " + result.toString());
            boolean launchDisclosure = false;

            for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                String permission = entry.getKey();
                Log.w("PERMISSIONS", permission + ": " + entry.getValue());
                Log.i("PERMISSIONS", permission + ": " + ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission));
                // Latches true once any requested permission may show a rationale; with camera
                // denied and rationale allowed, one true entry keeps it true for the rest of the
                // loop.
                launchDisclosure = !launchDisclosure ? ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission) : launchDisclosure;
            }

            // The prompt may still be shown, so a disclosure dialog explains it and its CONTINUE
            // button relaunches the permission set that matches requestCode; DECLINE only closes
            // the dialog.
            if (result.containsValue(false) && launchDisclosure) {
                Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");

                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);

                LayoutInflater inflater = LayoutInflater.from(parentActivity);
                View modalView = inflater.inflate(R.layout.layout_prominent_disclosure, null);
                WebView webContent = modalView.findViewById(R.id.content);
                webContent.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                // The disclosure text is HTML from a string resource, shown in a WebView whose
                // background is made transparent.
                webContent.loadDataWithBaseURL(null, this.getResources().getString(R.string.filepermissions), "text/html", "utf-8", null);

                Drawable infoIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
                DrawableCompat.wrap(infoIcon)
                        .setTint(ContextCompat.getColor(parentActivity, android.R.color.black));

                builder
                        .setCancelable(false)
                        .setTitle("Location permissions")
                        .setIcon(infoIcon)
                        .setView(modalView)
                        .setNegativeButton("DECLINE", (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                        })
                        .setPositiveButton("CONTINUE", (dialog, i) -> {

                            if (requestCode == ATTACH_PHOTO) {
                                permissionsLauncher.launch(FILE_PERMISSION);
                            } else if(requestCode == TAKE_PHOTO) {
                                permissionsLauncher.launch(CAMERA_PERMISSION);
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();

            } else if (result.containsValue(false)) {

                // Denied with no rationale allowed: the dialog's only button, OK, opens this app's
                // system settings page so the user can grant access there.
                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);

                LayoutInflater inflater = LayoutInflater.from(parentActivity);
                View modalView = inflater.inflate(R.layout.layout_prominent_disclosure, null);
                WebView webContent = modalView.findViewById(R.id.content);
                webContent.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                // The format argument names the missing access, camera for a capture and files,
                // photos and videos otherwise, written with an escaped ampersand because the text
                // is HTML.
                webContent.loadDataWithBaseURL(null, String.format(this.getResources().getString(R.string.camerafilepermissions1), requestCode == TAKE_PHOTO ? "camera" : "files/photos &amp; videos"), "text/html", "utf-8", null);

                Drawable infoIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
                DrawableCompat.wrap(infoIcon);
                DrawableCompat.setTint(infoIcon, formIconColorTint);

                builder
                        .setCancelable(false)
                        .setTitle(requestCode == TAKE_PHOTO ? "Camera Permission" : "Files/Photos & Videos")
                        .setIcon(infoIcon)
                        .setView(modalView)
                        .setNeutralButton("OK", (dialog, i) -> {
                            dialog.dismiss();
                            // ACTION_APPLICATION_DETAILS_SETTINGS with a package URI opens the
                            // settings screen of the app with this package name.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", parentActivity.getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        });

                AlertDialog dialog = builder.create();
                dialog.show();

            } else {

                // All granted: any stored preference keys named after the granted permissions are
                // removed before the pending action is launched.
                for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                    sharedPreferences.edit().remove(entry.getKey()).apply();
                }

                // This launch repeats the final branch of askPermissions, so after a grant the
                // user does not have to tap the button again.
                if(requestCode == TAKE_PHOTO) {

                    Log.w(TAG, "LAUNCH CAMERA INTENT");

                    // Cleared first so that a failing createImageFile leaves it null and the
                    // capture is skipped.
                    photoFile = null;
                    Bundle extras = new Bundle();

                    try {
                        photoFile = createImageFile();
                    } catch(Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    if(photoFile != null) {

                        extras.putString("imagePath", photoFile.getAbsolutePath());
                        String filename = photoFile.getName();
                        String ext =  filename.substring(filename.lastIndexOf(".")+1);
                        MimeTypeMap map = MimeTypeMap.getSingleton();
                        String type = map.getMimeTypeFromExtension(ext);

                        try {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            // FileProvider turns photoFile into a content URI under the given
                            // authority, which must match a provider declared for the app; the
                            // grant flags let the camera app write to that URI.
                            Uri photoURI = FileProvider.getUriForFile(parentActivity,
                                    "za.co.talderex.priviro.fileprovider", photoFile);

                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            // Both branches launch the same capture intent; if no camera app
                            // handles it, launch throws ActivityNotFoundException and the toast
                            // below is shown instead.
                            if (takePictureIntent.resolveActivity(parentActivity.getPackageManager()) != null) {
                                requestCode = TAKE_PHOTO;
                                activityResult.launch(takePictureIntent);
                            } else {
                                requestCode = TAKE_PHOTO;
                                takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                activityResult.launch(takePictureIntent);
                            }
                        } catch (ActivityNotFoundException a) {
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
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*"});
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    // requestCode is set just before the launch so the result callback knows that
                    // a file pick returned.
                    requestCode = ATTACH_PHOTO;
                    activityResult.launch(intent);
                }
            }
        });

        accountName.setVisibility(View.VISIBLE);
        dropDownArrow.setImageDrawable(pencil);
        autoPayNote.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, help, null);

        // initData carries the customer profile, the logged-in user, the id of the account under
        // profileAccount, the fee data and the minimum transfer under personalAddCheckMin.
        Bundle bundle = getArguments().getBundle("initData");
        CustomerProfile customerProfile = (CustomerProfile) bundle.getSerializable("userProfile");
        selectableAccounts = new ArrayList<>();
        loggedInUser  = (TypeOfUser)bundle.getSerializable("loggedInUser");

        for(za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount pa : state.getCustomerProfile().getProfileAccounts()) {
            // The long from the bundle is boxed to compare with the entity's id, and a missing key
            // yields 0. When nothing matches, the static selectedProfile keeps whatever value it
            // held before.
            if(pa.getAccountid().equals(bundle.getLong("profileAccount", 0))) {
                selectedProfile = new ProfileAccount(pa, new byte[0], AccountsActivity.loggedInUser.getUserID());
                break;
            }
        }
        // The customer's own check accounts can fund the new one.
        for(za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount pa : state.getCustomerProfile().getProfileAccounts()) {
            // The stored account type number is compared with the ordinal of CHECK, so the stored
            // numbering must follow the enum's declaration order.
            if(pa.getAccounttype() == AccountType.CHECK.ordinal() && pa.getCustomerid().equals(selectedProfile.getCustomerid()))
                selectableAccounts.add(new ProfileAccount(pa, new byte[0], AccountsActivity.loggedInUser.getUserID()));
        }

        accountTypeAndFee = (AccountTypeAndFee)bundle.getSerializable("accountTypeAndFees");

        // new BigDecimal(double) keeps the double's exact binary value, but only doubleValue is
        // read afterwards, so all comparisons below are plain double comparisons. A missing key
        // gives a minimum of 0.
        BigDecimal minimumAmount = new BigDecimal(bundle.getDouble("personalAddCheckMin", 0));
        Log.e(TAG, "PERSONAL CHECK ADD MIN: " + minimumAmount.doubleValue());
        TextView transferToInvestment = rootView.findViewById(R.id.transfer_header);
        double amount = minimumAmount.doubleValue();

        Locale locale = Locale.getDefault();
        // When the logged-in user's Idd is 27, the en-ZA locale replaces the device default for
        // both formats below.
        if(AccountsActivity.loggedInUser.getIdd() == 27) {
            locale = new Locale("en", "ZA");
        }

        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(locale);
        NumberFormat format = NumberFormat.getNumberInstance(locale);

        // The currency format shows whole units rounded down, so a minimum of 150.99 is shown as
        // 150 with the locale's currency sign.
        currencyFormat.setMaximumFractionDigits(0);
        currencyFormat.setMinimumFractionDigits(0);
        currencyFormat.setRoundingMode(RoundingMode.FLOOR);

        // The plain format always gives two decimals, rounded down and without grouping: 150
        // becomes 150.00. It fills the editable amount field.
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        format.setRoundingMode(RoundingMode.FLOOR);
        format.setGroupingUsed(false);

        transferToInvestment.setText(String.format(this.getResources().getString(R.string.addcheck_transfertocheck_label),
        currencyFormat.format(amount)));

        // Sorted by name with String.compareTo, so upper-case names come before lower-case ones.
        Collections.sort(selectableAccounts, (a1, a2) -> a1.getName().compareTo(a2.getName()));

        // With two or more accounts a Please select placeholder goes to index 0, unless the list
        // already holds an entry equal to it; a single account gets no placeholder and stays at
        // index 0.
        if(selectableAccounts.size() > 1) {
            ProfileAccount p = new ProfileAccount();
            p.setName("Please select");

            if(!selectableAccounts.contains(p))
                selectableAccounts.add(0, p);
        }

        // Commas become dots and whitespace is removed so that Double.parseDouble can read the
        // field later; in a locale with a comma decimal separator, 150,00 becomes 150.00.
        transferAmount.setText(format.format(minimumAmount.doubleValue()).replace(",", ".").replaceAll("\\s",""));

        accountSelectAdapter = new AccountSelectAdapter(getContext(), R.layout.account_spinner, selectableAccounts);

        fundingAccount.setAdapter(accountSelectAdapter);
        fundingAccount.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        // More than two entries means the placeholder plus at least two accounts: the search
        // starts at index 1 to skip the placeholder and selects the account the request already
        // names, if any.
        if(selectableAccounts.size() > 2 && request.getTransferFromAccountId() > 0) {

            for(int i = 1; i < selectableAccounts.size(); i++) {
                if(selectableAccounts.get(i).getAccountid().equals(request.getTransferFromAccountId())) {
                    fundingAccount.setSelection(i);
                    break;
                }
            }
        } else if(selectableAccounts.size() == 2) {
            // With exactly two entries, index 1, the entry after index 0, is selected.
            fundingAccount.setSelection(1);
        }

        // Every selection writes the funding account into the shared request and publishes it.
        fundingAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                ProfileAccount profileAccount = (ProfileAccount) parentView.getSelectedItem();
                // A single-entry list has no placeholder, so its position 0 is a real account; in
                // longer lists position 0 is the placeholder and stores 0 as the account id.
                if(parentView.getCount() == 1 || position > 0) {
                    request.setTransferFromAccountId(((ProfileAccount) parentView.getSelectedItem()).getAccountid());
                } else {
                    request.setTransferFromAccountId(0L);
                }

                model.select(request);

                // An account whose KYC status is set but is not Verified is still stored as the
                // funding account, but its row turns red with an error, the spinner shakes and the
                // device vibrates. A null status skips all of this.
                if (profileAccount.getKycStatus() != null && !profileAccount.getKycStatus().equals("Verified")) {

                    TextView errorText = selectedItemView.findViewById(R.id.accountName);
                    errorText.setError("FICA required on account");
                    selectedItemView.findViewById(R.id.accountName).setFocusableInTouchMode(true);
                    selectedItemView.findViewById(R.id.accountName).setFocusable(true);
                    selectedItemView.findViewById(R.id.accountName).requestFocus();
                    selectedItemView.setPadding(5, 5, 40, 5);

                    ((TextView)(selectedItemView.findViewById(R.id.accountName))).setTextColor(ContextCompat.getColor(AddPersonalCheckFragment1.parentActivity, R.color.colorRed));
                    ((TextView)(selectedItemView.findViewById(R.id.accountName))).setText(String.format("%s (FICA required!)", profileAccount.getName()));

                    Animation shake = AnimationUtils.loadAnimation(AddPersonalCheckFragment1.parentActivity, R.anim.animation_shake);
                    fundingAccount.startAnimation(shake);

                    Vibrator vibrator = (Vibrator) AddPersonalCheckFragment1.parentActivity.getSystemService(
                            Context.VIBRATOR_SERVICE
                    );

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Vibrates for 200 ms at amplitude 255, the highest value VibrationEffect
                        // accepts; older API levels take only a duration.
                        vibrator.vibrate(VibrationEffect.createOneShot(
                                200,
                                255
                        ));
                    } else {
                        vibrator.vibrate(
                                200
                        );
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        ImageView newTileIcon = rootView.findViewById(R.id.tile_icon_check);
        // The bank icon, tinted with the toolbar colour chosen in onCreateView, is set only when
        // the selected account's type is CHECK.
        if(selectedProfile.getAccountTypeType().equals(AccountType.CHECK)) {
            Drawable canvas = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
            DrawableCompat.wrap(canvas);
            DrawableCompat.setTint(canvas, colorToolbarIconTint);

            newTileIcon.setImageDrawable(canvas);
        }

        tileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A picture already in the request is decoded and shown as it is; otherwise the selected
        // account's own image is loaded and captured below.
        if(request.getAccountPicture() != null && request.getAccountPicture().length > 0) {

            Log.d(TAG, "Using existing image 300 " + request.getAccountPicture().length);

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                ActivityManager activityManager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                // Low-RAM devices decode to RGB_565, which takes 2 bytes per pixel against 4 for
                // ARGB_8888.
                if(activityManager.isLowRamDevice()) {
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                } else {
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                }

                Bitmap bitmap = BitmapFactory.decodeByteArray(request.getAccountPicture(),
                        0, request.getAccountPicture().length, options);
                tileImageView.setImageBitmap(bitmap);
                tileImageView.postInvalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Log.e(TAG, "Using existing image 312");

            // Loads the selected account's stored image into the tile by its image id.
            tileImageView.setImageURL(parentActivity, selectedProfile.getImage().getImageId(), selectedProfile.getImage().isFace(), true, null);

            // After 600 ms the tile's content becomes the request picture; if no BitmapDrawable is
            // showing by then, nothing is captured and the request keeps no picture.
            tileImageView.postDelayed(() -> {

                if (!(tileImageView.getDrawable() instanceof BitmapDrawable))
                    return;
                Bitmap bitmap = ((BitmapDrawable) tileImageView.getDrawable()).getBitmap();

                // Copies the view's current image matrix into the shared pan and zoom matrix, so
                // later gestures start from the loaded layout.
                matrix = new Matrix(tileImageView.getImageMatrix());

                Bitmap bitmapCopy = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                Bitmap src;
                tileImageView.clearImage();
                // In MATRIX scaling the image matrix, which the touch listener sets, decides which
                // part of the bitmap is shown.
                tileImageView.setScaleType(ImageView.ScaleType.MATRIX);
                tileImageView.setImageBitmap(bitmap);
                tileImageView.postInvalidate();

                ActivityManager activityManager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                Bitmap.Config config;

                if(activityManager.isLowRamDevice()) {
                    config = Bitmap.Config.RGB_565;
                } else {
                    config = Bitmap.Config.ARGB_8888;
                }

                // Draws the view itself, not the source bitmap, into a view-sized bitmap, so the
                // stored picture is exactly the visible, cropped tile.
                src = Bitmap.createBitmap(tileImageView.getWidth(), tileImageView.getHeight(), config);
                Canvas canvas =  new Canvas(src);
                tileImageView.draw(canvas);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                src.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                // saveFile returns the path at once and writes the bytes on a separate thread; the
                // path ends in .bmp although the bytes are JPEG.
                Image image = saveFile("AccountImage_check", bos.toByteArray());
                request.setAccountImageFile(image.getImageId());
                // The same JPEG bytes go into the request, and model.select publishes the updated
                // request.
                request.setAccountPicture(bos.toByteArray());
                model.select(request);

            }, 600);
        }

        submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));

        // Checks the prefilled minimum once at start-up: the amount reaches the request only when
        // it parses to at least the minimum. Each branch leaves the button enabled and labelled
        // Next.
        if(transferAmount.getText().toString().length() > 0) {
            if(Double.parseDouble(transferAmount.getText().toString()) >= minimumAmount.doubleValue()) {
                request.setTransferAmount(BigDecimal.valueOf(Double.parseDouble(transferAmount.getText().toString())));
                if(accountName.getText().length() > 0) {
                    submitButton.setEnabled(true);
                    submitButton.setText("Next");
                    submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                } else {
                    submitButton.setEnabled(true);
                    submitButton.setText("Next");
                    submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                }
            } else {
                submitButton.setEnabled(true);
                submitButton.setText("Next");
                submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
            }
        }

        // The tile's balance label starts at the minimum, formatted in whole currency units.
        double finalAmount = minimumAmount.doubleValue();
        ((TextView) rootView.findViewById(R.id.accountBalance_check)).setText(String.format("%s", currencyFormat.format(finalAmount)));

        // A name already present in the request is shown as the tile title.
        if(request.getName() != null && !request.getName().isEmpty())
            ((TextView) rootView.findViewById(R.id.title_check)).setText(request.getName());

        accountName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Mirrors the name onto the tile title and into the request on every keystroke,
            // creating the request if the model held none.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                ((TextView) rootView.findViewById(R.id.title_check)).setText(charSequence);

                if(request == null)
                    request = new TypeOfBusinessCheckAccountRequest();

                request.setName(charSequence.toString());
                model.select(request);

                // A name of three or more characters together with an amount below the minimum
                // leaves the button as it was; every other branch enables it.
                if(charSequence.length() > 2) {
                    if(transferAmount.getText().length() > 0 && !transferAmount.getText().toString().equals(".")) {
                        if(Double.parseDouble(transferAmount.getText().toString()) >= minimumAmount.doubleValue()) {
                            submitButton.setEnabled(true);
                            submitButton.setText("Next");
                            submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                        }
                    } else {

                        submitButton.setEnabled(true);
                        submitButton.setText("Next");
                        submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                    }
                } else {
                    submitButton.setEnabled(true);
                    submitButton.setText("Next");
                    submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        transferAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Input is compared with the minimum from its first digit, so "15" is checked as
                // "150" is; a lone decimal point is no number yet and is left alone.
                if(charSequence.length() > 0 && !charSequence.toString().equals(".")) {
                    // parseDouble also accepts forms such as 12. and .5, so 12. is read as 12.0.
                    if (Double.parseDouble(charSequence.toString()) >= minimumAmount.doubleValue()) {
                        ((TextView) rootView.findViewById(R.id.accountBalance_check)).setText(String.format("%s", currencyFormat.format(Double.parseDouble(charSequence.toString()))));

                        // BigDecimal.valueOf uses the double's shortest decimal string, so 150.1
                        // is stored as 150.1 and not as its binary expansion.
                        request.setTransferAmount(BigDecimal.valueOf(Double.parseDouble(charSequence.toString())));
                        model.select(request);

                        // The funding account reaches the request here only when a name is present
                        // and a real account, not the placeholder, is selected.
                        if (!accountName.getText().toString().isEmpty() && fundingAccount.getSelectedItemPosition() > 0) {
                            request.setTransferFromAccountId(((ProfileAccount) fundingAccount.getSelectedItem()).getAccountid());
                            model.select(request);

                            submitButton.setEnabled(true);
                            submitButton.setText("Next");
                            submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                        } else {
                            submitButton.setEnabled(true);
                            submitButton.setText("Next");
                            submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                        }

                        transferAmount.setError(null);
                    } else {
                        // The error text is always formatted for en-ZA in whole units rounded
                        // down, whatever locale the display uses; the later
                        // setMinimumIntegerDigits(1) overrides the 0 set just before it.
                        NumberFormat lowNumberFormat = NumberFormat.getCurrencyInstance(new Locale("EN", "ZA"));
                        lowNumberFormat.setMinimumIntegerDigits(0);
                        lowNumberFormat.setMaximumFractionDigits(0);
                        lowNumberFormat.setMinimumIntegerDigits(1);
                        lowNumberFormat.setRoundingMode(RoundingMode.FLOOR);

                        // An amount below the minimum is the only case in this listener that
                        // disables the button.
                        submitButton.setEnabled(false);
                        submitButton.setText("Next");
                        submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                        transferAmount.setError(String.format("Minimum transfer amount is %s",
                                lowNumberFormat.format(minimumAmount.doubleValue())));
                        transferAmount.requestFocus();
                    }
                } else {
                    // An empty field or a lone decimal point stores nothing and enables the
                    // button.
                    submitButton.setEnabled(true);
                    submitButton.setText("Next");
                    submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        ((ImageButton) selfieCamera.findViewById(R.id.imgButton)).setOnTouchListener((view, motionEvent) -> {

            // Camera button: on finger down only, the pending action becomes a capture and
            // askPermissions either asks for the camera or opens it. Returning true consumes the
            // whole touch.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                requestCode = TAKE_PHOTO;
                askPermissions(permissionsLauncher);
            }
            return true;
        });

        ((ImageButton) selfieAttach.findViewById(R.id.imgButton)).setOnTouchListener((view, motionEvent) -> {

            // File button: the same flow with ATTACH_PHOTO, which asks for the storage or media
            // permission and then opens the picker.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                requestCode = ATTACH_PHOTO;
                askPermissions(permissionsLauncher);
            }
            return true;
        });

        ((ImageButton) selfieRotate.findViewById(R.id.imgButton)).setOnTouchListener((view, motionEvent) -> {

            // Rotate button: turns the shown bitmap 90 degrees counterclockwise, shows it
            // centre-cropped, then switches back to MATRIX scaling and captures the tile.
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                // Does nothing while the tile holds no BitmapDrawable, such as before any image
                // has loaded.
                if (!(tileImageView.getDrawable() instanceof BitmapDrawable))
                    return true;
                Bitmap image = rotateImage(((BitmapDrawable) tileImageView.getDrawable()).getBitmap(), -90);

                tileImageView.clearImage();
                tileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                tileImageView.setImageBitmap(image);
                tileImageView.invalidate();
                Bitmap bitmap = ((BitmapDrawable) tileImageView.getDrawable()).getBitmap();

                Bitmap bitmapCopy = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                Bitmap src;
                tileImageView.clearImage();
                tileImageView.setScaleType(ImageView.ScaleType.MATRIX);
                tileImageView.setImageBitmap(bitmap);

                ActivityManager activityManager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                Bitmap.Config config;

                if(activityManager.isLowRamDevice()) {
                    config = Bitmap.Config.RGB_565;
                } else {
                    config = Bitmap.Config.ARGB_8888;
                }

                // The tile is drawn into a view-sized bitmap here, while the JPEG encoding runs in
                // the task posted to the UI thread.
                src = Bitmap.createBitmap(tileImageView.getWidth(), tileImageView.getHeight(), config);
                Canvas canvas =  new Canvas(src);
                tileImageView.draw(canvas);

                tileImageView.post(() -> {

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    src.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                    Image photoImage = new Image();

                    photoImage.setFace(false);
                    photoImage.setImageId("");
                    photoImage.setImageBytes(new byte[0]);
                    // Only the request picture is replaced; accountImage and any saved file stay
                    // unchanged.
                    request.setAccountPicture(bos.toByteArray());

                    model.select(request);
                    Log.w(TAG, "Image size: " + bos.size());
                });
            }
            return true;
        });

        // Pan and pinch-zoom on the tile, handled by the listener that onTouchListener builds.
        tileImageView.setOnTouchListener(onTouchListener());

        // The two boxes map to the request's auto-pay flag and its flag for showing failed or
        // cancelled transactions.
        autoPay.setOnCheckedChangeListener((compoundButton, b) -> {
            request.setAutoPay(b);
            model.select(request);
        });

        allActivity.setOnCheckedChangeListener((compoundButton, b) -> {
            request.setShowErrorOrCancelledTransactions(b);
            model.select(request);
        });

        // Checked after the listeners are attached, so a box that starts unchecked fires its
        // listener and writes true into the request; disabling both then keeps the two flags on.
        autoPay.setChecked(true);
        allActivity.setChecked(true);
        autoPay.setEnabled(false);
        allActivity.setEnabled(false);

    }

    /**
     * Reads a whole file into memory. A length that does not fit in an int, 2 GB or more, is
     * rejected; every error comes out wrapped in an IOException, and the file is closed in all
     * cases.
     */
    private byte[] readFile(File file) throws IOException {

        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {

            // Get and check length
            long longlength = f.length();
            // Casting to int and comparing back detects overflow: a 3,000,000,000-byte file casts
            // to a negative int that differs from the long value.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");

            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        }
        catch(Exception e) {
            throw new IOException(e);
        }
        finally {
            f.close();
        }
    }

    /**
     * Relies on the caller setting requestCode first; when it is still -1, none of the branches
     * acts and nothing is launched.
     */
    private void askPermissions(ActivityResultLauncher<String[]> launcher) {

        // Request missing permissions first, otherwise launch the camera or file picker
        if(requestCode == TAKE_PHOTO && !hasPermissions(CAMERA_PERMISSION)) {
            launcher.launch(CAMERA_PERMISSION);
        } else if(requestCode == ATTACH_PHOTO && !hasPermissions(FILE_PERMISSION)) {
            launcher.launch(FILE_PERMISSION);
        } else {
            // Permissions are already held, so the camera or picker flow is launched just as in
            // the granted branch of the permission callback.
            if(requestCode == TAKE_PHOTO) {

                Log.w(TAG, "LAUNCH CAMERA INTENT");

                photoFile = null;
                Bundle extras = new Bundle();

                try {
                    photoFile = createImageFile();
                } catch(Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                if(photoFile != null) {

                    extras.putString("imagePath", photoFile.getAbsolutePath());
                    String filename = photoFile.getName();
                    String ext =  filename.substring(filename.lastIndexOf(".")+1);
                    MimeTypeMap map = MimeTypeMap.getSingleton();
                    String type = map.getMimeTypeFromExtension(ext);

                    try {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Uri photoURI = FileProvider.getUriForFile(parentActivity,
                                "za.co.talderex.priviro.fileprovider", photoFile);

                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        if (takePictureIntent.resolveActivity(parentActivity.getPackageManager()) != null) {
                            requestCode = TAKE_PHOTO;
                            activityResult.launch(takePictureIntent);
                        } else {

                            requestCode = TAKE_PHOTO;
                            takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            activityResult.launch(takePictureIntent);
                        }
                    } catch (ActivityNotFoundException a) {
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
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*"});
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                requestCode = ATTACH_PHOTO;
                activityResult.launch(intent);
            }
        }
    }

    /**
     * True only when every listed permission is granted, stopping at the first missing one; a null
     * array gives false and an empty array gives true.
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

    /**
     * Writes imageBytes as fileName.bmp in the image folder under the app's files directory,
     * replacing any file of that name, and returns an Image whose id is the absolute path. The
     * write runs on a new thread, so the method returns before the bytes are on disk; empty bytes
     * write nothing but still return the path.
     */
    private Image saveFile(String fileName, byte[] imageBytes) {

        File filePath = new File(parentActivity.getFilesDir(), parentActivity.getResources().getString(R.string.image_folder));
        if(!filePath.exists()){
            // mkdir creates only the last directory level, which is enough because getFilesDir
            // creates the files directory itself.
            filePath.mkdir();
        }

        File Imagefile = new File(filePath + File.separator + fileName + ".bmp");

        if(imageBytes.length > 0) {
            new Thread(() -> {

                BufferedOutputStream bos;
                try {
                    if(Imagefile.exists()) {
                        Imagefile.delete();
                    }
                    if(Imagefile.createNewFile()) {
                        bos = new BufferedOutputStream(new FileOutputStream(Imagefile));
                        Log.w("IMAGE", "Saving image bytes..." + imageBytes.length + " : " + Imagefile.getName());
                        bos.write(imageBytes);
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

        Image image = new Image();
        image.setFace(false);
        image.setImageId(Imagefile.getAbsolutePath());
        return image;
    }

    /**
     * Returns a new bitmap turned by deg degrees, positive meaning clockwise; the result grows to
     * fit, so a 90 degree turn of a 400x300 bitmap gives 300x400.
     */
    public static Bitmap rotateImage(Bitmap original, float deg) {
        Matrix matrix = new Matrix();
        matrix.postRotate(deg);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Builds the tile's gesture handler: one finger drags, two fingers pinch-zoom about their
     * midpoint, and after every event the tile is redrawn into a JPEG that replaces the request
     * picture.
     */
    private View.OnTouchListener onTouchListener() {

        return (v, event) -> {
            dumpEvent(event);
            // Handle touch events here...
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Saves the matrix and the down point; each MOVE then starts again from
                    // savedMatrix and adds the total offset from this point.
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    Log.d(TAG, "mode=DRAG" );
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = (float) spacing(event);
                    Log.d(TAG, "oldDist=" + oldDist);
                    // A pinch that starts with the fingers 10 px or less apart is ignored, which
                    // also keeps oldDist from being a near-zero divisor.
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                        Log.d(TAG, "mode=ZOOM" );
                    }
                    break;
                // Stops the enclosing scroll view from taking over the gesture while a finger
                // moves on the tile.
                case MotionEvent.ACTION_MOVE:

                    ((NestedScrollView) parentActivity.findViewById(R.id.scroll)).requestDisallowInterceptTouchEvent(true);

                    if (mode == DRAG) {
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
                    }
                    else if (mode == ZOOM) {
                        // pinch zooming
                        float newDist = (float) spacing(event);
                        Log.d(TAG, "newDist=" + newDist);
                        // The scale is relative to the start of the pinch: fingers moving from 100
                        // px to 150 px apart give 1.5, applied about mid.
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            float scale = (newDist / oldDist); // setting the scaling of the matrix...if scale > 1 means zoom in...if scale < 1 means zoom out
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Any lifted finger ends the gesture; the finger still down does not resume
                    // dragging until a new DOWN arrives.
                    mode = NONE;
                    break;
            }

            tileImageView.setImageMatrix(matrix); //display the transformation on screen

            ActivityManager activityManager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            Bitmap.Config config;

            if(activityManager.isLowRamDevice()) {
                config = Bitmap.Config.RGB_565;
            } else {
                config = Bitmap.Config.ARGB_8888;
            }

            // Every touch event, including each MOVE, draws the tile into a new view-sized bitmap
            // that the posted task encodes as JPEG, so the stored picture matches the last drawn
            // frame.
            Bitmap imageBitmap = Bitmap.createBitmap(tileImageView.getWidth(), tileImageView.getHeight(), config);
            Canvas canvas =  new Canvas(imageBitmap);
            tileImageView.draw(canvas);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            tileImageView.post(() -> {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                request.setAccountPicture(baos.toByteArray());
                model.select(request);

            });

            return true;
        };
    }

    /** Show an event in the LogCat view, for debugging */
    private void dumpEvent(MotionEvent event) {

        // names is indexed by the masked action code and covers codes 0 to 9.
        String names[] = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_" ).append(names[actionCode]);

        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // For pointer down and up, the bits above ACTION_POINTER_ID_SHIFT hold the index of
            // the pointer that changed.
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")" );
        }

        sb.append("[" );
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(event.getPointerId(i));
            sb.append(")=").append((int) event.getX(i));
            sb.append(",").append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";" );
        }

        sb.append("]" );
        Log.d("ADDCHECK", sb.toString());
    }

    /** Determine the space between the first two fingers */
    private double spacing(MotionEvent event) {
        // Needs at least two pointers; fingers at (0,0) and (30,40) are 50 px apart.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
        // Adds the two points and halves the sum: fingers at (100,200) and (300,400) give
        // (200,300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Returns a File named JPEG_ plus a timestamp to the second, with a .jpg suffix, in the image
     * folder; it makes the folder but not the file, which the camera app writes. Two calls within
     * the same second get the same name.
     */
    private File createImageFile() throws Exception {

        File resultImage;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File tmpImageDirectory = new File(parentActivity.getFilesDir(), parentActivity.getResources().getString(R.string.image_folder));

        try {
            tmpImageDirectory.mkdirs();

            resultImage = new File(tmpImageDirectory, imageFileName + ".jpg");

        } catch(Exception e) {

            e.printStackTrace();
            throw new Exception(e.getCause());
        }

        return resultImage;

    }

    /**
     * Converts dp to pixels by the screen density and rounds: 10 dp at density 2.75 is 27.5, which
     * rounds to 28.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * parentActivity.getResources().getDisplayMetrics().density);
    }

    /**
     * Loads a picked or captured photo as a bitmap sized for the tile and shows it in accountImage
     * and the tile. startInBackground prepares the bitmap and its JPEG bytes, and onPostExecute
     * shows those bytes when it gets a non-null bitmap and a TileImageView target.
     */
    private class GetImage extends BackgroundTask {

        /**
         * JPEG bytes of the final scaled and cropped bitmap, written in startInBackground and
         * decoded again in onPostExecute.
         */
        private byte [] imageBytes;
        private float newWidth;
        private float newHeight;
        private float density;
        /**
         * The second execute argument; onPostExecute acts only when it is a TileImageView.
         */
        private Object imageV;

        GetImage(Context parentContext) {
            super(parentContext);
        }

        /**
         * args[0] is the image URI and args[1] the target view. Any exception, including one
         * caused by a load that leaves img null, is caught and turns into a null result.
         */
        @Override
        protected Object startInBackground(Object... args) {

            RequestOptions options;

            ActivityManager activityManager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            // Glide's disk and memory caches are skipped so each pick is decoded afresh, and
            // low-RAM devices prefer RGB_565.
            if(activityManager.isLowRamDevice()) {
                options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.PREFER_RGB_565).skipMemoryCache(true);
            } else {
                options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.PREFER_ARGB_8888).skipMemoryCache(true);
            }

            int orientation = 0;
            Bitmap img = null;
            Object result;

            try {

                Uri uri = (Uri) args[0];
                imageV = args[1];

                // A URI without an authority is the bare-path URI built for a camera capture, so
                // photoFile is read directly; any other URI is opened through the content
                // resolver.
                if(uri.getAuthority() == null) {

                    if(photoFile.exists()) {
                        try(InputStream in = new FileInputStream(photoFile)) {

                            ExifInterface exif = new ExifInterface(in);
                            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Log.e("PATH", "PhotoFile: " + photoFile.getAbsolutePath());

                        img = BitmapFactory.decodeFile(photoFile.getAbsolutePath());

                    }
                } else {
                    try (InputStream inputStream = parentActivity.getContentResolver().openInputStream(uri)) {

                        // The stream is read only for EXIF; Glide then loads the URI separately,
                        // and submit().get() blocks this call until the bitmap is ready.
                        ExifInterface exif = new ExifInterface(inputStream);
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        img = Glide.with(parentActivity)
                                .asBitmap()
                                .load(uri)
                                .apply(options).submit().get();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Log.e("WHOAMI", "Orientation: " + orientation);

                // Turns the bitmap upright by its EXIF tag; mirrored and other orientations are
                // left as decoded.
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        img = rotateImage(img, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        img = rotateImage(img, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        img = rotateImage(img, 270);
                        break;
                }

                Display display = parentActivity.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                density  = parentActivity.getResources().getDisplayMetrics().density;
                // The target is half the screen width at a 4:3 ratio: on a 1080 px wide screen
                // newWidth is 540 and newHeight 405. The dp step cancels out, since dp times
                // density is widthPixels / 2 again.
                float dp = ((outMetrics.widthPixels/density)/2f);
                newWidth = dp * density;
                newHeight = dp * 0.75f * density;

                int width = img.getWidth();
                int height = img.getHeight();

                Log.w("TILE", "Original H: " + height + " W: " + width);

                // CREATE A MATRIX FOR THE MANIPULATION
                // RESIZE THE BIT MAP
                float scaleWidth = (newWidth) / width;
                float scaleHeight = (newHeight) / height;

                Matrix matrix = new Matrix();

                // Scales by the larger factor so the image covers both target sides: a 3000x4000
                // photo gets 540/3000 = 0.18 rather than 405/4000, about 0.10, and becomes
                // 540x720.
                if (scaleHeight > scaleWidth)
                    matrix.postScale(scaleHeight, scaleHeight);
                else
                    matrix.postScale(scaleWidth, scaleWidth);

                // "RECREATE" THE NEW BITMAP
                img = Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);

                // After a cover scale at most one side overhangs, so a single centre crop is
                // enough. A 4000x2000 image scaled by 405/2000 becomes 810x405, and the crop keeps
                // columns 135 to 675, 540 wide.
                if (img.getWidth() > newWidth) {

                    // widthM holds the horizontal centre. Half the target width is cut
                    // either side of it, so an overhang is trimmed equally left and right.
                    int widthM = (int)(((float)(img.getWidth()))/2);
                    int newXStart = widthM - (int)(newWidth/2);
                    int newXEnd = widthM + (int)(newWidth/2);

                    Log.w("TILE", "New: X : " + newXStart + " xEnd: " + newXEnd);
                    img = Bitmap.createBitmap(img, newXStart, 0, newXEnd - newXStart, img.getHeight());

                } else if(img.getHeight() > newHeight) {

                    // The same centre crop done vertically: 540x720 has centre 360 and keeps rows
                    // 158 to 562, so 404 high after integer truncation of 202.5.
                    int heightM = (int)((float)(img.getHeight())/2);
                    int newYStart = heightM - (int)(newHeight/2);
                    int newYEnd = heightM + (int)(newHeight/2);

                    img = Bitmap.createBitmap(img, 0, newYStart, img.getWidth(), newYEnd - newYStart);

                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Encoded at quality 100; onPostExecute decodes these bytes again to get a mutable
                // bitmap.
                img.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                imageBytes = baos.toByteArray();

                result = img;

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        /**
         * Shows the result in both accountImage and the tile, resets the pan and zoom matrices to
         * the tile's new layout, and stores a snapshot of the tile in the application state.
         */
        @Override
        protected void onPostExecute(Object result) {

            Bitmap bm = (Bitmap) result;
            if(bm != null) {

                if (this.imageV instanceof TileImageView) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inMutable asks BitmapFactory to return a bitmap whose pixels can be changed.
                    options.inMutable = true;
                    Bitmap bmWritable = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

                    accountImage.clearImage();
                    tileImageView.clearImage();

                    accountImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    accountImage.setImageBitmap(bmWritable);

                    // The tile is first set centre-cropped, then switched to MATRIX so gestures
                    // can move it; matrix and savedMatrix copy its image matrix as the starting
                    // point for those gestures.
                    tileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    tileImageView.setImageBitmap(bmWritable);
                    tileImageView.setScaleType(ImageView.ScaleType.MATRIX);
                    tileImageView.postInvalidate();
                    matrix.set(tileImageView.getImageMatrix());
                    savedMatrix.set(matrix);

                    // This snapshot is always RGB_565 and goes to the application state, not into
                    // the request; model.select then republishes the request, which this method
                    // leaves unchanged.
                    Bitmap src = Bitmap.createBitmap(tileImageView.getWidth(), tileImageView.getHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas =  new Canvas(src);
                    tileImageView.draw(canvas);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    src.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                    state.setAccountPicture(bos.toByteArray());

                    model.select(request);
                    // Once a new picture is shown, the submit button reads Update.
                    submitButton.setText("Update");
                }
            }
        }
    }
}
