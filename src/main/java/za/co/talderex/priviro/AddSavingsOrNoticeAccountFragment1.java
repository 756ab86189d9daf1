/*
 * A form page for opening a savings or notice account. It collects a goal amount, a funding check
 * account, an opening transfer amount and an account picture; the account name comes from an input
 * field owned by the host activity. Each edit is written into the AddAccountRequest held by
 * SharedAccountViewModel and then published again with model.select or model.setAccountData, so
 * the activity works from the same request. The picture comes from the camera or a file picker
 * after a runtime permission step. Touch handlers, the permission callback and the activity result
 * callback coordinate through the shared requestCode field. GetImage scales and crops the chosen
 * picture, the tile view is rendered to JPEG bytes for the request, and drag or pinch gestures
 * re-render it on each touch.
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
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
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
import android.text.TextUtils;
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
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.jetbrains.annotations.NotNull;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

import za.co.talderex.priviro.enums.ZeroIcons;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedAccountViewModel;
import za.co.talderex.priviro.types.TypeOfBusinessCheckAccountRequest;
import za.co.torbeto.phoenix.common.global.account.dto.AddAccountRequest;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

/**
 * The lifecycle methods depend on running in order. onCreate sets parentActivity, state and
 * initData. onCreateView reads the request and registers both result launchers. onViewCreated uses
 * all of these and assumes request, initData, "profileAccount" and "accountTypeAndFees" are
 * non-null.
 */
public class AddSavingsOrNoticeAccountFragment1 extends Fragment {
    /**
     * ATTACH_PHOTO means the file picker and TAKE_PHOTO means the camera. The result callback
     * compares requestCode with the literals 21 and 20, so these constants must keep those values.
     */
    final int ATTACH_PHOTO = 21, TAKE_PHOTO = 20;
    private String TAG = "CREATE_SAVINGS";
    /**
     * Records which picture action is in progress, with -1 meaning none. A touch handler sets it
     * before askPermissions runs. The permission callback and the activity result callback both
     * read it to decide what to launch or decode. It returns to -1 only after a RESULT_OK result,
     * so a cancelled picker leaves the old code in place.
     */
    private int requestCode = -1;
    private BZApplication state;
    private EditText accountName;
    public static NestedScrollView scrollView;
    private Button submitButton;
    private CustomFAB selfieAttach, selfieCamera, selfieRotate;
    private TileImageView tileImageView;
    private EditText goalAmount;
    private Spinner fundingAccount;
    private EditText transferAmount;
    /**
     * Loaded from initData in onViewCreated. Its customer id filters the funding accounts, and its
     * image is the default tile picture when the request has no picture and no image file is
     * found.
     */
    private static ProfileAccount selectedProfile;
    /**
     * Holds check accounts belonging to the same customer as selectedProfile, sorted by name. When
     * there are two or more, a "Please select" placeholder sits at index 0, which is why the
     * spinner listener and the restore loop both skip position 0.
     */
    private List<ProfileAccount> selectableAccounts;
    private TextView accountBalance;
    private TextView entityName;
    private TileImageView entityLogo;
    private RelativeLayout percentageBar;
    private TextView percentageText;
    private AccountSelectAdapter accountSelectAdapter;
    /**
     * Assigned in onAttach, which runs before onCreateView. The result launcher is registered
     * through it, and the card view is looked up through it.
     */
    private AddSavingsOrNoticeAccountFragment1 thisFragment;
    /**
     * Cast from getActivity() in onCreate, so the host must be an
     * AddSavingsOrNoticeAccountActivity or the cast throws ClassCastException.
     */
    private static AddSavingsOrNoticeAccountActivity parentActivity;
    private static Bundle pageData;
    private Bundle initData;
    /**
     * Set from the theme in onCreateView. It tints both the spinner arrow and the account-type
     * icon shown in onViewCreated.
     */
    int colorDropDownArrowTint;
    private SharedAccountViewModel model;
    /**
     * Holds the value read from the view model's request LiveData in onCreateView. The setters
     * called in this class change that object, and model.select or model.setAccountData publishes
     * it afterwards.
     */
    private static AddAccountRequest request;

    /**
     * Registered in onCreateView. askPermissions and the rationale dialog's CONTINUE button launch
     * it with CAMERA_PERMISSION or FILE_PERMISSION.
     */
    private ActivityResultLauncher<String[]> permissionsLauncher;
    /**
     * Chosen per API level in onCreate. The camera set always holds a single permission, while the
     * file set differs between Android 13 and earlier versions.
     */
    private static String[] FILE_PERMISSION;
    private static String[] CAMERA_PERMISSION;
    private ActivityResultContracts.RequestMultiplePermissions permissionsContract;
    /**
     * The file the camera app writes into through a FileProvider URI. GetImage reads it directly
     * when the result URI has no authority.
     */
    private File photoFile;
    /**
     * A StartActivityForResult launcher shared by the camera intent and the file picker. Its
     * callback tells the two apart by requestCode.
     */
    private ActivityResultLauncher<Intent> activityResult;

    /**
     * Needs non-null arguments that contain an "initData" bundle. A missing bundle is only noticed
     * later, when onViewCreated reads "profileAccount" and "accountTypeAndFees" from it.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageData = getArguments();
        parentActivity = (AddSavingsOrNoticeAccountActivity)getActivity();
        state = (BZApplication)parentActivity.getApplicationContext();
        initData = pageData.getBundle("initData");

        // From Android 13 (TIRAMISU) on, reading pictures needs READ_MEDIA_IMAGES. Earlier
        // versions ask for the legacy read and write storage pair instead. The camera permission
        // is the same on both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CAMERA_PERMISSION = new String[]{Manifest.permission.CAMERA};
            FILE_PERMISSION = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            CAMERA_PERMISSION = new String[]{Manifest.permission.CAMERA};
            FILE_PERMISSION = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        }
    }

    /**
     * thisFragment is set before super.onAttach, so it is available by the time onCreateView
     * registers the launchers.
     */
    @Override public void onAttach(@NonNull @NotNull Context context) {
        thisFragment = this;
        super.onAttach(context);
    }

