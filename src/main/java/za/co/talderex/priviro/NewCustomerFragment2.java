/*
 * Runs the second customer-registration screen. It fills the personal, identity, e-mail, tax and
 * income/wealth fields from the RegistrationRequest held by the activity-scoped
 * SharedRegisterUserViewModel, and falls back to values saved in the default shared preferences.
 * Every edit is written back into that request and published with model.select. Identity photos
 * come from NewCameraXActivity through one result launcher, which stores the chosen document as a
 * position in regDocs under the ID_DOCUMENT preference. onResume reads that position back, deletes
 * image files of other document types and decodes the rest into RegistrationDocument items for the
 * attachments list, while two popups build the comma-joined income and wealth strings.
 * validateForNext, run after edits, activity results and image loads, enables the activity's
 * static submit button only when the required fields are filled and the two e-mail entries match.
 */
package za.co.talderex.priviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.RegistrationDocument;
import za.co.talderex.priviro.types.SharedRegisterUserViewModel;
import za.co.talderex.priviro.types.TypeOfIncome;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationDocuments;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;
import za.co.torbeto.phoenix.common.global.customer.enums.IdDocType;
import za.co.torbeto.phoenix.common.global.customer.enums.IncomeSourceType;
import za.co.torbeto.phoenix.common.global.general.enums.Title;
import za.co.torbeto.phoenix.common.global.user.enums.RoleType;

/**
 * Implements OnFocusChangeListener for the full-names field only, TaskRunner.Callback so a
 * finished background task re-runs onResume, and OpenCameraX so the attach controls can start the
 * camera screen. Several fields are static and are reassigned by each new instance. Static
 * methods, lambdas and posted runnables read whatever the latest instance stored there.
 */
public class NewCustomerFragment2 extends Fragment implements View.OnFocusChangeListener, TaskRunner.Callback<Object>, OpenCameraX {

    /**
     * Argument key whose int value is the layout resource inflated in onCreateView; a bundle
     * without it yields 0 from getInt.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private EditText preferredName;
    private Spinner titleSpinner;
    private EditText surname;
    private EditText fullNames;
    private EditText rsaIDNumber;
    private Spinner nationality;
    private EditText emailAddress;
    private EditText emailAddressConfirm;
    private EditText passportNumber;
    private TextView expiryDateLabel;
    private TextView passportLabel;
    private EditText expiryDate;
    private View expirydateLine;
    /**
     * Static so that resumeMe, which has no instance, can reach the activity. It is assigned in
     * onAttach and again in onCreateView.
     */
    private static RegisterActivity parentActivity;
    private ImageView editSourceOfFunds;
    private ImageView editSourceOfWealth;
    private Bundle args;
    /**
     * The selected lists hold the same TypeOfIncome objects as incomes and wealths, so a checked
     * flag set through one list is seen through the other.
     */
    private List<TypeOfIncome> selectedWealth, selectedIncomes;
    private List<TypeOfIncome> wealths;
    private List<TypeOfIncome> incomes;
    private IncomeTypeAdapter incomeTypeAdapter, wealthTypeAdapter;
    private PopupWindow popupWindowIncome, popupWindowWealth;
    private TextView editSourceOfFundsText, editSourceOfWealthText;
    private ArrayAdapter<TypeOfIncome> selectedIncomeAdapter, selectedWealthAdapter;
    private CustomerRoleFormListAdapter selectedRolesAdapter;
    private ListView rolesList;
    private List<RoleType> roles, selectedRoles;
    /**
     * Colours resolved from the theme preference in onCreateView. They must be set before
     * onViewCreated tints the drawables and before the popups read popupBackground.
     */
    private int colorTextTint, colorImgTint, colorTitleTint, popupBackground, colorDDTint;
    private Spinner taxCountry;
    private EditText sarsTaxNo;
    private EditText intlTaxNumber;
    private GridView incomeGrid, wealthGrid;
    private NestedScrollView scrollView;
    /**
     * Static attachment state shared by resumeMe and onResume. Both rebuild idDocuments and
     * replace the adapter rather than updating the existing one.
     */
    private static RecyclerView attachmentsView;
    private static RecyclerView.LayoutManager attachLayoutManager;
    private static List<RegistrationDocument> idDocuments;
    private static RegisterIDDocumentAdapter attachmentsAdapter;
    private SharedPreferences sharedPreferences;
    private File photoFile;
    private static String TAG = "NewCustomerFragment2";
    /**
     * Fixed image file names inside the image folder. onResume maps each name to a DocumentType,
     * and index 0 is the file that GetImageTask writes and that launchNewCameraXActivity asks
     * createImageFile for.
     */
    private static String[]filenames = new String[] {"id_front.jpg", "id_back.jpg", "drivers_front.jpg", "drivers_back.jpg", "id_book.jpg", "passport.jpg"};
    private DatePickerDialog expireDatePickerDialog;
    /**
     * Static handle that the activity-result callback and onResume use to reach getView().
     * newInstance and onCreateView both reassign it.
     */
    private static NewCustomerFragment2 thisFragment;
    /**
     * Request codes compared with RequestCode in the single activity-result callback; only
     * RESOLVE_HINT and ATTACH_ID have branches there.
     */
    private final int RESOLVE_HINT = 4;
    private final int ATTACH_ID = 5;
    private final int ATTACH_FILE = 21;
    private LinearLayout taxLayout;
    /**
     * Document types offered for selection, rebuilt in onViewCreated. The ID_DOCUMENT preference
     * stores a position in this filtered list, not an enum ordinal, so the list must be built
     * before any lookup by position.
     */
    private List<IdDocType> regDocs = new ArrayList<>();
    private boolean childRegistration = false;
    private RegistrationRequest request;
    private SharedRegisterUserViewModel model;
    ActivityResultLauncher<Intent> mStartForResult;
    /**
     * Set just before a launch so the shared result callback knows which request a result answers;
     * it is -1 until the first launch.
     */
    private int RequestCode = -1;

    /**
     * Creates the fragment, records it in the static thisFragment and attaches the bundle. The
     * bundle must carry the content_view layout id and may carry the childRegistration flag.
     */
    public static NewCustomerFragment2 newInstance(Bundle bundle) {
        thisFragment = new NewCustomerFragment2();
        thisFragment.setArguments(bundle);
        return thisFragment;
    }

    /**
     * Rebuilds the attachment list from whichever of the six image files exist. Every file is
     * tagged ID_DOCUMENT whatever its name, whereas onResume maps each name to its own type. It
     * depends on parentActivity, attachmentsView and attachLayoutManager having been set by an
     * earlier onViewCreated.
     */
    public static void resumeMe() {
        File folder = new File(parentActivity.getFilesDir(), parentActivity.getResources().getString(R.string.image_folder));
        idDocuments = new ArrayList<>();

        for (String filename : filenames) {

            Log.d(TAG, "Document "+filename);
            // mkdirs makes sure the image folder exists; when the folder is already there it just
            // returns false.
            folder.mkdirs();
            File imgFile = new File(folder, filename);
            if (imgFile.exists()) {
                Log.w(TAG, "Image is exiting");
                BitmapFactory.Options options = new BitmapFactory.Options();
                ActivityManager am = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                // Low-RAM devices decode at RGB_565, which uses two bytes per pixel instead of the
                // four of ARGB_8888 and so halves bitmap memory for the same image.
                if (am.isLowRamDevice()) {
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                } else {
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                }

                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encodes at JPEG quality 100, so the bytes placed on the document are JPEG
                // whatever format the file was saved in.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                RegistrationDocument doc = new RegistrationDocument(filename);
                doc.setDocumentType(DocumentType.ID_DOCUMENT);
                byte[] array = stream.toByteArray();
                doc.setContent(array);
                // The bitmap is recycled only after its bytes have been copied out; drawing or
                // compressing it after recycle would fail.
                bitmap.recycle();
                idDocuments.add(doc);
            }
        }

        attachmentsAdapter = new RegisterIDDocumentAdapter(parentActivity, idDocuments);
        attachmentsView.setLayoutManager(attachLayoutManager);
        attachmentsView.setAdapter(attachmentsAdapter);
        attachmentsView.setHasFixedSize(true);
        attachmentsView.invalidate();

        // The attach hint note shows only when no image file was found; once at least one document
        // is listed it is removed from layout.
        if (!idDocuments.isEmpty()) {
            parentActivity.findViewById(R.id.idattach_note).setVisibility(View.GONE);
        } else {
            parentActivity.findViewById(R.id.idattach_note).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reads the layout id from the arguments, applies the light or dark theme, caches the shared
     * request and registers the result launcher, all before inflating. Because the view model is
     * scoped to the activity, the request is shared with the activity's other fragments. Its
     * current value must be non-null here, or the card check below throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Read arguments.
        args = getArguments();
        int contentView = args.getInt(PARAM_CONTENT_VIEW);
        // The cast means this fragment can only be hosted by RegisterActivity.
        parentActivity = (RegisterActivity) getActivity();
        thisFragment = this;
        model = new ViewModelProvider(parentActivity).get(SharedRegisterUserViewModel.class);

        //  Get shared preferences where we get the theme to set.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Any value other than LIGHT selects the dark palette, including a missing key, which
        // defaults to DARK.
        String theme = sharedPreferences.getString("theme", "DARK");

        if (theme.equals("LIGHT")) {
            // The theme is applied to the context before inflation so that the views inflated from
            // it resolve its attributes.
            requireContext().setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(requireContext(), R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(requireContext(), R.color.colorToolbarTextLight);
            colorTitleTint = ContextCompat.getColor(requireContext(), R.color.colorPrimaryOrange);
            popupBackground = ContextCompat.getColor(requireContext(), R.color.colorFormBackgroundLighterLight);
        } else {
            requireContext().setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(requireContext(), R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(requireContext(), R.color.colorToolbarTextDark);
            colorTitleTint = ContextCompat.getColor(requireContext(), R.color.colorPrimaryOrange);
            popupBackground = ContextCompat.getColor(requireContext(), R.color.colorFormBackgroundLighterDark);
        }

        // Observed with the activity as lifecycle owner, so the field follows each new request
        // posted to the LiveData while the activity is started.
        model.getRequest().observe(parentActivity, request -> {
            this.request = request;
        });

        // Also read synchronously because the observer may not have delivered a value before
        // onViewCreated starts using request.
        request = model.getRequest().getValue();
        Log.e(TAG, "IS CARD NULL? "+(request.getCard() == null ));

        // One launcher serves every activity this fragment starts. The branch taken depends on
        // RequestCode, which the launching code must set before calling launch.
        mStartForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Log.e(TAG, "Inside mStartForResult!");
                    // Cancelled or failed results are ignored entirely, and validateForNext is not
                    // run for them.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Log.w(TAG, "REQUESTCODE::::::::"+RequestCode);
                        Intent data = result.getData();
                        Log.v(TAG, "REQUESTCODE::::::::"+RequestCode);
                        if (RequestCode == RESOLVE_HINT) {

                            // The credential's id is taken as the e-mail address, and it replaces
                            // the field text only when it is non-empty.
                            Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                            if (credential.getId().length() > 0) {
                                emailAddress.setText(credential.getId());
                            }

                        } else if (RequestCode == ATTACH_ID) {
                            Log.e(TAG, "Checking ID stuff..."+data.hasExtra("expiryDate"));
                            // The camera screen reports which document it captured. The switch
                            // stores that choice's position in regDocs and shows or hides the
                            // passport and expiry views to match, and any other type leaves the
                            // views as they were.
                            DocumentType documentType = (DocumentType) data.getSerializableExtra("documenttype");
                            Log.w(TAG, "DocumentType: "+documentType);
                            switch (documentType) {
                                case ID_CARD_FRONT: {
                                    //  In the case of smart ID card, no need for expirydate and passport number
                                    sharedPreferences.edit().putInt("ID_DOCUMENT", regDocs.indexOf(IdDocType.ID_CARD_FRONT)).apply();
                                    // Hidden fields use GONE so they take no space, while their
                                    // underline views use INVISIBLE and keep theirs; requestLayout
                                    // then re-measures the document block.
                                    expiryDateLabel.setVisibility(View.GONE);
                                    passportLabel.setVisibility(View.GONE);
                                    expiryDate.setVisibility(View.GONE);
                                    passportNumber.setVisibility(View.GONE);
                                    thisFragment.getView().findViewById(R.id.passportnumber_line).setVisibility(View.INVISIBLE);
                                    thisFragment.getView().findViewById(R.id.expirydate_line).setVisibility(View.INVISIBLE);
                                    thisFragment.getView().findViewById(R.id.iddoc_layout).requestLayout();
                                    break;
                                }
                                case PASSPORT: {
                                    // A passport needs both its number and its expiry date, so all
                                    // four fields and both underlines are shown.
                                    sharedPreferences.edit().putInt("ID_DOCUMENT", regDocs.indexOf(IdDocType.PASSPORT)).apply();
                                    expiryDateLabel.setVisibility(View.VISIBLE);
                                    passportLabel.setVisibility(View.VISIBLE);
                                    expiryDate.setVisibility(View.VISIBLE);
                                    passportNumber.setVisibility(View.VISIBLE);
                                    thisFragment.getView().findViewById(R.id.passportnumber_line).setVisibility(View.VISIBLE);
                                    thisFragment.getView().findViewById(R.id.expirydate_line).setVisibility(View.VISIBLE);
                                    thisFragment.getView().findViewById(R.id.iddoc_layout).requestLayout();
                                    break;
                                }
                                case DRIVERS_LICENSE_FRONT: {
                                    // A driver's licence shows only the expiry date, and the
                                    // passport number and its line stay hidden.
                                    sharedPreferences.edit().putInt("ID_DOCUMENT", regDocs.indexOf(IdDocType.DRIVERS_LICENSE_FRONT)).apply();
                                    expiryDateLabel.setVisibility(View.VISIBLE);
                                    passportLabel.setVisibility(View.GONE);
                                    expiryDate.setVisibility(View.VISIBLE);
                                    thisFragment.getView().findViewById(R.id.passportnumber_line).setVisibility(View.INVISIBLE);
                                    thisFragment.getView().findViewById(R.id.expirydate_line).setVisibility(View.VISIBLE);
                                    thisFragment.getView().findViewById(R.id.iddoc_layout).requestLayout();
                                    passportNumber.setVisibility(View.GONE);
                                    break;
                                }
                                case ID_DOCUMENT: {
                                    // An ID_DOCUMENT result is stored as the position of ID_BOOK,
                                    // which onResume maps back to the id_book.jpg file.
                                    sharedPreferences.edit().putInt("ID_DOCUMENT", regDocs.indexOf(IdDocType.ID_BOOK)).apply();
                                    expiryDateLabel.setVisibility(View.GONE);
                                    passportLabel.setVisibility(View.GONE);
                                    expiryDate.setVisibility(View.GONE);
                                    passportNumber.setVisibility(View.GONE);
                                    // Only this branch guards its view lookups; a failure is
                                    // reported to Crashlytics and the switch still ends normally.
                                    try {
                                        thisFragment.getView().findViewById(R.id.passportnumber_line).setVisibility(View.INVISIBLE);
                                        thisFragment.getView().findViewById(R.id.expirydate_line).setVisibility(View.INVISIBLE);
                                        thisFragment.getView().findViewById(R.id.iddoc_layout).requestLayout();
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                    break;
                                }
                            }

                            // The expiry arrives as epoch milliseconds. It is shown in the
                            // date_format pattern with an en-ZA locale and saved under expiryDate
                            // so that onViewCreated can restore it on a later visit.
                            if (data.hasExtra("expiryDate")) {
                                SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.date_format), new Locale("EN", "ZA"));
                                long expiryDatemilis = data.getLongExtra("expiryDate", 0);
                                Date newDate = new Date(expiryDatemilis);
                                expiryDate.setText(sdf.format(newDate));
                                sharedPreferences.edit().putLong("expiryDate", expiryDatemilis).apply();
                            }

                            if (data.hasExtra("passportNo")) {
                                passportNumber.setText(data.getStringExtra("passportNo"));
                            }
                        }


                        // Runs for every OK result, so the submit button reflects whatever fields
                        // the result has just changed.
                        validateForNext();
                    }
                }
        );

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(contentView,container,false);
    }

    /**
     * The static activity and the arguments are also assigned here because onAttach runs before
     * onCreateView and onViewCreated.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parentActivity = (RegisterActivity) context;
        args = getArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("FRAGMENT2","Destroying view");
    }

    /**
     * Binds every view, fills the fields from the request or saved preferences, derives a default
     * title from the ID number, and builds the country spinners, the income and wealth popups and
     * the attach controls. Most text watchers are added before the matching setText calls, so
     * pre-filled values pass through FieldValidator back into the request and trigger
     * validateForNext. The request's ID number, or the ID_NUMBER preference, must have at least
     * seven digits, and RegisterActivity's static views must already exist.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RegisterActivity.progressMessage.setText("Preparing...");

        // For a child registration, onResume later locks the identity fields and hides the
        // document and tax blocks.
        childRegistration = args.getBoolean("childRegistration", false);
        Log.e(TAG, "ChildRegistration " + childRegistration);

        //  Set the arrow drawables.
        ImageView titleDDArrow = view.findViewById(R.id.title_dd_arrow);
        ImageView countryofbirth_dd_arrow = view.findViewById(R.id.countryofbirth_dd_arrow);
        ImageView taxationCountry_dd_arrow = view.findViewById(R.id.taxationCountry_dd_arrow);
        preferredName = view.findViewById(R.id.preferredname);
        fullNames = view.findViewById(R.id.fullNames);
        titleSpinner = view.findViewById(R.id.title);
        surname = view.findViewById(R.id.surname);
        rsaIDNumber = view.findViewById(R.id.rsa_idNo);
        nationality = view.findViewById(R.id.countryofbirth);
        emailAddress = view.findViewById(R.id.emailaddress);
        emailAddressConfirm = view.findViewById(R.id.emailaddress_confirm);
        passportNumber = view.findViewById(R.id.passportnumber);
        passportLabel = view.findViewById(R.id.label_for_passportnumber);
        expiryDateLabel = view.findViewById(R.id.label_for_expirydate);
        expiryDate = view.findViewById(R.id.expirydate);
        expirydateLine = view.findViewById(R.id.expirydate_line);
        editSourceOfFunds = view.findViewById(R.id.taptoedit_funds);
        editSourceOfWealth = view.findViewById(R.id.taptoedit_wealth);
        editSourceOfFundsText = view.findViewById(R.id.taptoedit_funds_text);
        editSourceOfWealthText = view.findViewById(R.id.taptoedit_wealth_text);
        sarsTaxNo = view.findViewById(R.id.sars_taxNumber);
        taxCountry = view.findViewById(R.id.taxationCountry);
        intlTaxNumber = view.findViewById(R.id.international_tax_nr);
        incomeGrid = view.findViewById(R.id.income_grid);
        wealthGrid = view.findViewById(R.id.wealth_grid);
        scrollView = view.findViewById(R.id._scroll);
        attachmentsView = view.findViewById(R.id.idAttachmentView);
        // Horizontal layout for the attachment thumbnails; the static manager is reused by
        // resumeMe and onResume when they replace the adapter.
        attachLayoutManager = new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL,false);
        idDocuments = new ArrayList<>();
        ImageView attachClip = view.findViewById(R.id.attach_clip);

        Drawable questionSign = ContextCompat.getDrawable(requireContext(), R.drawable.ic_hollow_help);
        Drawable dropDownArrowImage = ContextCompat.getDrawable(parentActivity, R.drawable.ic_dropdown_arrow_white);
        Drawable pencilImage = ContextCompat.getDrawable(parentActivity, R.drawable.ic_edit_pencil_outline);
        Drawable attachImage = ContextCompat.getDrawable(parentActivity, R.drawable.ic_clip_add);
        Drawable plusImage = ContextCompat.getDrawable(parentActivity, R.drawable.ic_add);

        DrawableCompat.wrap(pencilImage);
        DrawableCompat.wrap(dropDownArrowImage);
        DrawableCompat.wrap(attachImage);
        DrawableCompat.wrap(plusImage);
        DrawableCompat.wrap(questionSign);
        DrawableCompat.wrap(dropDownArrowImage);

        // Tints follow the theme: the pencil uses the title colour, while the arrows, clip and
        // plus icons use the image colour.
        DrawableCompat.setTint(pencilImage, colorTitleTint);
        DrawableCompat.setTint(dropDownArrowImage, colorImgTint);
        DrawableCompat.setTint(attachImage, colorImgTint);
        DrawableCompat.setTint(plusImage, colorImgTint);
        // An alpha of 0.8 marks the edit controls as active while nothing is selected; the grid
        // sizing further down drops them to 0.3 once sources exist.
        editSourceOfFunds.setAlpha((float) 0.8);
        editSourceOfWealth.setAlpha((float) 0.8);
        editSourceOfFundsText.setText(R.string.registercustomer_sourceoffundshint);
        editSourceOfFundsText.setText(R.string.registercustomer_sourceofwealthhint);
        // The same pencil drawable object is set on both edit icons, so its one tint shows on
        // both.
        editSourceOfFunds.setImageDrawable(pencilImage);
        editSourceOfWealth.setImageDrawable(pencilImage);
        editSourceOfFundsText.setTextColor(colorTitleTint);
        editSourceOfWealthText.setTextColor(colorTitleTint);

        attachClip.setImageDrawable(plusImage);

        taxationCountry_dd_arrow.setImageDrawable(dropDownArrowImage);

        roles = new ArrayList<>();
        selectedRoles = new ArrayList<>();
        roles.addAll(Arrays.asList(RoleType.values()));

        DrawableCompat.setTint(questionSign, colorImgTint);
        DrawableCompat.setTint(dropDownArrowImage, colorImgTint);

        titleDDArrow.setImageDrawable(dropDownArrowImage);
        countryofbirth_dd_arrow.setImageDrawable(dropDownArrowImage);

        List<Title> titles = new ArrayList<>(Arrays.asList(Title.values()));

        // Each watcher copies its field into the request on every change. fullNames also gets this
        // fragment as its focus listener, which splits the text into first and middle names when
        // focus leaves.
        preferredName.addTextChangedListener(new FieldValidator(preferredName));
        surname.addTextChangedListener(new FieldValidator(surname));
        fullNames.setOnFocusChangeListener(this);
        fullNames.addTextChangedListener(new FieldValidator(fullNames));
        emailAddress.addTextChangedListener(new FieldValidator(emailAddress));
        emailAddressConfirm.addTextChangedListener(new FieldValidator(emailAddressConfirm));
        passportNumber.addTextChangedListener(new FieldValidator(passportNumber));
        expiryDate.addTextChangedListener(new FieldValidator(expiryDate));
        rsaIDNumber.addTextChangedListener(new FieldValidator(rsaIDNumber));
        // The request's ID number takes priority, and the saved ID_NUMBER preference fills it only
        // when the request has none. Either way setText fires the rsaIDNumber watcher, which
        // writes the text back to the request.
        if ((request.getIdNumber() == null || request.getIdNumber().isEmpty()) && !sharedPreferences.getString("ID_NUMBER", "").isEmpty()) {
            request.setIdNumber(sharedPreferences.getString("ID_NUMBER", "").trim());
            rsaIDNumber.setText(request.getIdNumber());
        } else {
            rsaIDNumber.setText(request.getIdNumber());
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());


        Date date = new Date();
        // The current two-digit year is used to choose the century of the birth year held in the
        // ID number's first two digits.
        int currentYear = Integer.parseInt(DateFormat.format("yy", date).toString());
        int finalYear = 2000;
        int finalMonth = 0;
        int finalDay = 0;

        // A prefix above the current two-digit year is read as 19xx, otherwise as 20xx. With a
        // current two-digit year of 30, prefix 87 gives 1987 and prefix 12 gives 2012. The field
        // must hold at least six digits, or substring and parseInt throw.
        if (Integer.parseInt(rsaIDNumber.getText().toString().substring(0, 2)) > currentYear) {
            String year = String.format("%s%s", 19, rsaIDNumber.getText().toString().substring(0, 2));
            finalYear = Integer.parseInt(year);
        } else {
            String year = String.format("%s%s", 20, rsaIDNumber.getText().toString().substring(0, 2));
            finalYear = Integer.parseInt(year);
        }
        // Digits three and four are the month and digits five and six the day. Calendar months are
        // zero-based, hence finalMonth - 1 when the date is set below.
        finalMonth = Integer.parseInt(rsaIDNumber.getText().toString().substring(2, 4));
        finalDay = Integer.parseInt(rsaIDNumber.getText().toString().substring(4, 6));

        Log.e(TAG, String.format("YEAR.....%s.....Month....%s.....Day....%s", finalYear, finalMonth, finalDay));

        calendar = Calendar.getInstance();
        calendar.set(finalYear, finalMonth - 1, finalDay);

        model.select(request);

        //  Check if the data is loaded through to the model class, if not, load it through to model.
        StringBuilder fullNamesFromIDNumber = new StringBuilder();

        // Each name follows the same pattern: keep the request's value, otherwise take the saved
        // preference, capitalized. For first, middle and last names, a preference whose text is
        // NULL in any letter case counts as absent.
        if ((request.getNickName() == null || request.getNickName().isEmpty()) && !sharedPreferences.getString("PREFERRED_NAME", "").isEmpty()) {
            request.setNickName(capitalize(sharedPreferences.getString("PREFERRED_NAME", "").trim()));
            preferredName.setText(request.getNickName());
        } else {
            preferredName.setText(request.getNickName());
        }

        if ((request.getFirstName() == null || request.getFirstName().isEmpty()) && !sharedPreferences.getString("COMPUSCAN_FIRSTNAME", "").isEmpty() && !sharedPreferences.getString("COMPUSCAN_FIRSTNAME", "").equalsIgnoreCase("NULL")) {
            // The raw preference text goes into fullNamesFromIDNumber while the request gets the
            // capitalized form; the setText further down capitalizes the combined string anyway.
            fullNamesFromIDNumber.append(sharedPreferences.getString("COMPUSCAN_FIRSTNAME", "").trim());
            request.setFirstName(capitalize(sharedPreferences.getString("COMPUSCAN_FIRSTNAME", "").trim()));
        } else {
            if (request.getFirstName() != null) {
                fullNamesFromIDNumber.append(request.getFirstName());
            }
        }

        // Middle names follow the first name after one space, so a first name of Anna and middle
        // names of MARIE build Anna MARIE, which the setText below turns into Anna Marie.
        if ((request.getMiddleNames() == null || request.getMiddleNames().isEmpty()) && !sharedPreferences.getString("COMPUSCAN_MIDDLENAMES", "").isEmpty() && !sharedPreferences.getString("COMPUSCAN_MIDDLENAMES", "").equalsIgnoreCase("NULL")) {
            fullNamesFromIDNumber.append(" ").append(sharedPreferences.getString("COMPUSCAN_MIDDLENAMES", ""));
            request.setMiddleNames(capitalize(sharedPreferences.getString("COMPUSCAN_MIDDLENAMES", "")).trim());
        } else {
            if (request.getMiddleNames() != null) {
                fullNamesFromIDNumber.append(" ").append(request.getMiddleNames());
            }
        }

        // Setting this text fires the fullNames watcher, which splits it back into first and
        // middle names on the request.
        if (!fullNamesFromIDNumber.toString().isEmpty()) {
            fullNames.setText(capitalize(fullNamesFromIDNumber.toString().trim()));
        }

        // The surname uses the same fallback as the first name, and setText then fires its
        // watcher, which stores the trimmed text.
        if (TextUtils.isEmpty(request.getLastName()) && !sharedPreferences.getString("COMPUSCAN_SURNAME", "").isEmpty() && !sharedPreferences.getString("COMPUSCAN_SURNAME","").equalsIgnoreCase("NULL")) {
            request.setLastName(capitalize(sharedPreferences.getString("COMPUSCAN_SURNAME", "")).trim());
            surname.setText(request.getLastName());
        } else {
            surname.setText(request.getLastName());
        }

        // split("") yields one string per character, so idSplit[6] is the seventh digit, and
        // copyOfRange spans the whole array. The ID number must have at least seven characters
        // here.
        String[] idSplit = Arrays.copyOfRange(request.getIdNumber().split(""), 0, request.getIdNumber().split("").length);

        TitleArrayAdapter spinnerArrayAdapter = new TitleArrayAdapter(requireContext(), R.layout.layout_custom_textview, titles);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);

        titleSpinner.setAdapter(spinnerArrayAdapter);
        titleSpinner.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        // Each selection re-runs the check-digit test on the ID field and marks it when the test
        // fails, then stores the chosen title's text on the request and publishes it.
        titleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (!isValidIDNumber(rsaIDNumber.getText().toString(), (Title)parent.getItemAtPosition(position))) {
                    rsaIDNumber.setError("Invalid for selected title");
                } else {
                    rsaIDNumber.setError(null);
                }

                request.setTitle(((Title) parent.getSelectedItem()).getText());
                model.select(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // && binds tighter than ||, so each condition is either a null title or the full chain of
        // digit and title tests. A null title always takes this first branch and selects MS. A
        // stored Mr with a seventh digit of 5 or more takes the second branch and selects MR, and
        // any other stored title is matched case-insensitively against the enum texts in the loop.
        if (Objects.isNull(request.getTitle()) || Integer.parseInt(idSplit[6]) < 5 && !request.getTitle().equals(Title.PROF.getText()) && !request.getTitle().equals(Title.DR.getText()) && request.getTitle().equals(Title.JUDGE.getText())) {
            titleSpinner.setSelection(titles.indexOf(Title.MS));
        } else if (Objects.isNull(request.getTitle()) || Integer.parseInt(idSplit[6]) > 4 && !request.getTitle().equals(Title.PROF.getText()) && !request.getTitle().equals(Title.DR.getText()) && !request.getTitle().equals(Title.JUDGE.getText())) {
            titleSpinner.setSelection(titles.indexOf(Title.MR));
        } else {
            for(Title title: Title.values()) {
                if (title.getText().equalsIgnoreCase(request.getTitle())) {
                    // Arrays.asList(Title.values()) has the same order as titles, so this position
                    // matches the spinner adapter's position.
                    int pos = Arrays.asList(Title.values()).indexOf(title);
                    titleSpinner.setSelection(pos);
                    break;
                }
            }
        }

        // The spinner's current item becomes the request title through the item's toString, so
        // from here on the request always carries a title.
        request.setTitle(titleSpinner.getSelectedItem().toString());
        model.select(request);

        // Guarantees a non-null list for the loop below and for the licence loop in onResume.
        if (request.getRegistrationDocuments() == null) {
            request.setRegistrationDocuments(new ArrayList<>());
        }

        // Only the first passport, licence or temporary document is examined; the loop breaks on
        // it whether or not it carries an expiry date.
        for (RegistrationDocuments regDoc : request.getRegistrationDocuments()) {

            if (regDoc.getDocumentType().equals(DocumentType.PASSPORT) || regDoc.getDocumentType().equals(DocumentType.DRIVERS_LICENSE_FRONT) || regDoc.getDocumentType().equals(DocumentType.TEMPORARY_DRIVERS_LICENSE) || regDoc.getDocumentType().equals(DocumentType.TEMPORARY_ID_DOCUMENT)) {
                if (regDoc.getIdDocumentExpiry() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.date_format));
                    expiryDate.setText(sdf.format(regDoc.getIdDocumentExpiry()));
                }

                break;
            }
        }
        
        // Request values fill only fields that are still empty, so text already in a field is
        // kept.
        if (passportNumber.getText().toString().isEmpty()) {
            passportNumber.setText(TextUtils.isEmpty(request.getPassportNumber()) ? "" : request.getPassportNumber());
        }
        if (emailAddress.getText().toString().isEmpty()) {
            emailAddress.setText(TextUtils.isEmpty(request.getEmail()) ? "" : request.getEmail());
        }
        // The confirmation field gets the same e-mail, so a returning user already passes the
        // match check in validateForNext.
        if (!TextUtils.isEmpty(request.getEmail())) {
            emailAddressConfirm.setText(request.getEmail());
        }

        // Leaves out the two temporary types and the two back-side types. The remaining positions
        // are what the ID_DOCUMENT preference stores, so changing the IdDocType order or this
        // filter changes what saved positions refer to.
        regDocs = new ArrayList<>();
        for (IdDocType doc : IdDocType.values()) {
            if (!doc.equals(IdDocType.TEMPORARY_DRIVERS_LICENSE) && !doc.equals(IdDocType.TEMPORARY_ID_DOCUMENT) && !doc.equals(IdDocType.ID_CARD_BACK) && !doc.equals(IdDocType.DRIVERS_LICENSE_BACK)) {
                regDocs.add(doc);
            }
        }

        //  Set up the date picker for the expiry date.
        expiryDate = view.findViewById(R.id.expirydate);
        // The picker starts on today's date; the focus listener below moves it to the date already
        // shown in the field.
        final Calendar expCalendar = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") final SimpleDateFormat expCalSDF = new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.getDefault());
        // A picked date is formatted with the date_format resource in the default locale, the same
        // pattern the focus listener parses back, and any earlier error on the field is cleared.
        expireDatePickerDialog = new DatePickerDialog(parentActivity, (view1, year, month, day) -> {
            Calendar newDate = Calendar.getInstance();
            newDate.set(year, month, day);

            expiryDate.setText(expCalSDF.format(newDate.getTime()));
            expiryDate.setError(null);
        }, expCalendar.get(Calendar.YEAR), expCalendar.get(Calendar.MONTH), expCalendar.get(Calendar.DAY_OF_MONTH));
        expiryDate.setVisibility(View.GONE);
        // TYPE_NULL keeps the soft keyboard away, so the date can only be set through the picker
        // or by code.
        expiryDate.setInputType(InputType.TYPE_NULL);
        expiryDate.setOnClickListener((view12) -> {
            expireDatePickerDialog.show();
        });
        // On focus, any current text is parsed to preset the picker; unparsable text is only
        // logged and the picker opens on its previous date.
        expiryDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {

                if (expiryDate.getText().length() > 0) {
                    try {

                        Date date1 = expCalSDF.parse(expiryDate.getText().toString());
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date1);

                        expireDatePickerDialog.updateDate(cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                expireDatePickerDialog.show();
            }
        });

        // Everything is hidden first, and then the stored document choice decides what to show. A
        // missing preference defaults to ID_CARD_FRONT's position, which leaves everything hidden.
        passportNumber.setVisibility(View.GONE);
        passportLabel.setVisibility(View.GONE);
        expiryDateLabel.setVisibility(View.GONE);
        view.findViewById(R.id.passportnumber_line).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.expirydate_line).setVisibility(View.INVISIBLE);

        if (sharedPreferences.getInt("ID_DOCUMENT", regDocs.indexOf(IdDocType.ID_CARD_FRONT)) == regDocs.indexOf(IdDocType.PASSPORT)) {
            expiryDateLabel.setVisibility(View.VISIBLE);
            passportLabel.setVisibility(View.VISIBLE);
            expiryDate.setVisibility(View.VISIBLE);
            passportNumber.setVisibility(View.VISIBLE);
            view.findViewById(R.id.passportnumber_line).setVisibility(View.VISIBLE);
            view.findViewById(R.id.expirydate_line).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iddoc_layout).requestLayout();
        } else if (sharedPreferences.getInt("ID_DOCUMENT", regDocs.indexOf(IdDocType.ID_CARD_FRONT)) == regDocs.indexOf(IdDocType.DRIVERS_LICENSE_FRONT)) {
            expiryDateLabel.setVisibility(View.VISIBLE);
            passportLabel.setVisibility(View.GONE);
            expiryDate.setVisibility(View.VISIBLE);
            view.findViewById(R.id.passportnumber_line).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.expirydate_line).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iddoc_layout).requestLayout();
            passportNumber.setVisibility(View.GONE);
        } else {
            expiryDateLabel.setVisibility(View.GONE);
            passportLabel.setVisibility(View.GONE);
            expiryDate.setVisibility(View.GONE);
            passportNumber.setVisibility(View.GONE);
            view.findViewById(R.id.passportnumber_line).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.expirydate_line).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.iddoc_layout).requestLayout();
        }

        //  Restore the expiry date saved in the preferences, if it lies in the future.
        if (sharedPreferences.contains("expiryDate")) {
            long expiryDateInit = sharedPreferences.getLong("expiryDate", 0);
            Date expiresDate = new Date(expiryDateInit);

            if (expiresDate.after(new Date())) {
                SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.date_format));
                expiryDate.setText(sdf.format(expiresDate));
            }
        }

        model.select(request);

        //  Build the list of countries from the available locales.
        Locale[] locs = Locale.getAvailableLocales();
        List<String> countryList = new ArrayList<>();
        List<String> taxCountries = new ArrayList<>();
        // getDisplayCountry depends on the device language, so both lists and the stored
        // nationality text are in that language. Locales without a country give an empty name and
        // are skipped, and a country that appears under several languages is added only once.
        for (Locale loc: locs) {
            String country = loc.getDisplayCountry();
            if ( country.trim().length() > 0 && !countryList.contains(country) ) {
                countryList.add(country);
            }
        }

        Collections.sort(countryList);
        // Remove then add puts South Africa at index 0 after sorting; remove does nothing when the
        // name is not in the list.
        countryList.remove("South Africa");
        countryList.add(0, "South Africa");
        // The tax list starts as a copy and then replaces its first entry with the South Africa
        // only label, which the tax spinner listener compares against to hide the extra tax
        // fields.
        taxCountries.addAll(countryList);

        //  Setup an adapter for the country.
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(getContext(), R.layout.layout_custom_textview, countryList);
        countryAdapter.setDropDownViewResource(R.layout.layout_custom_spinner);
        countryAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
        nationality.setAdapter(countryAdapter); // Set the custom adapter to the spinner
        nationality.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        // Stores the country name exactly as displayed, not a code.
        nationality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String countryOfBirth = parent.getItemAtPosition(position).toString();

                request.setNationality(countryOfBirth);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        model.select(request);

        taxCountries.remove("South Africa");
        taxCountries.add(0, "South Africa only");

        //  Setup an adapter for the country.
        ArrayAdapter<String> spinnerTaxCountryAdapter = new ArrayAdapter<>(getContext(), R.layout.layout_custom_textview, taxCountries);
        spinnerTaxCountryAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
        taxCountry.setAdapter(spinnerTaxCountryAdapter); // Set the custom adapter to the spinner
        taxCountry.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        //  Check if the country of birth has been selected, if not, set to South Africa.
        if (request.getNationality() == null || request.getNationality().isEmpty()) {
            nationality.setSelection(countryList.indexOf("South Africa"));
        } else {
            nationality.setSelection(countryList.indexOf(request.getNationality()));
        }

        // An empty additional tax country defaults to the South Africa only entry, which keeps the
        // international tax block hidden.
        if (request.getTaxAdditionalCountry() == null || request.getTaxAdditionalCountry().isEmpty()) {
            taxCountry.setSelection(taxCountries.indexOf("South Africa only"));
        } else {
            taxCountry.setSelection(taxCountries.indexOf(request.getTaxAdditionalCountry()));
        }

        // Focus goes to the surname with the keyboard hidden; getView() is available because
        // onViewCreated runs after onCreateView has returned the view.
        surname.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // Income and wealth get two separate TypeOfIncome lists built from the same enum, so their
        // checks stay independent; every item starts unchecked.
        selectedIncomes = new ArrayList<>();
        incomes = new ArrayList<>();
        for(IncomeSourceType sourceType: IncomeSourceType.values()) {
            incomes.add(new TypeOfIncome(sourceType.getText(), false));
        }

        selectedWealth = new ArrayList<>();
        wealths = new ArrayList<>();
        for(IncomeSourceType sourceType: IncomeSourceType.values()) {
            wealths.add(new TypeOfIncome(sourceType.getText(), false));
        }

        //  Check if the request has an income source.
        if (request.getIncomeSource() != null) {
            // The stored value is comma-joined text, and each part is compared with the item
            // texts, so a stored A,B checks the items whose text is A and B.
            List<String> incomeSourcesSelected = Arrays.asList(request.getIncomeSource().split(","));

            //  Pre-select the incomes.
            for (TypeOfIncome income: incomes) {
                if (incomeSourcesSelected.contains(income.getText())) {
                    incomes.get(incomes.indexOf(income)).setChecked(true);
                    selectedIncomes.add(incomes.get(incomes.indexOf(income)));
                }
            }
        } else {
            selectedIncomes = new ArrayList<>();
        }

        //  Check if the request has a source of wealth.
        if (request.getSourceOfWealth() != null) {
            List<String> incomeSourcesSelected = Arrays.asList(request.getSourceOfWealth().split(","));

            //  Pre-select the wealth sources.
            for (TypeOfIncome income: wealths) {
                if (incomeSourcesSelected.contains(income.getText())) {
                    wealths.get(wealths.indexOf(income)).setChecked(true);
                    selectedWealth.add(wealths.get(wealths.indexOf(income)));
                }
            }
        } else {
            selectedWealth = new ArrayList<>();
        }

        // The ArrayAdapters wrap the current selectedIncomes and selectedWealth lists. The click
        // handlers later assign new lists to those fields, so they refill the adapters with clear
        // and addAll instead of relying on the shared list.
        selectedIncomeAdapter = new ArrayAdapter<TypeOfIncome>(parentActivity,R.layout.income_grid_layout, selectedIncomes);
        incomeGrid.setAdapter(selectedIncomeAdapter);
        incomeGrid.invalidate();

        selectedWealthAdapter = new ArrayAdapter<TypeOfIncome>(parentActivity,R.layout.income_grid_layout, selectedWealth);
        wealthGrid.setAdapter(selectedWealthAdapter);
        wealthGrid.invalidate();

        //  Fill the sars tax number entry if we have loaded one through.
        if (sarsTaxNo.getText().toString().isEmpty()) {
            sarsTaxNo.setText(request.getTaxNumber());
        }
        if (intlTaxNumber.getText().toString().isEmpty()) {
            intlTaxNumber.setText(request.getTaxAdditionalCountryRefNumber());
        }

        // These watchers are added after the tax pre-fill, so the pre-fill itself does not pass
        // through FieldValidator.
        sarsTaxNo.addTextChangedListener(new FieldValidator(sarsTaxNo));
        intlTaxNumber.addTextChangedListener(new FieldValidator(intlTaxNumber));
        ((TextView) view.findViewById(R.id.sarsTaxNumberLabel)).setText(String.format("%s %s", getResources().getString(R.string.registercustomer_sarstaxnumberlabel), ""));
        sarsTaxNo.setTag(true);

        //  Build the popup windows for the income and wealth sources.
        popupWindowIncome = popupWindowIncomeSource();
        popupWindowWealth = popupWindowWealthSource();

        // Tapping the pencil clears the income error, shows the activity's mask with its progress
        // views hidden, and opens the income popup below popupTarget.
        editSourceOfFunds.setOnClickListener(view1 -> {
            view.findViewById(R.id.incomeSource_error).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.incomeSource_error)).setText("");
            if (!popupWindowIncome.isShowing()) {
                imm.hideSoftInputFromWindow(incomeGrid.getWindowToken(), 0);
                RelativeLayout popupMask = ((RelativeLayout) parentActivity.findViewById(R.id.popup_mask));
                ProgressBar progressBar = ((ProgressBar) parentActivity.findViewById(R.id.progressbar));
                TextView progressMessage = (TextView) parentActivity.findViewById(R.id.progress_message);

                popupMask.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressMessage.setVisibility(View.GONE);

                DisplayMetrics displayMetrics = parentActivity.getResources().getDisplayMetrics();
                int dpi = displayMetrics.densityDpi;
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;

                //  Now that we want to calculate the left x, we need to subtract the width of the popup from the width of the screen.
                int popupWindowPosition_X = (width - popupWindowIncome.getWidth()) / 2;
                // The x offset is half the width left over: on a 1080-pixel screen the popup is
                // 720 pixels wide, so the offset is (1080 - 720) / 2 = 180, and y -20 lifts it
                // slightly.
                popupWindowIncome.showAsDropDown(view.findViewById(R.id.popupTarget),popupWindowPosition_X, -20, Gravity.CENTER_HORIZONTAL);
            }
        });

        // Mirror of the income handler for the wealth popup and its own error text.
        editSourceOfWealth.setOnClickListener(view1 -> {
            view.findViewById(R.id.wealthSource_error).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.wealthSource_error)).setText("");
            if (!popupWindowWealth.isShowing()) {
                imm.hideSoftInputFromWindow(wealthGrid.getWindowToken(), 0);
                RelativeLayout popupMask = ((RelativeLayout) parentActivity.findViewById(R.id.popup_mask));
                ProgressBar progressBar = ((ProgressBar) parentActivity.findViewById(R.id.progressbar));
                TextView progressMessage = (TextView) parentActivity.findViewById(R.id.progress_message);

                popupMask.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressMessage.setVisibility(View.GONE);

                DisplayMetrics displayMetrics = parentActivity.getResources().getDisplayMetrics();
                int dpi = displayMetrics.densityDpi;
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;

                //  Now that we want to calculate the left x, we need to subtract the width of the popup from the width of the screen.
                int popupWindowPosition_X = (width - popupWindowWealth.getWidth()) / 2;
                popupWindowWealth.showAsDropDown(view.findViewById(R.id.popupTarget),popupWindowPosition_X, -20, Gravity.CENTER_HORIZONTAL);
            }
        });

        // Hidden until the tax spinner selects a country other than the South Africa only entry.
        taxLayout = view.findViewById(R.id.international_tax_layout);
        taxLayout.setVisibility(View.GONE);

        taxCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When the selected row view is null the selection is ignored, including the
                // request update.
                if (view != null) {
                    String selected = ((TextView)view).getText().toString();
                    if (selected.equalsIgnoreCase("South Africa only")) {
                        taxLayout.setVisibility(View.GONE);
                        taxLayout.invalidate();
                    } else {
                        taxLayout.setVisibility(View.VISIBLE);
                        taxLayout.invalidate();
                    }
                    // Stores the label itself, so South Africa only is saved when no extra country
                    // applies; an empty stored value also falls back to that entry on reload.
                    request.setTaxAdditionalCountry(parent.getItemAtPosition(position).toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        model.select(request);

        //  Handle size of income grid view.
        ViewGroup.LayoutParams params = incomeGrid.getLayoutParams();
        Resources r = getResources();

        // The grid height is one 20dp row per two selections, rounded up: three selections give
        // ceil(1.5) = 2 rows, or 40dp. With no selections the grid shrinks to a 22dp strip and the
        // hint text returns.
        if (!selectedIncomes.isEmpty()) {
            Log.e("ADAPTER", "Income Lines: "+ selectedIncomes.size() +" / "+ (float) Math.ceil(selectedIncomes.size() / 2.0));
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) Math.ceil(selectedIncomes.size() / 2.0) * 20, r.getDisplayMetrics());

            editSourceOfFunds.setAlpha((float) 0.3);
            editSourceOfFundsText.setText(R.string.registercustomer_taptoedittextdim);
            editSourceOfFundsText.setAlpha((float) 0.3);
        } else {
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, r.getDisplayMetrics());
            editSourceOfFunds.setAlpha((float) 0.8);
            editSourceOfFundsText.setText(R.string.registercustomer_sourceoffundshint);
            editSourceOfFundsText.setAlpha((float) 0.8);

            // With no income source the submit button is disabled here whatever the other fields
            // hold.
            RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray));
            RegisterActivity.submitButton.setEnabled(false);
        }
        incomeGrid.setLayoutParams(params);

        // When focus leaves the e-mail field and both entries are non-empty but differ ignoring
        // case, an error is shown. The two runnables posted for two seconds later clear it again.
        emailAddress.setOnFocusChangeListener((view12, hasFocus) -> {
            if (!hasFocus) {
                if (!emailAddress.getText().toString().isEmpty() && !emailAddressConfirm.getText().toString().isEmpty() && !emailAddress.getText().toString().equalsIgnoreCase(emailAddressConfirm.getText().toString())) {
                    Log.e(TAG, "Requesting e-mailaddress focus");
                    emailAddress.setError("Does not match");

                    emailAddress.postDelayed(() -> {
                        emailAddress.setError("");
                    }, 2000);

                    emailAddress.postDelayed(() -> {
                        emailAddress.setError(null);
                    }, 2000);
                }
            }
        });

        // The wealth grid uses the same sizing rule and the same submit-button handling as the
        // income grid above.
        params = wealthGrid.getLayoutParams();
        r = getResources();

        if (selectedWealth.size() > 0) {
            Log.e("ADAPTER", "Wealth Lines: "+selectedWealth.size() +" / "+ (float) Math.ceil(selectedWealth.size() / 2.0));
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) Math.ceil(selectedWealth.size() / 2.0) * 20, r.getDisplayMetrics());

            editSourceOfWealth.setAlpha((float) 0.3);
            editSourceOfWealthText.setText(R.string.registercustomer_taptoedittextdim);
            editSourceOfWealthText.setAlpha((float) 0.3);
        } else {
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, r.getDisplayMetrics());
            editSourceOfWealth.setAlpha((float) 0.8);
            editSourceOfWealthText.setText(R.string.registercustomer_sourceofwealthhint);
            editSourceOfWealthText.setAlpha((float) 0.8);

            RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray));
            RegisterActivity.submitButton.setEnabled(false);
        }
        wealthGrid.setLayoutParams(params);

        //  Set the attachments clip.
        attachClip.setOnTouchListener((v, ev) -> {
            // Acts on ACTION_DOWN and returns true for every event, consuming the whole gesture.
            // performClick is called so accessibility services still see a click.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                Log.e(TAG, "TOUCHED!!!");
                v.performClick();
                launchNewCameraXActivity(DocumentType.ID_DOCUMENT, "", "", request.getIdNumber());

            }
            return true;
        });

        //  Set the attachments textview
        ((TextView) parentActivity.findViewById(R.id.idattach_note)).setOnTouchListener((v, ev) -> {
            // The note and the attachments container repeat the clip's touch handling, so tapping
            // any of the three opens the camera for an ID document.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                Log.e(TAG, "TOUCHED!!!");
                v.performClick();
                launchNewCameraXActivity(DocumentType.ID_DOCUMENT, "", "", request.getIdNumber());

            }
            return true;
        });

        //  Set the clip container.
        ((FrameLayout) parentActivity.findViewById(R.id.attachments_for_id)).setOnTouchListener((v, ev) -> {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                Log.e(TAG, "TOUCHED!!!");
                v.performClick();
                launchNewCameraXActivity(DocumentType.ID_DOCUMENT, "", "", request.getIdNumber());

            }
            return true;
        });

        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Prepares the id_front.jpg path and starts NewCameraXActivity, expecting an ATTACH_ID result.
     * The intent extras come from the form fields' current text. The requestCode extra takes
     * RequestCode's value before the assignment below, which is -1 on the first launch.
     */
    @Override
    public void launchNewCameraXActivity(DocumentType documentType, String name, String lastName, String idNumber) {
        // photoFile stays null when folder setup throws, and then nothing is launched.
        photoFile = null;

        try {
            photoFile = createImageFile(filenames[0]);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Continue only if the File was successfully created
        if (photoFile != null) {
            try {

                Intent takePictureIntent = new Intent(parentActivity, NewCameraXActivity.class);
                takePictureIntent.setAction("za.co.torbeto.id");
                takePictureIntent.putExtra("name", fullNames.getText().toString()).putExtra("surname", surname.getText().toString()).putExtra("requestCode", RequestCode).putExtra("idnumber", rsaIDNumber.getText().toString());
                // Must be set before launch so the result callback takes the ATTACH_ID branch.
                RequestCode = ATTACH_ID;
                mStartForResult.launch(takePictureIntent);

            } catch (ActivityNotFoundException anfe) {
                // Shown when no installed activity can handle the intent.
                Toast toast = Toast.makeText(parentActivity, "No activity found to open this attachment", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Called when a TaskRunner job finishes; re-running onResume rebuilds the attachment list from
     * the files on disk, so an image the job saved shows up.
     */
    @Override
    public void onComplete(Object o) {
        onResume();
    }

    /**
     * Returns a new rotated bitmap with filtering and leaves the source untouched, so both bitmaps
     * are in memory until the source is released.
     */
    private Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Reads the DISPLAY_NAME column of the first row returned for the URI; it needs a cursor with
     * at least one row, otherwise the calls on c throw.
     */
    private String getNameFromURI(Uri uri) {
        Cursor c = parentActivity.getContentResolver().query(uri, null, null, null, null);
        c.moveToFirst();
        return c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
    }

    /**
     * Makes sure the image folder exists and returns a File for the given name inside it, without
     * creating the file itself. Any failure is rethrown as a plain Exception wrapping the original
     * cause.
     */
    private File createImageFile(String newFile) throws Exception {
        File folder = new File(parentActivity.getFilesDir(), parentActivity.getResources().getString(R.string.image_folder));
        // Create an image file name
        File imageFile;

        try {
            folder.mkdirs();

            imageFile = new File(folder, newFile);

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getCause());
        }

        return imageFile;
    }

    /**
     * Title-cases each whitespace-separated word and joins the words with single spaces: JOHN paul
     * becomes John Paul. An empty input returns an empty string.
     */
    private String capitalize(String capString){
        StringBuilder capBuffer = new StringBuilder();
        if (!capString.isEmpty()) {
            String spaces = "";
            for (String word: capString.split("\\s")) {
                capBuffer.append(spaces).append(word.trim().substring(0, 1).toUpperCase()).append(word.trim().toLowerCase().substring(1));
                spaces = " ";
            }
        }

        return capBuffer.toString();
    }

    /**
     * Background job that loads an image from a content URI, turns it upright using its EXIF
     * orientation, re-encodes it as JPEG and writes it to id_front.jpg in the image folder.
     */
    class GetImageTask implements Callable<Object> {

        private String fileName;
        private Uri imageUri;
        private Context context;
        private byte[] imageBytes;
        private AttachmentFile newFile;

        public GetImageTask(Uri mImageURI, Context context) {
            imageUri = mImageURI;
            this.context = context;
        }

        /**
         * Glide's submit().get() blocks until the image is decoded, so call must run off the main
         * thread. Errors are printed and swallowed, and the AttachmentFile created at the start is
         * always returned.
         */
        @Override
        public Object call () {

            newFile = new AttachmentFile();

            try {

                RequestOptions myOptions;
                // Low-RAM devices get RGB_565 and others ARGB_8888; both option sets turn off the
                // disk and memory caches, so nothing from a previous load is reused.
                ActivityManager am = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                if (am.isLowRamDevice()) {
                    myOptions = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .skipMemoryCache(true);
                } else {
                    myOptions = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .skipMemoryCache(true);
                }

                Bitmap thumb_bmp = null;
                int orientation = 0;
                // A URI without an authority skips the whole read, leaving orientation at 0 and
                // thumb_bmp null.
                if (imageUri.getAuthority() != null) {
                    try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {

                        // The EXIF stream is read only for the orientation tag; Glide opens the
                        // URI again for the pixels.
                        ExifInterface ei = new ExifInterface(in);
                        orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        thumb_bmp = Glide.with(parentActivity)
                                .asBitmap()
                                .load(imageUri).submit().get();

                        fileName = getNameFromURI(imageUri);

                        Log.e("FILENAME", "Filename from uri: "+ fileName);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Only the 90, 180 and 270 degree orientations are corrected; mirrored
                // orientations and the normal one are left as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        thumb_bmp = rotateImage(thumb_bmp, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        thumb_bmp = rotateImage(thumb_bmp, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        thumb_bmp = rotateImage(thumb_bmp, 270);
                        break;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 80 keeps the file smaller than the quality-100 re-encode used when
                // documents are listed; these bytes are what gets written to disk.
                thumb_bmp.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                imageBytes = stream.toByteArray();

                //  Save the image in the application directory.
                File folder = new File(parentActivity.getFilesDir(), parentActivity.getResources().getString(R.string.image_folder));

                try {
                    if (!folder.exists()) {

                        folder.mkdirs();
                    }

                    Log.e(TAG, "File name on 801: "+ filenames[0] );
                    // Always writes id_front.jpg, replacing any earlier image stored under that
                    // name.
                    File imgFile = new  File(folder, filenames[0]);

                    OutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new BufferedOutputStream(new FileOutputStream(imgFile));
                        fileOutputStream.write(imageBytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The stream is closed in finally so the file handle is released even when
                        // the write fails.
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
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
     * TextWatcher shared by the form fields. It picks its action from the watched view's id,
     * writes the text into the request, then publishes the request and re-evaluates the submit
     * button on every change.
     */
    private class FieldValidator implements TextWatcher {

        int vId;
        EditText textField;
        View view;

        FieldValidator(View view) {
            this.view = view;
            this.vId = view.getId();
            this.textField = (EditText) view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void onTextChanged(CharSequence chars, int start, int before, int count) {

            // Switching on R.id values compiles because app-module resource ids are constants.
            switch (vId) {
                case R.id.sars_taxNumber: {
                    request.setTaxNumber(chars.toString());
                    break;
                }
                case R.id.international_tax_nr: {
                    request.setTaxAdditionalCountryRefNumber(chars.toString());
                    break;
                }
                case R.id.preferredname: {
                    // Preferred name, surname and e-mail are trimmed, while the tax numbers, ID
                    // number and passport number keep the text as typed.
                    request.setNickName(chars.toString().trim());
                    break;
                }
                case R.id.rsa_idNo: {
                    request.setIdNumber(chars.toString());
                    break;
                }
                // Tries a parse only when the text length equals the date_format pattern's length;
                // a ParseException is printed, and this case leaves the request untouched.
                case R.id.expirydate: {
                    SimpleDateFormat validDateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.getDefault());
                    try {
                        if (expiryDate.getText().toString().length() == getResources().getString(R.string.date_format).length()) {
                            validDateFormat.parse(expiryDate.getText().toString());
                            Date now = new Date(System.currentTimeMillis());
                        }
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    break;
                }
                case R.id.surname: {
                    request.setLastName(chars.toString().trim());
                    break;
                }
                // The first word becomes the first name and the text after it becomes the middle
                // names, so Anna Marie Lee gives Anna and Marie Lee. A single word clears the
                // middle names to an empty string.
                case R.id.fullNames: {
                    Pattern whitePattern = Pattern.compile("\\s");
                    Matcher m = whitePattern.matcher(chars.toString());
                    if (m.find()) {
                        String[] names = chars.toString().split("\\s");
                        request.setFirstName(names[0].trim());
                        request.setMiddleNames(chars.toString().substring(request.getFirstName().length()).trim());
                    } else {
                        request.setFirstName(chars.toString().trim());
                        request.setMiddleNames("");
                    }

                    break;
                }
                case R.id.passportnumber: {
                    request.setPassportNumber(chars.toString());
                    break;
                }
                // Either field clears both errors and writes its own trimmed text to the request's
                // e-mail, so whichever field was edited last sets the stored value.
                case R.id.emailaddress:
                case R.id.emailaddress_confirm:
                    emailAddress.setError(null);
                    emailAddressConfirm.setError(null);

                    request.setEmail(chars.toString().trim());
                    Log.e(TAG, chars.toString());
                    break;
            }

            // Runs for every id, including ids without a case, so each keystroke publishes the
            // request and refreshes the submit button.
            model.select(request);
            validateForNext();
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.e(TAG, s.toString());
        }
    }

    /**
     * When the full-names field loses focus, its text is split the same way as in the watcher, so
     * the request ends with the same first and middle names; gaining focus does nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.fullNames) {
            if (!hasFocus) {
                EditText editText = (EditText) v;
                Pattern whitePattern = Pattern.compile("\\s");
                Matcher m = whitePattern.matcher(editText.getText().toString());
                if (m.find()) {
                    String[] names = editText.getText().toString().split("\\s");
                    request.setFirstName(names[0].trim());
                    request.setMiddleNames(editText.getText().toString().substring(request.getFirstName().length()).trim());
                } else {
                    request.setFirstName(editText.getText().toString().trim());
                    request.setMiddleNames("");
                }

                Log.w(TAG, "Full name: "+fullNames.getText().toString());
                Log.w(TAG, "First name: "+request.getFirstName());
                Log.w(TAG, "Middle names: "+request.getMiddleNames());
            }
        }
    }

    /**
     * For a child, submit is enabled when the e-mail is set, the confirmation matches it ignoring
     * case and both grids hold at least one item. Otherwise it needs a non-empty e-mail, income
     * source, source of wealth, first name, nickname and last name plus a matching confirmation.
     * The name fields are read with isEmpty directly, so they must be non-null once the e-mail and
     * both sources are set, and the button colour always follows the enabled state.
     */
    private void validateForNext() {
        //  Check if it is a child registration.
        if (childRegistration) {
            if (request.getEmail() != null && !request.getEmail().isEmpty() && emailAddressConfirm.getText().toString().equalsIgnoreCase(request.getEmail()) && (incomeGrid.getAdapter() != null && wealthGrid.getAdapter() != null && incomeGrid.getAdapter().getCount() > 0 && wealthGrid.getAdapter().getCount() > 0)) {
                RegisterActivity.submitButton.setEnabled(true);
                RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
            } else {
                RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray));
                RegisterActivity.submitButton.setEnabled(false);
            }
        } else {
            @SuppressLint("ResourceType") boolean canEnable = (request.getEmail() != null && request.getIncomeSource() != null && request.getSourceOfWealth() != null && !request.getIncomeSource().isEmpty() && !request.getSourceOfWealth().isEmpty() && !request.getEmail().isEmpty() && !request.getFirstName().isEmpty() && !request.getNickName().isEmpty() && !request.getLastName().isEmpty() && emailAddressConfirm.getText().toString().equalsIgnoreCase(request.getEmail()));

            if (canEnable) {
                RegisterActivity.submitButton.setEnabled(true);
                RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
            } else {
                RegisterActivity.submitButton.setEnabled(false);
                RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray));
            }
        }
    }

    /**
     * Builds a new popup with a header and a multi-choice list over incomes. Row checks are copied
     * from each item's checked flag, so a popup rebuilt after a dismiss shows the current
     * selection. The width is two thirds of the screen using integer steps: 1080 / 3 * 2 = 720.
     */
    private PopupWindow popupWindowIncomeSource() {

        popupWindowIncome = new PopupWindow(getActivity());
        popupWindowIncome.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //  Get the width of the screen we have to make the popup width ~= 2 / 3 of whole width.
        int screenWidth = parentActivity.getResources().getDisplayMetrics().widthPixels;
        int width = screenWidth / 3 * 2;
        popupWindowIncome.setWidth(width);
        incomeTypeAdapter = new IncomeTypeAdapter(getContext(), R.layout.item_popupwindow_list_with_check, incomes);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(popupBackground);
        ll.setWeightSum(11);

        ListView lv = new ListView(parentActivity);
        lv.setDividerHeight(0);
        // An empty StateListDrawable as selector removes the pressed highlight; the row checkbox
        // shows the state instead.
        lv.setSelector(new StateListDrawable());

        // Inflate the list header layout
        ViewGroup header = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.income_list_header,
                null, false);
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, r.getDisplayMetrics());
        // The header is fixed at 40dp, converted to pixels for this screen's density.
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) px));

        // Add header to the top
        ll.addView(header);
        lv.setAdapter(incomeTypeAdapter);
        lv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT));

        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Rows do not give focus to their children, so a tap reaches the list's item-click
        // listener even though each row holds a checkbox.
        lv.setItemsCanFocus(false);

        ll.addView(lv);

        // Pre-select the checked item.
        for (int i = 0; i < lv.getCount(); i++) {
            TypeOfIncome curItem = (TypeOfIncome) lv.getItemAtPosition(i);
            boolean checked = curItem.checked;
            lv.setItemChecked(i, checked);
        }

        // The listener is handed the list itself so it can read all checked positions on each
        // click.
        lv.setOnItemClickListener(clickOnIncome(lv));
        RelativeLayout popupMask = ((RelativeLayout) getActivity().findViewById(R.id.popup_mask));
        // The mask consumes every touch while it is shown, so the form under the popup cannot be
        // used.
        popupMask.setOnTouchListener((v, event) -> true);

        popupWindowIncome.setFocusable(true);
        // Focusable and not outside-touchable, so the popup closes through the header's submit
        // button or the back key; both routes hide the mask, the latter through the dismiss
        // listener.
        popupWindowIncome.setOutsideTouchable(false);
        popupWindowIncome.setElevation(5.0f);
        popupWindowIncome.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(params);

        (ll.findViewById(R.id.submit_btn)).setOnClickListener(v -> {
            dismissIncomePopup();
            popupMask.setVisibility(View.GONE);
        });
        popupWindowIncome.setContentView(ll);

        popupWindowIncome.setOnDismissListener(() -> popupMask.setVisibility(View.GONE));
        return popupWindowIncome;
    }

    /**
     * Same construction as the income popup, but over wealths and with clickOnWealth as the click
     * handler.
     */
    private PopupWindow popupWindowWealthSource() {

        popupWindowWealth = new PopupWindow(getActivity());
        popupWindowWealth.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //  Get the width of the screen we have to make the popup width ~= 2 / 3 of whole width.
        int screenWidth = parentActivity.getResources().getDisplayMetrics().widthPixels;
        int width = screenWidth / 3 * 2;
        popupWindowWealth.setWidth(width);
        wealthTypeAdapter = new IncomeTypeAdapter(getContext(), R.layout.item_popupwindow_list_with_check, wealths);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(popupBackground);
        ll.setWeightSum(11);

        ListView lv = new ListView(getContext());
        lv.setDividerHeight(0);
        lv.setSelector(new StateListDrawable());

        // Inflate the list header layout
        ViewGroup header = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.income_list_header,
                null, false);
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, r.getDisplayMetrics());
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) px));

        // Add header to the top
        ll.addView(header);
        lv.setAdapter(wealthTypeAdapter);
        lv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT));

        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setItemsCanFocus(false);

        ll.addView(lv);

        // Pre-select the checked item.
        for (int i = 0; i < lv.getCount(); i++) {
            TypeOfIncome curItem = (TypeOfIncome) lv.getItemAtPosition(i);
            boolean checked = curItem.checked;
            lv.setItemChecked(i, checked);
        }

        lv.setOnItemClickListener(clickOnWealth(lv));
        RelativeLayout popupMask = ((RelativeLayout) getActivity().findViewById(R.id.popup_mask));
        popupMask.setOnTouchListener((v, event) -> true);

        popupWindowWealth.setFocusable(true);
        popupWindowWealth.setOutsideTouchable(false);
        popupWindowWealth.setElevation(5.0f);
        popupWindowWealth.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(params);

        (ll.findViewById(R.id.submit_btn)).setOnClickListener(v -> {
            dismissWealthPopup();
            popupMask.setVisibility(View.GONE);
        });
        popupWindowWealth.setContentView(ll);

        popupWindowWealth.setOnDismissListener(() -> popupMask.setVisibility(View.GONE));
        return popupWindowWealth;
    }


    /**
     * Dismisses and then rebuilds the income popup, so its list is re-created from the current
     * checked flags the next time it opens. Any exception is ignored.
     */
    private void dismissIncomePopup() {
        // Dismiss the popup window
        try {
            if (popupWindowIncome != null) {
                popupWindowIncome.dismiss();
                ((RelativeLayout) getActivity().findViewById(R.id.popup_mask)).setVisibility(View.GONE);

                popupWindowIncome = popupWindowIncomeSource();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Wealth counterpart of dismissIncomePopup.
     */
    private void dismissWealthPopup() {
        // Dismiss the popup window
        try {
            if (popupWindowWealth != null) {
                popupWindowWealth.dismiss();
                ((RelativeLayout) getActivity().findViewById(R.id.popup_mask)).setVisibility(View.GONE);

                popupWindowWealth = popupWindowWealthSource();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the income list's click handler. Each click rebuilds selectedIncomes from every
     * checked position, syncs each item's checked flag, refills the grid adapter and stores the
     * comma-joined selection on the request. TextUtils.join uses each item's toString, while
     * onViewCreated compares the split parts with getText, so both must give the same text for a
     * selection to come back on reload.
     */
    private AdapterView.OnItemClickListener clickOnIncome(final ViewGroup ll) {
        return (parent, v, position, id) -> {

            CheckBox clickedCheckBox = (CheckBox) v.findViewById(R.id.listItemChecked);
            boolean isChecked = ((ListView) ll).isItemChecked(position);
            // The row checkbox is set from the list's own checked state, which ListView has
            // already toggled before calling this listener.
            clickedCheckBox.setChecked(isChecked);
            selectedIncomes = new ArrayList<>();

            SparseBooleanArray checkedItems = ((ListView) ll).getCheckedItemPositions();
            for (int i = 0; i < ((ListView) ll).getCount(); i++) {
                if (checkedItems.get(i)) {
                    selectedIncomes.add(incomes.get(i));
                    incomes.get(i).checked = true;
                } else {
                    incomes.get(i).checked = false;
                }
            }

            selectedIncomeAdapter.clear();
            selectedIncomeAdapter.addAll(selectedIncomes);
            selectedIncomeAdapter.notifyDataSetChanged();

            request.setIncomeSource(TextUtils.join(",",selectedIncomes));
            this.model.select(request);

            List<String> incomeSources = new ArrayList<>();
            for (TypeOfIncome income: selectedIncomes) {
                incomeSources.add(income.text);
            }

            Log.w(TAG, "Source of wealth: "+request.getSourceOfWealth() + ": " + TextUtils.isEmpty(request.getSourceOfWealth()));

            // Enables submit only when the names, e-mail and both source strings are non-empty;
            // this check does not look at the confirmation field or at the child flag.
            if (TextUtils.isEmpty(request.getLastName()) || TextUtils.isEmpty(request.getNickName()) || TextUtils.isEmpty(request.getFirstName()) || TextUtils.isEmpty(request.getEmail()) || TextUtils.isEmpty(request.getSourceOfWealth()) || TextUtils.isEmpty(request.getIncomeSource())) {
                RegisterActivity.submitButton.setEnabled(false);
            } else {
                RegisterActivity.submitButton.setEnabled(true);
                RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
            }

            //  Handle size of income grid view.
            ViewGroup.LayoutParams params = incomeGrid.getLayoutParams();
            // Same sizing rule as in onViewCreated; requestLayout below applies the new height
            // while the screen is showing.
            Resources r = getResources();

            if (!selectedIncomes.isEmpty()) {
                Log.e("ADAPTER", "Lines: "+ selectedIncomes.size() +" / "+ (float) Math.ceil(selectedIncomes.size() / 2.0));
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) Math.ceil(selectedIncomes.size() / 2.0) * 20, r.getDisplayMetrics());

                editSourceOfFunds.setAlpha((float) 0.3);
                editSourceOfFundsText.setText(R.string.registercustomer_taptoedittextdim);
                editSourceOfFundsText.setAlpha((float) 0.3);
            } else {
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, r.getDisplayMetrics());
                editSourceOfFunds.setAlpha((float) 0.8);
                editSourceOfFundsText.setText(R.string.registercustomer_sourceoffundshint);
                editSourceOfFundsText.setAlpha((float) 0.8);

                RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray));
                RegisterActivity.submitButton.setEnabled(false);
            }
            incomeGrid.setLayoutParams(params);
            incomeGrid.requestLayout();
        };
    }

    /**
     * Wealth counterpart of clickOnIncome, updating wealths, selectedWealth and the request's
     * source of wealth.
     */
    private AdapterView.OnItemClickListener clickOnWealth(final ViewGroup ll) {
        return (parent, v, position, id) -> {

            CheckBox clickedCheckBox = (CheckBox) v.findViewById(R.id.listItemChecked);
            boolean isChecked = ((ListView) ll).isItemChecked(position);
            clickedCheckBox.setChecked(isChecked);
            selectedWealth = new ArrayList<>();

            SparseBooleanArray checkedItems = ((ListView) ll).getCheckedItemPositions();
            for (int i = 0; i < ((ListView) ll).getCount(); i++) {
                if (checkedItems.get(i)) {
                    selectedWealth.add(wealths.get(i));
                    wealths.get(i).checked = true;
                } else {
                    wealths.get(i).checked = false;
                }
            }

            selectedWealthAdapter.clear();
            selectedWealthAdapter.addAll(selectedWealth);
            selectedWealthAdapter.notifyDataSetChanged();

            request.setSourceOfWealth(TextUtils.join(",",selectedWealth));
            this.model.select(request);

            List<String> incomeSources = new ArrayList<>();
            for (TypeOfIncome income: selectedWealth) {
                incomeSources.add(income.text);
            }

            if (TextUtils.isEmpty(request.getLastName()) || TextUtils.isEmpty(request.getNickName()) || TextUtils.isEmpty(request.getFirstName()) || TextUtils.isEmpty(request.getEmail()) || TextUtils.isEmpty(request.getSourceOfWealth()) || TextUtils.isEmpty(request.getIncomeSource())) {
                RegisterActivity.submitButton.setEnabled(false);
            } else {
                RegisterActivity.submitButton.setEnabled(true);
                RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
            }

            //  Handle size of wealth grid view.
            ViewGroup.LayoutParams params = wealthGrid.getLayoutParams();
            Resources r = getResources();

            if (!selectedWealth.isEmpty()) {
                Log.e("ADAPTER", "Lines: "+ selectedWealth.size() +" / "+ (float) Math.ceil(selectedWealth.size() / 2.0));
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) Math.ceil(selectedWealth.size() / 2.0) * 20, r.getDisplayMetrics());

                editSourceOfWealth.setAlpha((float) 0.3);
                editSourceOfWealthText.setText(R.string.registercustomer_taptoedittextdim);
                editSourceOfWealthText.setAlpha((float) 0.3);
            } else {
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, r.getDisplayMetrics());
                editSourceOfWealth.setAlpha((float) 0.8);
                editSourceOfWealthText.setText(R.string.registercustomer_sourceofwealthhint);
                editSourceOfWealthText.setAlpha((float) 0.8);

                RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray));
                RegisterActivity.submitButton.setEnabled(false);
            }
            wealthGrid.setLayoutParams(params);
            wealthGrid.requestLayout();
        };
    }

    /**
     * Maps the stored ID_DOCUMENT position back to an IdDocType and deletes the image files that
     * belong to other document types. For each remaining non-empty file it posts a decode to the
     * attachments view, which runs on the UI thread after this method returns. Each image that is
     * not blank is added and the adapter replaced, one rebuild per file. For a child registration
     * it then locks the identity fields, sets MISS or MR from the seventh ID digit and hides the
     * document and tax blocks.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.w(TAG, "INSIDE RESUME");
        File folder = new File(parentActivity.getFilesDir(), parentActivity.getResources().getString(R.string.image_folder));
        // Reset before any decode is posted; every posted runnable adds to this same static list.
        idDocuments = new ArrayList<>();

        // Defaults to ID_CARD_FRONT's position; the stored value must be a valid position in
        // regDocs, or get throws.
        IdDocType selected = regDocs.get(sharedPreferences.getInt("ID_DOCUMENT", regDocs.indexOf(IdDocType.ID_CARD_FRONT)));

        Log.w(TAG, "DocumentSelectedItem: "+selected);

        for (String filename : filenames) {

            Log.d(TAG, "Document "+filename);
            folder.mkdirs();
            File imgFile = new File(folder, filename);


            DocumentType docType = null;
            // For the chosen type, every other one of the six files is deleted, and the file names
            // that belong to the type get their DocumentType. Other names keep a null type, but
            // those files were just deleted, so the exists check further down skips them.
            switch (selected) {
                case ID_CARD_FRONT:
                case ID_CARD_BACK: {
                    if (!filename.equals("id_front.jpg") && !filename.equals("id_back.jpg")) {
                        if (Arrays.asList(filenames).contains(filename)) {
                            if (imgFile.exists()) {
                                imgFile.delete();
                            }
                        }
                    }

                    if (filename.equals("id_front.jpg")) {
                        docType = DocumentType.ID_CARD_FRONT;
                    } else if (filename.equals("id_back.jpg")) {
                        docType = DocumentType.ID_CARD_BACK;
                    }
                    break;
                }
                case DRIVERS_LICENSE_FRONT:
                case DRIVERS_LICENSE_BACK: {

                    if (!filename.equals("drivers_front.jpg") && !filename.equals("drivers_back.jpg")) {
                        if (Arrays.asList(filenames).contains(filename)) {
                            if (imgFile.exists()) {
                                imgFile.delete();
                            }
                        }
                    }

                    if (filename.equals("drivers_front.jpg")) {
                        docType = DocumentType.DRIVERS_LICENSE_FRONT;
                    } else if (filename.equals("drivers_back.jpg")) {
                        docType = DocumentType.DRIVERS_LICENSE_BACK;
                    }


                    // A driver's licence also restores the expiry date from the first
                    // front-licence document on the request that carries one.
                    for (RegistrationDocuments regDoc : request.getRegistrationDocuments()) {

                        if (regDoc.getDocumentType().equals(DocumentType.DRIVERS_LICENSE_FRONT) && regDoc.getIdDocumentExpiry() != null) {
                            SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.date_format));
                            expiryDate.setText(sdf.format(regDoc.getIdDocumentExpiry()));

                            break;
                        }
                    }
                    break;
                }
                case ID_BOOK: {
                    if (!filename.equals("id_book.jpg")) {
                        if (Arrays.asList(filenames).contains(filename)) {
                            if (imgFile.exists()) {
                                imgFile.delete();
                            }
                        }
                    }

                    if (filename.equals("id_book.jpg")) {
                        docType = DocumentType.ID_DOCUMENT;
                    }
                    break;
                }
                case PASSPORT: {
                    if (!filename.equals("passport.jpg")) {
                        if (Arrays.asList(filenames).contains(filename)) {
                            if (imgFile.exists()) {
                                imgFile.delete();
                            }
                        }
                    }

                    if (filename.equals("passport.jpg")) {
                        docType = DocumentType.PASSPORT;
                    }
                    break;
                }
            }

            Log.d(TAG, "Image file exists? "+imgFile.exists());
            // Zero-length files are skipped as well as missing ones.
            if (imgFile.exists() && imgFile.length() > 0) {

                // Copied to an effectively final local so the posted lambda can capture it.
                DocumentType finalDocType = docType;
                attachmentsView.post(() -> {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    ActivityManager am = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                    if (am.isLowRamDevice()) {
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                    } else {
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    }

                    final Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                    // A blank image, one whose every pixel matches a new bitmap of the same size,
                    // is not attached; a snackbar with the registerdoc_images_all_dark text is
                    // shown instead.
                    if (!allOneColor(bitmap)) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                        RegistrationDocument doc = new RegistrationDocument(filename);
                        doc.setDocumentType(finalDocType);
                        byte[] array = stream.toByteArray();
                        doc.setContent(array);
                        bitmap.recycle();

                        Log.e(TAG, "Adding id Document Type: "+doc);
                        idDocuments.add(doc);

                        // A new adapter is built for each image rather than notifying the old one,
                        // so the list always shows idDocuments as it stands at this point.
                        attachmentsAdapter = null;
                        attachmentsAdapter = new RegisterIDDocumentAdapter(parentActivity, idDocuments);
                        attachmentsView.setLayoutManager(attachLayoutManager);
                        attachmentsView.setAdapter(attachmentsAdapter);
                        attachmentsView.setHasFixedSize(true);
                        attachmentsView.postInvalidate();

                        // The note is looked up on the activity and may be absent, hence the null
                        // checks before each visibility change.
                        if (!idDocuments.isEmpty() && Objects.nonNull(parentActivity.findViewById(R.id.idattach_note))) {
                            parentActivity.findViewById(R.id.idattach_note).setVisibility(View.GONE);
                        } else {
                            if (Objects.nonNull(parentActivity.findViewById(R.id.idattach_note))) {
                                parentActivity.findViewById(R.id.idattach_note).setVisibility(View.VISIBLE);
                            }
                        }
                        validateForNext();

                        Log.e(TAG, "Registration Documents length: "+ idDocuments.size());
                        Log.e(TAG, "Registration Documents R length: "+ request.getRegistrationDocuments().size());
                        for (int i = 0; i < request.getRegistrationDocuments().size(); i++) {
                            Log.i(TAG, "One of 7: "+request.getRegistrationDocuments().get(i));
                        }
                    } else {
                        String message = getResources().getString(R.string.registerdoc_images_all_dark);
                        Snackbar snackbar = Snackbar.make(attachmentsView, message, Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));

                        // The snackbar's view is cast to FrameLayout params, centred vertically
                        // and given 10-pixel side and top margins.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        params.gravity = Gravity.CENTER_VERTICAL;
                        params.setMargins(10, 10, 10, 0);
                        snackbar.getView().setLayoutParams(params);

                        snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));
                        TextView tv = (TextView) (snackbar.getView()).findViewById(R.id.snackbar_text);
                        // The Roboto font is loaded from the app assets every time a snackbar is
                        // shown.
                        tv.setTypeface(Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf"));
                        snackbar.show();
                    }
                });

            }
        }

        if (childRegistration) {

            //  Disable the fields.
            surname.setEnabled(false);
            titleSpinner.setEnabled(false);
            fullNames.setEnabled(false);
            rsaIDNumber.setEnabled(false);
            nationality.setEnabled(false);

            // charAt(6) is the seventh digit: 0 to 4 selects MISS and 5 to 9 selects MR.
            if (Integer.parseInt(String.valueOf(request.getIdNumber().charAt(6))) < 5) {
                Log.w(TAG, "Girlie");
                titleSpinner.setSelection(Arrays.asList(Title.values()).indexOf(Title.MISS));
            } else {
                titleSpinner.setSelection(Arrays.asList(Title.values()).indexOf(Title.MR));
                Log.w(TAG, "Boykie");
            }
            // The forced title replaces whatever onViewCreated chose and is published to the
            // model.
            request.setTitle(titleSpinner.getSelectedItem().toString());
            model.select(request);
            thisFragment.getView().findViewById(R.id.iddocImages).setVisibility(View.GONE);
            thisFragment.getView().findViewById(R.id.sarsTaxNumberBlock).setVisibility(View.GONE);
            thisFragment.getView().findViewById(R.id.taxationCountryBlock).setVisibility(View.GONE);
            thisFragment.getView().findViewById(R.id.countryofbirth_dd_arrow).setVisibility(View.GONE);
            thisFragment.getView().findViewById(R.id.title_dd_arrow).setVisibility(View.GONE);
        }

        // Hides the activity's screen mask once the form is ready, for both child and adult
        // registrations.
        RegisterActivity.screenMask.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Computes a check digit from every digit but the last and compares it with the last one.
     * Digits at positions 0, 2, 4 and so on are summed, while the digits at odd positions are
     * joined into one number that is doubled and whose digits are then added. Empty input and any
     * exception, such as a non-digit character or a number shorter than eleven digits, give false.
     */
    private boolean isValidIDNumber(String idNumber, Title title) {
        boolean idNoValid = false;
        try {
            if (!idNumber.isEmpty()) {

                // Split the string into single digits
                String[] idArray = idNumber.trim().split("(?!^)");

                //  Luhn check digit computed from all digits but the last.
                String evens = "";
                int evensCheck = 0, productsCheck = 0, tempDigit;
                String lastDigit;
                // For a 13-digit number the odd positions give six digits, so the doubled value,
                // at most 1999998, fits in an int.
                for (int i = 0; i < idArray.length - 1; i++) {
                    Log.i(TAG, "ID digit: " + idArray[i]);
                    if (i % 2 > 0) {
                        evens = evens + idArray[i];
                    } else {
                        evensCheck += Integer.parseInt(idArray[i]);
                    }
                }

                // Doubling the joined number and summing its digits: joined digits 123456 double
                // to 246912, whose digits sum to 24.
                String products = String.valueOf(Integer.parseInt(evens) * 2);

                for (String datum : products.trim().split("(?!^)")) {
                    tempDigit = Integer.parseInt(datum);
                    productsCheck += tempDigit;
                }

                evensCheck = evensCheck + productsCheck;
                Log.e("IDCHECK", "evensCheck: " + evensCheck);

                // Dropping the first character of the total leaves the last digit of a two-digit
                // total. If the even-position digits sum to 20 and the doubled digits to 14, the
                // total is 34, 4 remains and the check digit is 6; a remainder of 0 gives 10,
                // which the next line shortens to 0.
                lastDigit = String.valueOf(10 - Integer.parseInt(String.valueOf(evensCheck).substring(1)));
                lastDigit = lastDigit.length() == 2 ? lastDigit.substring(1) : lastDigit;
                Log.e("IDCHECK", "lastDigit: " + lastDigit);
                Log.e("IDCHECK", "compare with: " + idArray[idArray.length - 1]);

                // true & x equals x, so the result is just the comparison with the last digit.
                boolean checkDigitValid = true & lastDigit.equalsIgnoreCase(idArray[idArray.length - 1]);
                Log.e("IDCHECK", "dobi: " + idNumber.substring(0, 6));
                // These log lines read digits 7 and 11, so an ID shorter than eleven digits throws
                // here and the method returns false.
                Log.e("IDCHECK", "ZeroGender: " + (Integer.parseInt(idArray[6]) < 5 ? "Female" : "Male"));
                Log.e("IDCHECK", "seqNo: " + idNumber.substring(7, 10));
                Log.e("IDCHECK", "saCit: " + (Integer.parseInt(idArray[10]) == 0));
                Log.e("IDCHECK", "Valid: " + checkDigitValid);

                String[] dobFormat = getResources().getString(R.string.date_format).split("[-/]");

                Log.e(TAG, "dobFormat Length: "+dobFormat.length);

                Log.e("IDCHECK", "Valid: " + checkDigitValid);

                idNoValid = checkDigitValid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return idNoValid;
    }

    /**
     * Creates an empty bitmap of the same size and config and compares pixel by pixel with sameAs,
     * so only an image whose every pixel equals that empty bitmap counts as one colour. Each call
     * allocates a full-size bitmap.
     */
    private boolean allOneColor(Bitmap bmp) {
        Bitmap img = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        return img.sameAs(bmp);
    }
}