    @Override public void onStop() {
        super.onStop();
        Log.w("FRAGMENT","STOPPED!");
    }

    @Override public void onPause() {
        super.onPause();
    }

    /**
     * Both launchers are registered here because the Activity Result API only accepts registration
     * before the fragment reaches STARTED. Moving these calls later, for example into a click
     * handler, would throw IllegalStateException.
     */
    @Override public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        model = new ViewModelProvider(parentActivity).get(SharedAccountViewModel.class);
        // The fragment keeps a reference to the request object instead of a copy. Every later
        // setter therefore changes the request the view model already holds.
        request = model.getRequest().getValue();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // The default is "DARK", and any stored value other than "LIGHT" also gives the dark theme
        // and colours.
        String theme = sharedPreferences.getString("theme", "DARK");
        int colorFormImages;
        if (theme.equals("LIGHT")) {
            this.getContext().setTheme(R.style.AppTheme_Light);
            colorDropDownArrowTint = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowLight);
            colorFormImages = ContextCompat.getColor(parentActivity, R.color.colorFormImagesLight);
        } else {
            this.getContext().setTheme(R.style.AppTheme_Dark);
            colorDropDownArrowTint = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowDark);
            colorFormImages = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
        }
        View v = inflater.inflate(R.layout.fragment_addsavingsnotice_1, container, false);
        // Only RESULT_OK is handled. A picked file arrives as a content URI in the result data. A
        // photo taken with the camera is not read from the result data at all: it is rebuilt from
        // photoFile's path as a URI with no authority.
        ActivityResultCallback<ActivityResult> activityResultCallback = result -> {
            Log.w(TAG, "INSIDE..."+(result.getResultCode() == Activity.RESULT_OK));
            Log.w(TAG, "Data: "+(result.getData() == null));
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Uri file = null;

                if (requestCode == 21) {
                    file = intent.getData();
                } else if (requestCode == 20) {
                    if (photoFile.exists()) {
                        Uri.Builder uri = new Uri.Builder().appendPath(photoFile.getAbsolutePath());
                        file = uri.build();
                    } else {
                        Log.w(TAG, "Photofile does not exist!!");
                    }
                }

                // Decoding, EXIF rotation, scaling and cropping happen in GetImage. Its
                // onPostExecute puts the result into tileImageView and the request.
                if (file != null) {
                    Log.w(TAG, "Getting image... 599");
                    new GetImage(parentActivity).execute(file, tileImageView);
                }
                requestCode = -1;
            }};
        activityResult = thisFragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResultCallback);
        permissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // Runs after the system permission dialog. It first works out whether any permission in
        // the result should show a rationale. The result then splits three ways: denied with a
        // rationale gives a dialog that can ask again, denied without a rationale gives a dialog
        // pointing to app settings, and all granted launches the camera or the picker.
        ActivityResultCallback<Map<String, Boolean>> callback = isGranted -> {
            Log.d("PERMISSIONS", "Launcher result: " + isGranted.toString());
            // Works as an OR over the entries: once one permission reports that a rationale should
            // be shown, the flag stays true. With the two-permission storage set, one permission
            // with a rationale is enough.
            boolean permissionRationale = false;
            for (Map.Entry<String, Boolean> entry : isGranted.entrySet()) {
                String permission = entry.getKey();
                Log.w("PERMISSIONS", permission + ": " + isGranted.get(permission));
                Log.i("PERMISSIONS", permission + ": " + ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission));
                if (!permissionRationale)
                    permissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission);
            }

            // For example, a camera permission denied once still reports a rationale, so this
            // dialog offers CONTINUE to ask again. After the user picks "don't ask again", no
            // rationale is reported, and the else-if branch below sends the user to settings
            // instead.
            if (isGranted.containsValue(false) && permissionRationale) {
                Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                View disclosure = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);
                String explain = getResources().getString(R.string.filepermissions);
                WebView wv = (WebView)disclosure.findViewById(R.id.content);
                wv.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                wv.loadDataWithBaseURL(null, explain, "text/html", "utf-8", null);

                Drawable icon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
                Drawable wrappedDrawable = DrawableCompat.wrap(icon);
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(parentActivity, android.R.color.black));
                alertDialog.setCancelable(false).setTitle("Location permissions").setIcon(icon).setView(disclosure).setNegativeButton("DECLINE", (dialog, id) -> {
                    dialog.dismiss();
                }).setPositiveButton("CONTINUE", (dialog, id) -> {
                    // requestCode still holds 20 or 21 here, because it is only cleared after a
                    // successful activity result. That lets CONTINUE ask again for the same
                    // permission set.
                    if (requestCode == 21) {
                        permissionsLauncher.launch(FILE_PERMISSION);
                    } else if (requestCode == 20) {
                        permissionsLauncher.launch(CAMERA_PERMISSION);
                    }
                });
                alertDialog.create().show();
            } else if (isGranted.containsValue(false)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                View disclosure = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);
                String permissionRequest = getResources().getString(R.string.camerafilepermissions1);

                // The string resource is a format with one %s, filled here with the permission's
                // label. The text is loaded into a WebView as HTML, which is why the ampersand is
                // written as an entity.
                String neverAskAgain = (requestCode == 20) ? "camera" : "files/photos &amp; videos";
                String self = String.format(permissionRequest, neverAskAgain);
                WebView wv = (WebView)disclosure.findViewById(R.id.content);
                wv.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                wv.loadDataWithBaseURL(null, self, "text/html", "utf-8", null);

                Drawable icon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
                DrawableCompat.wrap(icon);
                DrawableCompat.setTint(icon, colorFormImages);
                String permissionTitle = (requestCode == 20) ? "Camera Permission" : "Files/Photos & Videos";
                alertDialog.setCancelable(false).setTitle(permissionTitle).setIcon(icon).setView(disclosure).setNeutralButton("OK", (dialog, id) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", parentActivity.getPackageName(), null));
                    startActivity(intent);
                });
                alertDialog.create().show();
            } else {
                // Removes any default-preference entry stored under each granted permission's
                // name.
                for (Map.Entry<String, Boolean> entry : isGranted.entrySet())
                    sharedPreferences.edit().remove(entry.getKey()).apply();

                // Repeats the launch logic in askPermissions. Any change to how the camera or
                // picker intent is built must be made in both places.
                if (requestCode == 20) {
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
                        String filePath = photoFile.getAbsolutePath();
                        photoBundle.putString("imagePath", filePath);

                        int dotPosition = photoFile.getName().lastIndexOf(".");
                        String extension = photoFile.getName().substring(dotPosition + 1);
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                        try {
                            // The FileProvider authority string must match a provider declared in
                            // the app manifest, or getUriForFile throws IllegalArgumentException.
                            // The read and write grant flags let the camera app write into
                            // photoFile inside the app's private files directory.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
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
                } else if (requestCode == 21) {
                    Log.w(TAG, "LAUNCH FILE INTENT");
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setFlags(intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    String[] mimeTypes = new String[]{"image/*"};
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    requestCode = ATTACH_PHOTO;
                    activityResult.launch(intent);
                }
            }
        };
        // The permission result callback captures sharedPreferences and colorFormImages from this
        // method, so those values stay fixed at what they were when the view was created.
        permissionsLauncher = registerForActivityResult(permissionsContract, callback);

        selfieAttach = (CustomFAB)v.findViewById(R.id.image_attach);
        selfieCamera = (CustomFAB)v.findViewById(R.id.image_camera);
        selfieRotate = (CustomFAB)v.findViewById(R.id.image_rotate);
        tileImageView = (TileImageView)v.findViewById(R.id.tile_image);
        // accountName and submitButton are looked up in the activity's layout, not in this
        // fragment's view. Both are shared with the host activity.
        accountName = (EditText)parentActivity.findViewById(R.id._inputText);
        goalAmount = (EditText)v.findViewById(R.id.goal_amount);
        ImageView profileDropdown = (ImageView)v.findViewById(R.id.from_account_dd_arrow);
        fundingAccount = (Spinner)v.findViewById(R.id.from_account);
        transferAmount = (EditText)v.findViewById(R.id.input_transfer_amount);

        submitButton = (Button)parentActivity.findViewById(R.id.submit_btn);
        accountBalance = (TextView)v.findViewById(R.id.accountBalance);
        percentageBar = (RelativeLayout)v.findViewById(R.id.percentage_bar);
        percentageText = (TextView)v.findViewById(R.id.percentage);

        // The arrow is wrapped before tinting, so the tint applies to the wrapped copy set on the
        // image view.
        Drawable dropDownArrow = ContextCompat.getDrawable(parentActivity, R.drawable.ic_dropdown_arrow_white);
        Drawable dropDownArrowW = DrawableCompat.wrap(dropDownArrow);
        DrawableCompat.setTint(dropDownArrowW, colorDropDownArrowTint);
        ImageView img = (ImageView)v.findViewById(R.id.from_account_dd_arrow);
        img.setImageDrawable(dropDownArrowW);

        // Hides two indicators in the inflated layout that this page does not use.
        v.findViewById(R.id.mnu_taskcount).setVisibility(View.GONE);
        v.findViewById(R.id.card_active_dot).setVisibility(View.GONE);

        return v;
    }

    @Override public void onViewCreated(@NonNull @NotNull View v, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Runs before the transfer watcher is attached, so setting "0.00" here does not trigger it
        // and does not overwrite the request.
        if (request.getTransferAmount().compareTo(BigDecimal.ZERO) == 0) {
            transferAmount.setText("0.00");
            Locale currentLocale = Locale.getDefault();
            // The default locale is used unless loggedInUser.getIdd() returns 27, in which case
            // en-ZA is used. With zero fraction digits and FLOOR rounding, an amount of 149.99 is
            // shown as 149 with that locale's currency formatting.
            if (AccountsActivity.loggedInUser.getIdd() == 27)
                currentLocale = new Locale("en", "ZA");
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(currentLocale);
            numberFormat.setMaximumFractionDigits(0);
            numberFormat.setMinimumFractionDigits(0);
            numberFormat.setRoundingMode(RoundingMode.FLOOR);
            String formattedCurrency = numberFormat.format(request.getTransferAmount());
            accountBalance.setText(formattedCurrency);
        }
        // Builds the funding choices. It keeps only profile accounts whose type equals
        // AccountType.CHECK's ordinal and whose customer id matches selectedProfile. Each is
        // wrapped with an empty image byte array and the logged-in user's id.
        selectableAccounts = new ArrayList<>();
        selectedProfile = (ProfileAccount)initData.getSerializable("profileAccount");
        BZApplication application = (BZApplication)getActivity().getApplicationContext();

        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount profileAccount : application.getCustomerProfile().getProfileAccounts()) {
            if (profileAccount.getAccounttype() == (AccountType.CHECK.ordinal()) && profileAccount.getCustomerid().equals(selectedProfile.getCustomerid()))
                selectableAccounts.add(new ProfileAccount(profileAccount, new byte[0], AccountsActivity.loggedInUser.getUserID()));
        }
        // Sorting calls getName().compareTo, so every wrapped account needs a non-null name. The
        // placeholder is added only after the sort, so it stays at index 0.
        Collections.sort(selectableAccounts, (ProfileAccount p1, ProfileAccount p2) -> p1.getName().compareTo(p2.getName()));
        // The placeholder is added only when there are at least two real accounts. With exactly
        // one, that account sits at index 0.
        if (selectableAccounts.size() > 1) {
            ProfileAccount please = new ProfileAccount();
            please.setName("Please select");
            // contains relies on ProfileAccount.equals to decide whether an equal placeholder is
            // already in the list.
            if (!selectableAccounts.contains(please))
                selectableAccounts.add(0, please);
        }
        accountSelectAdapter = new AccountSelectAdapter(getContext(), R.layout.account_spinner, selectableAccounts);
        fundingAccount.setAdapter(accountSelectAdapter);
        fundingAccount.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        fundingAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 is never stored on the request, because it is the placeholder whenever
            // more than one account exists. model.select runs for every selection, including a
            // rejected one.
            @Override public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                ProfileAccount selected = (ProfileAccount)parent.getSelectedItem();
                if (position > 0) {
                    // An account whose KYC status is set but is not "Verified" is rejected. Its
                    // row is shown in red with an error, the spinner shakes, the device vibrates
                    // for 200 ms, and the request keeps its previous funding account id.
                    if (selected.getKycStatus() != null && !selected.getKycStatus().equals("Verified")) {
                        ((TextView)v.findViewById(R.id.accountName)).setError("FICA required on account");
                        v.findViewById(R.id.accountName).setFocusableInTouchMode(true);
                        v.findViewById(R.id.accountName).setFocusable(true);
                        v.findViewById(R.id.accountName).requestFocus();
                        ((TextView)v.findViewById(R.id.accountName)).setTextColor(ContextCompat.getColor(parentActivity, R.color.colorRed));
                        ((TextView)v.findViewById(R.id.accountName)).setText(String.format("%s (FICA required!)", selected.getName()));
                        v.setPadding(5, 5, 40, 5);
                        fundingAccount.startAnimation(AnimationUtils.loadAnimation(parentActivity, R.anim.animation_shake));
                        Vibrator v1 = (Vibrator)parentActivity.getSystemService(Context.VIBRATOR_SERVICE);
                        // VibrationEffect needs API 26 (O). An amplitude of 255 is the maximum.
                        // Older devices fall back to the plain duration call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            v1.vibrate(VibrationEffect.createOneShot(200, 255));
                        else
                            v1.vibrate(200);
                    } else {
                        // Only an accepted account reaches here. Its id becomes the account the
                        // opening transfer is drawn from.
                        ProfileAccount account = (ProfileAccount)parent.getSelectedItem();
                        request.setTransferFromAccountId(account.getAccountid());
                    }
                }
                model.select(request);
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Empty or unparsable text sets the goal to zero. For example "1500.5" becomes 1500.5,
        // while "abc" or an empty field becomes 0. The progress bar is then recomputed and the
        // request published.
        goalAmount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        double textFieldValue = Double.valueOf(s.toString());
                        request.setGoalAmount(BigDecimal.valueOf(textFieldValue));
                    } catch (Exception e) {
                        request.setGoalAmount(new BigDecimal(0.00));
                    }
                } else {
                    request.setGoalAmount(new BigDecimal(0.00));
                }
                updatePercentages();
                model.setAccountData(request);
            }
        });

        // Same parsing rules as the goal field, and it also refreshes the floored currency label.
        // On a parse failure the amount becomes zero but the label keeps its last value.
        transferAmount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        double textFieldValue = Double.parseDouble(s.toString());
                        request.setTransferAmount(BigDecimal.valueOf(textFieldValue));
                        Locale currentLocale = Locale.getDefault();
                        if (AccountsActivity.loggedInUser.getIdd() == 27)
                            currentLocale = new Locale("en", "ZA");
                        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(currentLocale);
                        numberFormat.setMaximumFractionDigits(0);
                        numberFormat.setMinimumFractionDigits(0);
                        numberFormat.setRoundingMode(RoundingMode.FLOOR);
                        String formattedCurrency = numberFormat.format(request.getTransferAmount());
                        accountBalance.setText(formattedCurrency);
                    } catch (Exception e) {
                        request.setTransferAmount(BigDecimal.valueOf(0.00));
                    }
                } else {
                    request.setTransferAmount(BigDecimal.valueOf(0.00));
                }
                updatePercentages();
                model.setAccountData(request);
            }
        });

        // Restores an earlier choice when the user returns to this page. The search starts at
        // index 1 to skip the placeholder. If no match is found, the spinner stays where the
        // adapter left it.
        if (request.getTransferFromAccountId() > 0L) {
            if (selectableAccounts.size() > 1 && request.getTransferFromAccountId() > 0L) {
                for (int i = 1; i < selectableAccounts.size(); i++) {
                    if (selectableAccounts.get(i).getAccountid().equals(request.getTransferFromAccountId())) {
                        fundingAccount.setSelection(i);
                        break;
                    }
                }
            }
        } else
            fundingAccount.setSelection(0);

        // Mirrors the typed name into the tile title. It creates a
        // TypeOfBusinessCheckAccountRequest if the request is null, then stores and publishes the
        // name.
        accountName.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((TextView)v.findViewById(R.id.title_check)).setText(s);
                if (request == null)
                    request = new TypeOfBusinessCheckAccountRequest();

                request.setName(s.toString());
                model.select(request);
                // The Next button is enabled once the name reaches three characters. This listener
                // only ever enables it; nothing here disables it when the name gets shorter.
                if (s.length() > 2) {
                    submitButton.setEnabled(true);
                    submitButton.setText("Next");
                    submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                }
            }

            @Override public void afterTextChanged(Editable s) {}
        });

        // On ACTION_DOWN it records that a photo is wanted and starts the permission check.
        // Returning false means the button does not consume the gesture, unlike the attach and
        // rotate buttons, which return true.
        ImageButton camera = (ImageButton)selfieCamera.findViewById(R.id.imgButton);
        camera.setOnTouchListener((v1, event) -> {
            v1.performClick();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                requestCode = TAKE_PHOTO;
                askPermissions(permissionsLauncher);
            }
            return false;
        });

        ImageButton selfieButton = (ImageButton)selfieAttach.findViewById(R.id.imgButton);
        selfieButton.setOnTouchListener((v1, event) -> {
            v1.performClick();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                requestCode = ATTACH_PHOTO;
                askPermissions(permissionsLauncher);
            }
            return true;
        });

        // Rotates the displayed bitmap 90 degrees counter-clockwise. It requires the tile's
        // drawable to be a BitmapDrawable, otherwise the cast throws. The request's picture bytes
        // are not updated here.
        ImageButton selfieRotateButton = (ImageButton)selfieRotate.findViewById(R.id.imgButton);
        selfieRotateButton.setOnTouchListener((v1, event) -> {
            v1.performClick();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Bitmap original = ((BitmapDrawable)tileImageView.getDrawable()).getBitmap();
                Bitmap rotated = rotateImage(original, -90);
                tileImageView.clearImage();
                tileImageView.setImageBitmap(rotated);
            }
            return true;
        });

        // Screens below 300 dpi show the pinch and move helper image 20 percent larger on both
        // axes.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Log.w(TAG, "Density dpi: "+dm.densityDpi);
        if (dm.densityDpi < 300) {
            ImageView pinchMeHelper = (ImageView)v.findViewById(R.id.pinch_move_helper);
            pinchMeHelper.setScaleX(1.2f);
            pinchMeHelper.setScaleY(1.2f);
        }

        tileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Existing picture bytes on the request take priority over any saved file or the profile
        // image.
        if (request.getAccountPicture() != null && request.getAccountPicture().length > 0) {
            Log.d(TAG, "Using existing image 527 "+request.getAccountPicture().length);
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                ActivityManager manager = (ActivityManager)parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                // Low-RAM devices decode with RGB_565, which uses two bytes per pixel instead of
                // the four used by ARGB_8888, halving the bitmap's memory.
                if (manager.isLowRamDevice()) {
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                } else {
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                }
                Bitmap original = BitmapFactory.decodeByteArray(request.getAccountPicture(), 0, request.getAccountPicture().length, options);
                tileImageView.setImageBitmap(original);
                tileImageView.postInvalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // createImageFile only builds a path and does not create a file. Because the name
            // comes from the current time to the second, exists() is true only when a file with
            // that exact timestamp name is already in the pictures folder.
            Log.e(TAG, "Using existing image 544");
            File photo;
            try {
                photo = createImageFile();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (photo.exists()) {

                Log.w(TAG, "Image file found!");
                RequestOptions requestOptions;
                ActivityManager manager = (ActivityManager)parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                if (manager.isLowRamDevice()) {
                    requestOptions = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .skipMemoryCache(true);
                } else {
                    requestOptions = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .skipMemoryCache(true);
                }
                // Glide's disk and memory caches are skipped, so a file rewritten under the same
                // path is read fresh.
                Glide.with(parentActivity).
                        load(photo).
                        apply(requestOptions).
                        listener(new RequestListener<Drawable>() {
                            @Override public boolean onLoadFailed(@Nullable @org.jetbrains.annotations.Nullable GlideException e, @Nullable @org.jetbrains.annotations.Nullable Object resourceModel, @NonNull @NotNull Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            // Once the file is decoded, the view is switched to MATRIX scaling and
                            // then drawn into a bitmap the size of the view. That rendering is
                            // stored on the request as quality-100 JPEG. Returning false lets
                            // Glide also place the drawable into the target.
                            @Override public boolean onResourceReady(Drawable drawable, @Nullable @org.jetbrains.annotations.Nullable Object resourceModel, @NonNull @NotNull Target<Drawable> target, @NonNull @NotNull DataSource dataSource, boolean i) {
                                Bitmap original = ((BitmapDrawable)drawable).getBitmap();
                                matrix = new Matrix(tileImageView.getImageMatrix());
                                Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                                tileImageView.clearImage();
                                tileImageView.setScaleType(ImageView.ScaleType.MATRIX);
                                tileImageView.setImageBitmap(original);
                                tileImageView.postInvalidate();
                                Bitmap.Config config;
                                ActivityManager manager = (ActivityManager)parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                                if (manager.isLowRamDevice()) {
                                    config = Bitmap.Config.RGB_565;
                                } else {
                                    config = Bitmap.Config.ARGB_8888;
                                }

                                Bitmap rotatedBitmap = Bitmap.createBitmap(tileImageView.getWidth(), tileImageView.getHeight(), config);
                                Canvas canvas = new Canvas(rotatedBitmap);
                                tileImageView.draw(canvas);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                try {
                                    request.setAccountPicture(stream.toByteArray());
                                    model.select(request);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                                request.setAccountPicture(stream.toByteArray());
                                model.select(request);
                                return false;
                            }
                        }).
                        into(tileImageView);
            } else {
                // With no stored picture and no file, the profile image is loaded instead, and the
                // view is captured shortly afterwards.
                tileImageView.setImageURL(parentActivity, selectedProfile.getImage().getImageId(), selectedProfile.getImage().isFace(), true, null);
                // Capture the profile image once the view has had time to draw it; a picture that
                // has not arrived by then is not captured
                tileImageView.postDelayed(() -> {
                    if (!(tileImageView.getDrawable() instanceof BitmapDrawable))
                        return;
                    Bitmap original = ((BitmapDrawable)tileImageView.getDrawable()).getBitmap();
                    matrix = new Matrix(tileImageView.getImageMatrix());
                    Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                    tileImageView.clearImage();
                    tileImageView.setScaleType(ImageView.ScaleType.MATRIX);
                    tileImageView.setImageBitmap(original);
                    tileImageView.postInvalidate();
                    Bitmap.Config config;
                    ActivityManager manager = (ActivityManager)parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                    if (manager.isLowRamDevice()) {
                        config = Bitmap.Config.RGB_565;
                    } else {
                        config = Bitmap.Config.ARGB_8888;
                    }

                    Bitmap rotatedBitmap = Bitmap.createBitmap(tileImageView.getWidth(), tileImageView.getHeight(), config);
                    Canvas canvas = new Canvas(rotatedBitmap);
                    tileImageView.draw(canvas);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    try {
                        request.setAccountPicture(stream.toByteArray());
                        model.select(request);
                        // Besides updating the request, the captured JPEG is also written to a new
                        // timestamped file in the pictures folder.
                        saveFile(createImageFile(), stream.toByteArray());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    model.select(request);
                }, 600);
            }
        }

        // From this point, any touch on the tile re-renders it and replaces the request's picture
        // bytes.
        tileImageView.setOnTouchListener(onTouchListener());

        AccountTypeAndFee accountTypeAndFees = (AccountTypeAndFee)initData.getSerializable("accountTypeAndFees");

        Drawable savingsIcon = ContextCompat.getDrawable(parentActivity, ZeroIcons.returnIconVal(ZeroIcons.SAVINGS));
        // The three notice-deposit account types get the fixed-term icon, and every other type
        // gets the savings icon. Both are tinted with the theme's arrow colour.
        Drawable icon = DrawableCompat.wrap((accountTypeAndFees.getAccountType().equals(AccountType.NOTICE_DEPOSIT_7DAY) ||
                                             accountTypeAndFees.getAccountType().equals(AccountType.NOTICE_DEPOSIT_32DAY) ||
                                             accountTypeAndFees.getAccountType().equals(AccountType.NOTICE_DEPOSIT_45DAY)) ?
                ContextCompat.getDrawable(parentActivity, ZeroIcons.returnIconVal(ZeroIcons.FIXEDTERM)) :
                savingsIcon);
        DrawableCompat.setTint(icon, colorDropDownArrowTint);

        ImageView imageIcon = (ImageView)v.findViewById(R.id.tile_icon);
        imageIcon.setImageDrawable(icon);

        CardView cv = thisFragment.getView().findViewById(R.id.account_image_example);
        // Measures the card with unconstrained specs and lays it out at the fragment view's
        // measured size. The card's real width is read 600 ms later. Until then width stays 0, and
        // updatePercentages does not resize the bar.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        cv.measure(widthMeasureSpec, heightMeasureSpec);
        cv.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        cv.postDelayed(() -> {
            width = cv.getWidth();
            updatePercentages();
        }, 600);
    }

    /**
     * Sizes the progress bar and label from transfer divided by goal, scaled to the card width
     * recorded in width. The label only becomes visible once the goal is positive.
     */
    private void updatePercentages() {
        double ratio = 0d;

        if (request.getGoalAmount().doubleValue() > 0d)
            percentageText.setVisibility(View.VISIBLE);

        // For example, with width 800, a transfer of 250 and a goal of 1000, the ratio is 0.25.
        // The bar becomes floor(800 × 0.25) = 200 px and the label reads "25%".
        if (request.getTransferAmount().doubleValue() > 0d && request.getGoalAmount().doubleValue() > 0d) {
            percentageBar.setVisibility(View.VISIBLE);
            ratio = request.getTransferAmount().doubleValue() / request.getGoalAmount().doubleValue();
            Display display = ((WindowManager)parentActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            if (width > 0) {
                percentageBar.getLayoutParams().width = (int)Math.floor(width * ratio);
                // A ratio of 9.995 or more rounds to at least 1000, so the label is capped at
                // "999+%". The bar itself is not capped: a ratio of 1.5 on an 800 px card gives
                // 1200 px.
                if ((int)Math.round(ratio * 100) < 1000)
                    percentageText.setText(String.format(Locale.getDefault(), "%01d%%", Math.round(ratio * 100)));
                else
                    percentageText.setText(String.format(Locale.getDefault(), "%01d+%%", 999));
            }
        } else {
            // When either amount is zero, the bar's width is set to 0 and the label is cleared,
            // but neither view is hidden again.
            percentageBar.getLayoutParams().width = 0;
            percentageText.setText("");
        }
    }

    /**
     * requestCode must already be 20 or 21. If the matching permissions are missing, the system
     * dialog is launched and the permission callback continues the flow. Otherwise the camera or
     * picker intent is launched straight away.
     */
    private void askPermissions(ActivityResultLauncher<String[]> permissionRequest) {
        if (requestCode == TAKE_PHOTO && !hasPermissions(CAMERA_PERMISSION)) {
            permissionRequest.launch(CAMERA_PERMISSION);
        } else if (requestCode == ATTACH_PHOTO && !hasPermissions(FILE_PERMISSION)) {
            permissionRequest.launch(FILE_PERMISSION);
        } else {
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
                    String filePath = photoFile.getAbsolutePath();
                    photoBundle.putString("imagePath", filePath);

                    int dotPosition = photoFile.getName().lastIndexOf(".");
                    String extension = photoFile.getName().substring(dotPosition + 1);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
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
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setFlags(intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                String[] mimeTypes = new String[]{"image/*"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                requestCode = ATTACH_PHOTO;
                activityResult.launch(intent);
            }
        }
    }

    /**
     * Returns true only when every listed permission is granted, and stops at the first one that
     * is not. A null array gives false, while an empty array gives true.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(parentActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                } else {
                    Log.d("PERMISSIONS", "Permission already granted: " + permission);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * In Android's y-down coordinates a positive angle turns clockwise, so -90 turns
     * counter-clockwise. With filtering on, a 4000×3000 bitmap turned 90 degrees comes out
     * 3000×4000.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Turns a picked or captured image into a tile-sized JPEG. The first parameter is the image
     * Uri and the second is the target view. The cropped bytes are kept in imageBytes for
     * onPostExecute.
     */
    private class GetImage extends BackgroundTask {
        private Object imageV;
        /**
         * The target tile size in pixels, derived from the window width each time the task runs.
         */
        private float newWidth, newHeight;
        private float density;
        private byte[] imageBytes;

        public GetImage(Context c) {
            super(c);
        }

        @Override protected Object startInBackground(Object... params) {

            Bitmap bitmap = null;

            try {
                RequestOptions requestOptions;

                ActivityManager manager = (ActivityManager)parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                if (manager.isLowRamDevice()) {
                    requestOptions = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .skipMemoryCache(true);
                } else {
                    requestOptions = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .skipMemoryCache(true);
                }

                // Glide's blocking submit().get() call must not run on the main thread. Any
                // failure in this block is caught further down, and whatever bitmap exists at that
                // point is returned.
                Uri imageURI = (Uri)params[0];
                imageV = params[1];

                int orientation = 0;
                // A null authority marks the camera path built in the result callback. There, EXIF
                // data and pixels come from photoFile. Anything else is read through the content
                // resolver, with Glide decoding the pixels.
                if (imageURI.getAuthority() == null) {
                    if (photoFile.exists()) {
                        try (InputStream in = new FileInputStream(photoFile)) {
                            ExifInterface exifInterface = new ExifInterface(in);
                            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.e("PATH", "PhotoFile: "+photoFile.getAbsolutePath());
                        bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                    }
                } else {
                    try (InputStream in = parentActivity.getContentResolver().openInputStream(imageURI)) {
                        ExifInterface exifInterface = new ExifInterface(in);
                        orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                        bitmap = Glide.with(parentActivity).asBitmap().load(imageURI).apply(requestOptions).submit().get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Log.e("WHOAMI", "Orientation: " + orientation);

                // Only plain 90, 180 and 270 degree EXIF orientations are corrected. Mirrored
                // orientations and the default value 1 leave the bitmap as it is.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90 -> bitmap = rotateImage(bitmap, 90);
                    case ExifInterface.ORIENTATION_ROTATE_180 -> bitmap = rotateImage(bitmap, 180);
                    case ExifInterface.ORIENTATION_ROTATE_270 -> bitmap = rotateImage(bitmap, 270);
                }

                // On API 30 (R) and up, the width excludes system bar insets. Earlier versions use
                // the display's full pixel width.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowMetrics metrics = parentActivity.getWindowManager().getCurrentWindowMetrics();
                    Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                    newWidth = metrics.getBounds().width() - insets.left - insets.right;
                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    newWidth = dm.widthPixels;
                }

                density = parentActivity.getResources().getDisplayMetrics().density;
                // Converting to dp and back cancels the density, so the target is half the width
                // by three-eighths of it. A 1080 px window, for example, gives 540 × 405.
                float dpValue = newWidth / density;
                dpValue /= 2;
                newWidth = dpValue * density;
                newHeight = dpValue * 0.75f * density;

                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();
                Log.w("TILE", "Original H: " + originalHeight + " W: " + originalWidth);
                float scaleWidth = newWidth / originalWidth;
                float scaleHeight = newHeight / originalHeight;
                Matrix matrix = new Matrix();
                // Scaling by the larger factor makes the bitmap cover both target sides, like
                // centre-crop. A 3000×4000 photo for a 540×405 target uses 0.18 and becomes
                // 540×720.
                if (scaleHeight > scaleWidth)
                    matrix.postScale(scaleHeight, scaleHeight);
                else
                    matrix.postScale(scaleWidth, scaleWidth);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);

                // Trims the excess around the centre on the longer axis. In the 540×720 example
                // the height is cropped: yCenter 360, Y = 360 - 202 = 158, and the kept height is
                // 404 rows.
                if (bitmap.getWidth() > newWidth) {
                    int xCenter = (int)(bitmap.getWidth()/2f);
                    int X = xCenter - (int)(newWidth/2f);
                    int xEnd = xCenter + (int)(newWidth/2f);
                    Log.w("TILE", "New: X : " + X + " xEnd: " + xEnd);
                    bitmap = Bitmap.createBitmap(bitmap, X, 0, xEnd - X, bitmap.getHeight());
                } else if (bitmap.getHeight() > newHeight ) {
                    int yCenter = (int)(bitmap.getHeight()/2f);
                    int Y = yCenter - (int)(newHeight/2f);
                    int yEnd = yCenter + (int)(newHeight/2f);
                    bitmap = Bitmap.createBitmap(bitmap, 0, Y, bitmap.getWidth(), yEnd - Y);
                }

                // JPEG quality 80 keeps the stored bytes smaller. onPostExecute decodes these
                // bytes again instead of using the returned bitmap.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                imageBytes = stream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        /**
         * Runs only when startInBackground returned a bitmap. The cropped image is shown fitted,
         * and the request's picture is taken from the view once it has laid out.
         */
        @Override protected void onPostExecute(Object result) {
            if (result == null)
                return;

            Bitmap bitmap = null;
            if (imageV instanceof TileImageView) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
                // Fit inside the frame
                tileImageView.clearImage();
                tileImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                tileImageView.setImageBitmap(bitmap);

                ViewTreeObserver vto = tileImageView.getViewTreeObserver();
                // The capture waits for the next pre-draw so the view has measured and fitted the
                // new bitmap. The listener removes itself first so the capture happens once.
                // Returning false skips that one frame, which postInvalidate then redraws.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        vto.removeOnPreDrawListener(this);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        Bitmap.Config config;
                        ActivityManager manager = (ActivityManager)parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                        if (manager.isLowRamDevice()) {
                            config = Bitmap.Config.RGB_565;
                        } else {
                            config = Bitmap.Config.ARGB_8888;
                        }

                        Bitmap rotatedBitmap = Bitmap.createBitmap(tileImageView.getMeasuredWidth(), tileImageView.getMeasuredHeight(), config);
                        Canvas canvas = new Canvas(rotatedBitmap);
                        tileImageView.draw(canvas);
                        // Keep the fitted matrix as the starting point for drag and zoom
                        matrix.set(tileImageView.getImageMatrix());
                        // savedMatrix gets the same starting point, so the first drag or zoom
                        // moves from the fitted position instead of jumping.
                        savedMatrix.set(matrix);
                        tileImageView.setScaleType(ImageView.ScaleType.MATRIX);
                        tileImageView.postInvalidate();
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        Image checkImage = new Image();
                        checkImage.setFace(false);
                        checkImage.setImageId("");
                        checkImage.setImageBytes(stream.toByteArray());
                        Log.w(TAG, "Image size: " + stream.size());
                        // The request holds the view's full rendered area as quality-100 JPEG, not
                        // the cropped bytes made in the background step.
                        request.setAccountPicture(stream.toByteArray());
                        model.select(request);
                        String message = getResources().getString(R.string.now_resize_image_after_load);
                        Snackbar snackbar = Snackbar.make(tileImageView, message, Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)sbView.getLayoutParams();
                        params.gravity = Gravity.CENTER_VERTICAL;
                        params.setMargins(10, 10, 10, 0);
                        sbView.setLayoutParams(params);
                        snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf"));
                        snackbar.show();
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Gesture states for the tile: NONE when idle, DRAG with one finger, ZOOM with two.
     */
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int NONE = 0;

    /**
     * matrix is the transform currently applied to the tile, and savedMatrix is a snapshot taken
     * at the start of each gesture. Every move rebuilds matrix from the snapshot, so movements do
     * not add up across events.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    int mode = NONE;
    /**
     * The card width in pixels, set 600 ms after the view is created. While it is still 0,
     * updatePercentages leaves the bar's width unchanged.
     */
    int width = 0;
    /**
     * start is where the first finger went down, mid is the zoom centre, and oldDist is the finger
     * spacing when the zoom began.
     */
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;

    /**
     * Returns true to consume every event on the tile. After each event, whatever its type, the
     * current matrix is applied and the whole view is rendered again into the request's picture.
     */
    private View.OnTouchListener onTouchListener() {
        return (v, event) -> {
            dumpEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    Log.d(TAG, "mode=DRAG");
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;
                // A second finger starts a zoom only if the two fingers are more than 10 px apart.
                // Closer spacing would make the scale ratio unstable.
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = (float)spacing(event);
                    Log.d(TAG, "oldDist=" + oldDist);
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                        Log.d(TAG, "mode=ZOOM");
                    }
                    break;
                // Stops the NestedScrollView from taking over the gesture, so dragging the image
                // does not scroll the page.
                case MotionEvent.ACTION_MOVE:
                    ((NestedScrollView)parentActivity.findViewById(R.id.scroll)).requestDisallowInterceptTouchEvent(true);
                    if (mode == DRAG) {
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                    } else if (mode == ZOOM) {
                        // The scale is the current spacing divided by the starting spacing,
                        // applied around the starting midpoint. For example, fingers moving from
                        // 100 px to 150 px apart give a 1.5× zoom.
                        float newDist = (float)spacing(event);
                        Log.d(TAG, "newDist=" + newDist);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            float scale = (newDist / oldDist);
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                    }
                    break;
            }

            // Lifting one finger of a pinch sets mode to NONE, so the remaining finger does
            // nothing until a new ACTION_DOWN starts a drag.
            tileImageView.setImageMatrix(matrix);
            Bitmap.Config config;
            ActivityManager manager = (ActivityManager)parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager.isLowRamDevice()) {
                config = Bitmap.Config.RGB_565;
            } else {
                config = Bitmap.Config.ARGB_8888;
            }

            Bitmap rotatedBitmap = Bitmap.createBitmap(tileImageView.getWidth(), tileImageView.getHeight(), config);
            Canvas canvas = new Canvas(rotatedBitmap);
            tileImageView.draw(canvas);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The JPEG compression is posted to the UI queue, so it runs after this event returns.
            // The request's picture bytes change on every touch event.
            tileImageView.post(() -> {
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                try {
                    request.setAccountPicture(stream.toByteArray());
                    model.select(request);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            return true;
        };
    }

    /**
     * Logs the action name, the pointer index for pointer down and up events, and each pointer's
     * id and position, under the "ADDCHECK" tag.
     */
    private void dumpEvent(MotionEvent event) {
        String names[] = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // For pointer down and up events, the bits above ACTION_POINTER_INDEX_SHIFT hold the
            // index of the pointer that changed.
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            sb.append(")");
        }
        sb.append("[");
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(event.getPointerId(i));
            sb.append(")=").append((int)event.getX(i));
            sb.append(",").append((int)event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";");
        }
        sb.append("]");
        Log.d("ADDCHECK", sb.toString());
    }

    /**
     * The straight-line distance between pointers 0 and 1, so the event must carry at least two
     * pointers. Points (0,0) and (30,40) give 50.
     */
    private double spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x*x + y*y);
    }

    /**
     * Writes the average of pointers 0 and 1 into the given PointF instead of returning a new
     * object.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    // Methods for inserting images ---------------------------------------------------------
    private File createImageFile() throws Exception {
        // Builds a path named from the current time to the second, such as JPEG_ followed by
        // date_time and ".jpg", inside the app's private "pictures" folder. It does not create the
        // file, and two calls within the same second return the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File folder = new File(parentActivity.getFilesDir(), "pictures");
        try {
            // mkdirs returns false when the folder already exists, and that result is not checked.
            folder.mkdirs();
            return new File(folder, imageFileName + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getCause());
        }
    }

    /**
     * Replaces photoFile's contents with the given bytes. An empty array writes nothing. An
     * existing file is deleted first so createNewFile can succeed, and a failed create is only
     * logged.
     */
    private void saveFile(File photoFile, byte[] imageBytes) {
        if (imageBytes.length > 0) {
            try {
                if (photoFile.exists())
                    photoFile.delete();
                if (photoFile.createNewFile()) {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photoFile));
                    Log.w("IMAGE", "Saving image bytes..." + imageBytes.length + " : " + photoFile.getName());
                    bos.write(imageBytes);
                    bos.close();
                } else {
                    Log.e(TAG, "UNABLE TO CREATE NEW FILE!!");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
