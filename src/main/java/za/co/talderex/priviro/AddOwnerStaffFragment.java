/*
 * Shows a dialog for adding or editing one of three kinds of person: an owner/official, a
 * relationship banker (staff), or a two-factor authoriser designate. It hands the result to the
 * host activity as an Intent. The fragment's tag selects the mode: onCreateView builds the
 * toolbar, then onViewCreated matches the tag against fixed tag lists, reads the bundle given to
 * create, and fills the spinners, role grid and text fields. formatLayout rearranges two
 * side-by-side ConstraintLayouts whenever the country, a role or the business checkbox changes.
 * clickOnAdd validates the form, packs the values into an Intent and passes it to addButtonClicked
 * on the AddOwnerInterface that onAttach took from the host, so onAttach must run before any
 * submit.
 */
package za.co.talderex.priviro;

import static androidx.constraintlayout.widget.ConstraintSet.BOTTOM;
import static androidx.constraintlayout.widget.ConstraintSet.TOP;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfOwnerRole;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.business.enums.Fudiciaries;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.GenderType;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/**
 * Dialog fragment whose view fields stay null until onViewCreated binds them. The listener fields
 * below read those views, so they are only useful once onViewCreated has finished.
 */
public class AddOwnerStaffFragment extends AppCompatDialogFragment {

    /**
     * Set from the attaching context in onAttach and set again from getContext() in onCreateView.
     * The owner-edit delete button and the role-height code use it for resources.
     */
    private Context context;
    final String TAG = "ADD_OWNER_FRAGMENT";

    /**
     * Request code that activityResult accepts. clickOnAddressBook stores the same value, 144, in
     * requestCode just before launching the contact picker.
     */
    public static final int PICK_CONTACT = 144 ;
    private AppCompatActivity parentActivity;
    private EditText contactPhone;
    private Toolbar toolbar;
    /**
     * Argument key holding the layout resource id that onCreateView inflates. Callers must supply
     * it; a missing key makes getInt return 0.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private EditText contactName;
    private GridView roleList;
    private GridView functionList;
    private TextView toolbarTitle;
    private Button toolbarSubmit;
    /**
     * Rows of the role grid. onViewCreated builds them from a TreeMap, so they are ordered by role
     * text. onRoleClick toggles them, the country listener clears some of them, and clickOnAdd
     * reads their selected flags.
     */
    private List<TypeOfOwnerRole> roles;
    /**
     * The bundle given to create. onViewCreated falls back to the arguments when it is null. It is
     * read again in clickOnAdd for position, owner, staff and placeholder values.
     */
    private Bundle data;
    private DatePickerDialog dobDatePickerDialog;
    private Drawable saveImage;
    private Drawable person;
    /**
     * Tag lists are filled in onViewCreated, and whether getTag() is a member of a list picks the
     * title, the fields and the Intent extras. The lists start empty, so no mode matches until
     * onViewCreated has run; a repeated onViewCreated appends duplicates, which contains ignores.
     */
    private List<String> ownerEdit = new ArrayList<>();
    private List<String> ownerAdd = new ArrayList<>();
    private List<String> staffEdit = new ArrayList<>();
    private List<String> staffAdd = new ArrayList<>();
    private List<String> twoFAEdit = new ArrayList<>();
    private List<String> twoFAAdd = new ArrayList<>();
    private EditText nameInput;
    private EditText surnameInput;
    private EditText passportOrId;
    private SimpleDateFormat dateFormatter;
    private AddOwnerAdapter ownerRoleAdapter;
    FrameLayout rolesLayout;
    TextView isABusinessTitle;
    private CheckBox isABusiness;
    RelativeLayout typeOfBusiness;
    View line1;
    View line2;
    View line3;
    View line4;
    View line5;
    View blankline1;
    View blankline2;
    View blankline3;
    View blankline4;
    View blankline5;
    TextView businessTypeTitle;
    TextView passportNoTitle;
    private BusinessType businessType;
    TextView name;
    TextView lastname;
    TextView cellNumberTitle;
    TextView nationalityTitle;
    ImageView enableAddressBook;
    private AddOwnerInterface addOwnerInterface;
    /**
     * Country display names for the nationality spinner, sorted and deduplicated with "South
     * Africa" moved to index 0. Listeners look up selections by index in this same list.
     */
    private ArrayList<String> ctries = new ArrayList<>();
    /**
     * Entity type names for the business-type spinner. Index 0 is always "Select type", which
     * several checks treat as no choice made.
     */
    private ArrayList<String> entityTypes = new ArrayList<>();
    public static AddOwnerStaffFragment fragment;
    Spinner countryofOrigin;
    Spinner businessTypeType;
    Spinner rBankerRolesSpinner;
    /**
     * In staff mode this is replaced by the host activity's static list. Inserting "Please select"
     * therefore changes that shared list, which is why the insert first checks index 0.
     */
    private List<String> relationshipBankerRoles = new ArrayList<>();
    /**
     * True when the incoming owner's name equals "placeholder" (any case). clickOnAdd then sends
     * replacementHolder so the receiver can find the entry being replaced.
     */
    private boolean replacePlaceholder = Boolean.FALSE;
    private String replacementHolder = "";

    /**
     * Layout mode names passed to formatLayout. Being final fields with constant initialisers,
     * they are compile-time constants and can serve as case labels in its String switch.
     */
    private final String MODE_INDIVIDUAL_LOCAL = "Individual_local";
    private final String MODE_INDIVIDUAL_INTL = "Individual_international";
    private final String MODE_PTY_LOCAL = "Business_PTY_local";
    private final String MODE_PTY_INTL = "Business_PTY_international";
    private final String MODE_CC_LOCAL = "Business_CC_local";
    private final String MODE_SOLE = "Business_Sole";
    private final String MODE_TRUST = "Business_Trust";

    /**
     * The owner being added or edited, taken from the bundle. The owner-add path can swap it for a
     * fresh empty instance, and the role map and lock checks read it.
     */
    private TypeOfOwnerRoleAndStatus owner = null;
    /**
     * Count of owners holding each role text across the structure, seeded from the
     * "selected_roles" argument. onRoleClick adjusts it, and clickOnAdd checks it for required
     * roles.
     */
    private Map<String, Integer> aRoles;
    /**
     * Request code of the launch that is pending, or -1 when none is. The launcher callback passes
     * it to activityResult and then resets it.
     */
    private int requestCode = -1;

    /**
     * The bundle is kept both as arguments and in data. onViewCreated and clickOnAdd read data;
     * onViewCreated takes it from the arguments when it is null.
     */
    public static AddOwnerStaffFragment create(Bundle data) {
        // The static field always holds the most recently created instance; each call to create
        // replaces it.
        fragment = new AddOwnerStaffFragment();
        fragment.setArguments(data);
        fragment.data = data;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must not be null here, since the layout id is read from it straight away.
        // create always sets arguments.
        final Bundle args = getArguments();
        context = getContext();
        View rootView = inflater.inflate(args.getInt( PARAM_CONTENT_VIEW ), container, false);

        toolbar = rootView.findViewById(R.id.generic_toolbar);
        // The dialog ignores outside touches, starts with the soft keyboard hidden and uses a
        // rounded background. Each call requires getDialog() to be non-null, which holds while a
        // DialogFragment is shown as a dialog.
        Objects.requireNonNull( getDialog() ).setCanceledOnTouchOutside(false);
        Objects.requireNonNull(getDialog()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Objects.requireNonNull(getDialog()).getWindow().setBackgroundDrawableResource(R.drawable.alertdialog_round_corners);

        Log.w("OWNER", context.getClass().getName());

        LinearLayout buttonPanel = toolbar.findViewById(R.id.buttonPanel);

        final Drawable addNav = ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.ic_add_circle);
        final Drawable closeNav = Objects.requireNonNull(ContextCompat.getDrawable(getActivity(), R.drawable.ic_backopen_white));
        final Drawable dropdownNav = Objects.requireNonNull(ContextCompat.getDrawable(getActivity(), R.drawable.ic_downarrow_open));
        Objects.requireNonNull(addNav);
        Objects.requireNonNull( closeNav );
        Objects.requireNonNull(dropdownNav);

        Drawable bin =  Objects.requireNonNull(ContextCompat.getDrawable(getActivity(), R.drawable.ic_delete_wc_bin));

        saveImage = Objects.requireNonNull(ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit_save));

        person = Objects.requireNonNull(ContextCompat.getDrawable(getActivity(), R.drawable.ic_person_outline));

        Drawable businessTypeDropdown = Objects.requireNonNull(ContextCompat.getDrawable(getActivity(), R.drawable.ic_dropdown_arrow_white));

        DrawableCompat.wrap(addNav);
        DrawableCompat.wrap(dropdownNav);
        DrawableCompat.wrap(saveImage);
        DrawableCompat.wrap(person);
        DrawableCompat.wrap(closeNav);
        DrawableCompat.wrap(bin);
        DrawableCompat.wrap(businessTypeDropdown);
        // Primary-dark colour used to tint every toolbar and arrow icon. The close, bin and
        // dropdown icons are tinted now; the add, dropdown, save and person icons are tinted after
        // the arrow setup below.
        int color = ContextCompat.getColor( Objects.requireNonNull( getActivity() ), R.color.colorPrimaryDark );


        DrawableCompat.setTint(closeNav, color);
        DrawableCompat.setTint(bin, color);
        DrawableCompat.setTint( businessTypeDropdown, color);

        toolbar.setLogo(closeNav);

        ImageView businessTypeDdArrow = rootView.findViewById(R.id.businesstype_dd_arrow);
        ImageView countryOfDdArrow = rootView.findViewById(R.id.countryof_dd_arrow);
        ImageView staffRoleDdArrow = rootView.findViewById(R.id.staff_role_dd_arrow);

        Log.w("ADD_OWNER_FRAGMENT", "TAG "+getTag());

        // Picks which dropdown arrows get the icon from the tag text, compared case-insensitively.
        // A tag with neither "staff" nor "2fa" is treated as an owner layout and gets the
        // business-type and country arrows. A staff tag such as "addbusiness_edit_staff" gets only
        // the role arrow. A "2fa" tag gets none.
        if ( !getTag().toLowerCase(Locale.ROOT).contains("staff") && !getTag().toLowerCase(Locale.ROOT).contains("2fa") ) {
            businessTypeDdArrow.setImageDrawable( businessTypeDropdown );
            countryOfDdArrow.setImageDrawable( businessTypeDropdown );
        } else if (getTag().toLowerCase(Locale.ROOT).contains("staff") ){
            staffRoleDdArrow.setImageDrawable(businessTypeDropdown);
        }

        // The toolbar's second child acts as the close control, so this depends on the child order
        // in the toolbar layout.
        toolbar.getChildAt(1).setOnClickListener(v -> getDialog().dismiss());

        DrawableCompat.setTint(addNav, color);
        DrawableCompat.setTint(dropdownNav, color);
        DrawableCompat.setTint(saveImage, color);
        DrawableCompat.setTint(person, color );

        toolbarSubmit = toolbar.findViewById(R.id.btnConfirm);
        // Default label. onViewCreated changes it to "Update" for the edit tags.
        toolbarSubmit.setText("Add");
        toolbarTitle = rootView.findViewById(R.id.toolbar_title);
        // Weight 12 for the title against weight 1 for the button panel below gives the title most
        // of the toolbar width.
        toolbarTitle.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 12f));

        // clickOnAdd is a field set when the fragment is constructed, so it is already non-null
        // here.
        toolbarSubmit.setOnClickListener(clickOnAdd);

        buttonPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Holder for the decoded logo. The background thread writes it and the posted UI runnable
        // reads it; a lambda cannot reassign a plain local.
        AtomicReference<Image> logo = new AtomicReference<>( new Image() );

        rolesLayout = view.findViewById(R.id.roledLayout);

        isABusinessTitle = view.findViewById(R.id.isbusiness_title);
        isABusiness = view.findViewById(R.id.is_business_checkbox);
        typeOfBusiness = view.findViewById(R.id.typeofbusiness_type_layout);
        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        line3 = view.findViewById(R.id.line3);
        line4 = view.findViewById(R.id.line4);
        line5 = view.findViewById(R.id.line5);

        blankline1 = view.findViewById(R.id.blankline1);
        blankline2 = view.findViewById(R.id.blankline2);
        blankline3 = view.findViewById(R.id.blankline3);
        blankline4 = view.findViewById(R.id.blankline4);
        blankline5 = view.findViewById(R.id.blankline5);

        passportOrId = view.findViewById(R.id.passportoridnumber);
        businessTypeTitle = view.findViewById(R.id.business_type_title);
        passportNoTitle = view.findViewById(R.id.shareholder_idpassportnumber);

        contactName =  view.findViewById(R.id._inputText);
        contactPhone = view.findViewById(R.id.owner_phone);

        name = view.findViewById(R.id.shareholder_name);
        lastname = view.findViewById(R.id.shareholder_lastname);

        nameInput = view.findViewById(R.id.name_input);
        surnameInput = view.findViewById(R.id.surname_input);

        cellNumberTitle = view.findViewById(R.id.shareholder_cellphonenumber_label);
        nationalityTitle = view.findViewById(R.id.shareholder_nationality);
        countryofOrigin = view.findViewById(R.id.country);
        businessTypeType = view.findViewById(R.id.businessTypeType);
        enableAddressBook = view.findViewById(R.id.launch_addressbook);
        rBankerRolesSpinner = view.findViewById(R.id.staff_role);
        ImageView bin =  toolbar.findViewById(R.id.func_button);

        // create sets both the data field and the arguments. After the fragment is recreated by
        // the system only the arguments survive, so this fallback restores the bundle.
        if (data == null) data = getArguments();

        try {

            // API 33 and later use the typed getSerializable overload; older versions cast the
            // untyped result. A ClassCastException is only printed, leaving businessType and owner
            // as they were.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                // Written to this instance.
                businessType = (BusinessType) data.getSerializable("businessType");
                if (data.containsKey("owner")) {
                    owner = (TypeOfOwnerRoleAndStatus) data.getSerializable("owner");
                }
            } else {
                businessType = data.getSerializable("businessType", BusinessType.class);
                if (data.containsKey("owner")) {
                    owner = data.getSerializable("owner", TypeOfOwnerRoleAndStatus.class);
                }
            }

        }  catch (ClassCastException cce) {
            cce.printStackTrace();
        }

        // The fixed tags this fragment understands. The host must show the dialog with one of
        // these as its tag, or no title, field setup or Intent branch applies.
        ownerEdit.add("addbusinesscheck_owner_edit");
        ownerEdit.add("addbusiness_owner_edit");
        ownerEdit.add("addownersmandates_edit_owner");
        ownerEdit.add("owner_edit");
        ownerAdd.add("addbusinesscheck_add_owner");
        ownerAdd.add("addbusiness_add_owner");
        ownerAdd.add("addownersmandates_add_owner");
        ownerAdd.add("add_owner");
        staffAdd.add("addbusinesscheck_add_staff");
        staffAdd.add("addbusiness_add_staff");
        staffAdd.add("addcheck_add_staff");
        staffAdd.add("editcheck_add_staff");
        staffAdd.add("add_staff");
        staffEdit.add("addbusinesscheck_edit_staff");
        staffEdit.add("addbusiness_edit_staff");
        staffEdit.add("addcheck_edit_staff");
        staffEdit.add("editcheck_edit_staff");
        staffEdit.add("edit_staff");
        twoFAEdit.add("edit_2fa_designate");
        twoFAAdd.add("add_2fa_designate");

        // Registers the picker launcher. Its callback passes the stored requestCode to
        // activityResult, then resets requestCode to -1 so a later result with no pending request
        // is ignored there.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        activityResult(requestCode, result.getResultCode(), result.getData());
                        requestCode = -1;
                    }
                });

        Log.e("ADD_OWNER_FRAGMENT", "From Fragment: "+getTag());


        // An incoming owner whose name is "placeholder" is not prefilled in the owner-add branch
        // below; instead its preferred name is remembered for clickOnAdd.
        if ( owner != null && ( owner.getName() != null ) && owner.getName().equalsIgnoreCase("placeholder") ){
            replacePlaceholder = Boolean.TRUE;
            replacementHolder = owner.getPreferredName();
        }

        // Sets title and button text from the first tag list that contains the tag. The lists
        // share no entries, so the order of checks does not change the outcome.
        if (staffAdd.contains(getTag())) {
            toolbarTitle.setText("Add relationship banker");
            toolbarSubmit.setText("Add");
        } else if (ownerAdd.contains(getTag())) {
            toolbarTitle.setText("Owner/Official/Authoriser");
            toolbarSubmit.setText("Add");

            // Owner add with a real incoming owner prefills the preferred name and phone and
            // focuses the phone field. A placeholder owner or no owner leaves the fields empty.
            if (Objects.nonNull(owner) && !replacePlaceholder ) {
                Log.i("ADD_OWNER_FRAGMENT", "OWNER NON-NULL");
                contactName.setText(owner.getPreferredName());
                contactPhone.setText(owner.getPhoneNumber());
                contactPhone.requestFocus();

                Log.w("ADD_OWNER_FRAGMENT", "Owner roles: "+owner.getRoles());
                Log.w("ADD_OWNER_FRAGMENT", "ProfileAccount: "+getArguments().get("profileAccount"));
                Log.w("ADD_OWNER_FRAGMENT", "Owner position: "+owner.getPosition());

            } else {
                Log.i("ADD_OWNER_FRAGMENT", "OWNER NULL!");
            }

        } else if (twoFAAdd.contains(getTag())) {
            toolbarTitle.setText("Add authoriser");
            toolbarSubmit.setText("Add");
        } else if (twoFAEdit.contains(getTag())) {
            toolbarTitle.setText("Edit authoriser");
            toolbarSubmit.setText("Update");
        } else if (staffEdit.contains(getTag())) {
            bin.setImageDrawable( saveImage );
            toolbarTitle.setText("Edit relationship banker");
            toolbarSubmit.setText("Update");
        } else if (ownerEdit.contains(getTag())) {
            bin.setImageDrawable( saveImage );
            toolbarTitle.setText("Edit owner");
            toolbarSubmit.setText("Update");

            // When the caller sets "delete" in edit mode, the function button becomes a tinted
            // bin. The submit button is narrowed to weight 5 with small margins so both fit in the
            // toolbar.
            if ( getArguments().getBoolean("delete", false)) {
                ImageView dressing = view.findViewById(R.id.func_button);
                Drawable deleteWastePaperBin = Objects.requireNonNull(ContextCompat.getDrawable(context, R.drawable.ic_delete_wc_bin));
                DrawableCompat.wrap(deleteWastePaperBin);
                int dressColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);
                DrawableCompat.setTint(deleteWastePaperBin, dressColor);
                dressing.setImageDrawable(deleteWastePaperBin);
                dressing.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.weight = 5f;
                lp.setMargins(5,6,5,6);
                toolbarSubmit.setLayoutParams(lp);

                // Delete sends a fixed action with the edited row's position (-1 if absent), hides
                // the keyboard and closes the dialog. This skips every validation step in
                // clickOnAdd.
                dressing.setOnClickListener(v -> {

                    Intent i = new Intent();
                    Log.e(TAG, "This tag: "+getTag());
                    i.setAction("addownersmandates_delete_owner");
                    i.putExtra("position", data.getInt("position", -1));
                    addOwnerInterface.addButtonClicked(i);
                    InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow( toolbarTitle.getWindowToken(), 0);
                    getDialog().dismiss();

                });
            }
        }


        // Owner add/edit setup: countries, the date picker, entity types, listeners, prefilled
        // values, the role grid and the entity header. The staff and 2FA branches further down set
        // up their own views instead.
        if (ownerAdd.contains(getTag()) || ownerEdit.contains(getTag())) {
            Locale[] locales = Locale.getAvailableLocales();

            // Builds country names from every available Locale's display country, skipping locales
            // with a blank country. The names are shown in the device's default language.
            for (Locale loc : locales){
                String tmp = loc.getDisplayCountry();

                if (tmp.trim().length() > 0) {
                    if (!ctries.contains(tmp)) ctries.add(tmp);
                }
            }

            // The caller's role counts are used directly when present; otherwise counting starts
            // from an empty map.
            if(getArguments().containsKey("selected_roles")){
                aRoles = (HashMap<String, Integer>) getArguments().getSerializable("selected_roles");
            } else aRoles = new HashMap<>();


            // Routing through a HashSet drops duplicates but loses order, so the list is sorted
            // afterwards.
            Set<String> namesWithoutDups = new HashSet<>();
            namesWithoutDups.addAll(ctries);
            ctries.clear();
            ctries.addAll(namesWithoutDups); // now with no duplicates
            Collections.sort(ctries);

            Log.w(TAG, "Countries size: "+ctries.size());

            // Moves "South Africa" to the top. If no locale produced exactly that name, remove
            // does nothing and the literal is still inserted at index 0, so the many equality
            // checks against it always have a matching entry.
            ctries.remove("South Africa");
            ctries.add(0, "South Africa");

            ArrayAdapter<String> ctriesAdapter = new ArrayAdapter<>(Objects.requireNonNull(getContext()), R.layout.layout_custom_textview, ctries);

            ctriesAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
            countryofOrigin.setAdapter( ctriesAdapter);
            countryofOrigin.setPopupBackgroundResource(R.drawable.spinner_popup_background);
            countryofOrigin.postInvalidate();
            Log.e(TAG, "CountryOfOrigin count: "+countryofOrigin.getAdapter().getCount());

            // The date-of-birth picker opens on today's date. Its callback writes the chosen day
            // through dateFormatter into passportOrId and clears any error shown on that field.
            Calendar newCalendar = Calendar.getInstance();

            // Pattern from the date_format string resource. The focus handlers parse with it and
            // clickOnAdd formats with it, so the text in passportOrId round-trips only while all
            // of them use this one formatter.
            dateFormatter = new SimpleDateFormat(getResources().getString( R.string.date_format ), Locale.getDefault());
            dobDatePickerDialog = new DatePickerDialog(
                    parentActivity, (view1, year, monthOfYear, dayOfMonth) -> {

                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        passportOrId.setText(dateFormatter.format(newDate.getTime()));
                        passportOrId.setError(null);
                    },
                    newCalendar.get(Calendar.YEAR),
                    newCalendar.get(Calendar.MONTH),
                    newCalendar.get(Calendar.DAY_OF_MONTH));

            // The "is a business" checkbox stays hidden until onRoleClick shows it for roles that
            // may be held by an entity.
            isABusinessTitle.setVisibility(View.GONE);
            isABusiness.setVisibility(View.GONE);

            // Starts in the local individual layout: phone visible, name, surname and ID rows
            // hidden.
            formatLayout(MODE_INDIVIDUAL_LOCAL);

            roleList = view.findViewById( R.id.roles_list );

            Fudiciaries[] fudiciariesList = Fudiciaries.values();

            // Every entity type except natural person. A natural person is expressed by leaving
            // "Select type" chosen, which clickOnAdd maps back to NATURALPERSON.
            for (Fudiciaries fudiciaries: fudiciariesList) {
                if ( !fudiciaries.getText().equals(Fudiciaries.NATURALPERSON.getText()) ) entityTypes.add( fudiciaries.getText() );
            }

            entityTypes.add(0, "Select type");

            ArrayAdapter<String> adapter = new ArrayAdapter<>(Objects.requireNonNull(getContext()), R.layout.layout_custom_textview, entityTypes);

            // Both calls set the same dropdown property, so the second layout resource is the one
            // in effect.
            adapter.setDropDownViewResource(R.layout.layout_custom_spinner);
            adapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
            businessTypeType.setAdapter( adapter );
            businessTypeType.setPopupBackgroundResource(R.drawable.spinner_popup_background);

            isABusiness.setOnClickListener(v -> isABusiness.setChecked(isABusiness.isChecked()));

            // Checking switches to the business layout, local or international by the selected
            // country. Unchecking resets the business type to "Select type" and returns to the
            // matching individual layout.
            isABusiness.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if ( isChecked ) {
                    if ( countryofOrigin.getSelectedItem().equals("South Africa") ) {
                        formatLayout(MODE_PTY_LOCAL);
                    } else {
                        formatLayout(MODE_PTY_INTL);
                    }
                } else {
                    if ( countryofOrigin.getSelectedItem().equals("South Africa") ) {
                        businessTypeType.setSelection( entityTypes.indexOf("Select type") );
                        formatLayout(MODE_INDIVIDUAL_LOCAL);
                    } else {
                        businessTypeType.setSelection( entityTypes.indexOf("Select type") );
                        formatLayout(MODE_INDIVIDUAL_INTL);
                    }
                }
            });

            // A non-South-African country clears the phone, switches to the international layout
            // and deselects any Mandated official or Authoriser role. The code keeps those two
            // roles to local people only.
            countryofOrigin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    Log.w(TAG, "Country selected "+ ctries.get(position));
                    if ( !ctries.get(position).equals("South Africa") ) {

                        contactPhone.setText("");

                        if ( !isABusiness.isChecked() ) {
                            formatLayout(MODE_INDIVIDUAL_INTL);
                        } else {
                            formatLayout(MODE_PTY_INTL);
                        }

                        // Each deselection refreshes the adapter so the grid shows the cleared
                        // checkbox.
                        for (TypeOfOwnerRole role : roles) {
                            if (role.isSelected() && (role.getRole().equals(OwnerRoleType.A_MANDATED_OFFICIAL.getText()) || role.getRole().equals(OwnerRoleType.A_AUTHORISER.getText())) ) {
                                role.setSelected(Boolean.FALSE);
                                ownerRoleAdapter.notifyDataSetChanged();
                            }
                        }

                    } else {
                        //Local SA is all good...
                        if ( !isABusiness.isChecked() ) {
                            formatLayout(MODE_INDIVIDUAL_LOCAL );
                        } else {
                            formatLayout(MODE_PTY_LOCAL);
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> view) {

                }
            });

            // Owner edit fills every field from the stored owner and then decides between the
            // individual and business arrangement.
            if (ownerEdit.contains(getTag())) {

                // The owner is read again with the untyped getSerializable and a cast, replacing
                // whatever the earlier typed read produced.
                owner = (TypeOfOwnerRoleAndStatus) data.getSerializable("owner");

                Log.e(TAG, "Inside owner edit: "+owner.getNationality());
                Log.e(TAG, "Owner roles "+ owner.getRoles());
                Log.e(TAG, "Owner isFudiciary? "+ owner.isFudiciary());
                Log.e(TAG, "Owner fudiciaryType? "+ owner.getFudiciaryType());
                Log.e(TAG, "Owner origin? "+ owner.getOrigin());
                Log.e(TAG, "Parent activity? "+parentActivity.getClass().getSimpleName());

                contactName.setText(owner.getPreferredName());
                nameInput.setText(owner.getName());
                surnameInput.setText(owner.getSurname());
                contactName.setVisibility(View.VISIBLE);
                contactPhone.setText(owner.getPhoneNumber());
                nameInput.setText(owner.getName());
                surnameInput.setText(owner.getSurname());

                // A missing nationality defaults to "South Africa" on the owner object itself, so
                // the later nationality check sees it as local.
                if (owner.getNationality() == null) owner.setNationality("South Africa");
                countryofOrigin.setSelection(ctries.indexOf(owner.getNationality() ));

                // Individual arrangement when (the host is not one of the three account
                // activities, or the owner is a natural person) and (origin is 0 or 2, or the
                // owner is a natural person). Anything else is treated as a business owner.
                if ( ( !(parentActivity instanceof AddBusinessAccountActivity ||
                        parentActivity instanceof OwnersMandatesStaffActivity ||
                        parentActivity instanceof OwnersMandatesActivity)
                        || owner.getFudiciaryType().equals(Fudiciaries.NATURALPERSON.getText()) )
                        && ( owner.getOrigin() == 0 || owner.getOrigin() == 2
                        || owner.getFudiciaryType().equals(Fudiciaries.NATURALPERSON.getText()) ) ) {

                    // A foreign individual shows a date-of-birth row in place of ID and phone. The
                    // field takes no keyboard input and opens the picker on click or focus. A
                    // stored date that fails to format leaves the field empty.
                    if ( owner.getNationality() != null && !owner.getNationality().equals("South Africa") ) {
                        countryofOrigin.setSelection(ctries.indexOf(owner.getNationality() ));

                        passportNoTitle.setText("Date of birth");
                        passportOrId.setInputType(InputType.TYPE_NULL);
                        try {
                            passportOrId.setText(dateFormatter.format(owner.getDateOfBirth()));
                        } catch (Exception ex) {
                        }

                        passportOrId.setOnClickListener(v -> dobDatePickerDialog.show());

                        line2.setVisibility(View.VISIBLE);
                        blankline2.setVisibility(View.VISIBLE);

                        passportOrId.setVisibility(View.VISIBLE);
                        passportNoTitle.setVisibility(View.VISIBLE);

                        // hide cellno
                        cellNumberTitle.setVisibility(View.GONE);
                        enableAddressBook.setVisibility(View.GONE);
                        contactPhone.setVisibility(View.GONE);

                        line3.setVisibility(View.GONE);
                        blankline3.setVisibility(View.GONE);

                        // On focus, the picker is moved to the date already in the field before it
                        // is shown. Text that does not parse with dateFormatter is cleared and the
                        // picker opens on its current date.
                        passportOrId.setOnFocusChangeListener((v, hasFocus) -> {
                            if (hasFocus) {
                                if (passportOrId.getText().length() > 0) {
                                    try {
                                        Date d = dateFormatter.parse(passportOrId.getText().toString());
                                        Calendar c = Calendar.getInstance();
                                        c.setTime(d);
                                        dobDatePickerDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        passportOrId.setText("");
                                    }
                                }
                                dobDatePickerDialog.show();
                            }
                        });

                    } else {

                        Log.e(TAG, "Inside bottom ELSE.....");

                        // A local individual gets a cleared business type and ID, the business
                        // rows hidden, the phone and address-book rows shown, and the country
                        // spinner reset to index 0, which is "South Africa".
                        businessTypeType.setSelection( entityTypes.indexOf("Select type") );
                        passportOrId.setText("");
                        typeOfBusiness.setVisibility(View.GONE);
                        line1.setVisibility(View.GONE);
                        businessTypeTitle.setVisibility(View.GONE);
                        blankline1.setVisibility(View.GONE);
                        passportNoTitle.setVisibility(View.GONE);
                        passportOrId.setVisibility(View.GONE);
                        line2.setVisibility(View.GONE);
                        blankline2.setVisibility(View.GONE);

                        enableAddressBook.setVisibility(View.VISIBLE);
                        cellNumberTitle.setVisibility(View.VISIBLE);
                        contactPhone.setVisibility(View.VISIBLE);
                        countryofOrigin.setVisibility(View.VISIBLE);
                        countryofOrigin.setSelection(0);


                        // A Mandated official editing their own record cannot change phone,
                        // country or pick a contact. The user id is compared with the logged-in
                        // user's id.
                        if(owner.getUserId() != null && owner.getRoles().contains(OwnerRoleType.A_MANDATED_OFFICIAL.getText()) &&(owner.getUserId().longValue() == AccountsActivity.loggedInUser.getUserID())) {
                            Log.w(TAG, "Locking up controls");
                            contactPhone.setEnabled(Boolean.FALSE);
                            countryofOrigin.setEnabled(Boolean.FALSE);
                            enableAddressBook.setEnabled(Boolean.FALSE);
                        }


                    }
                } else {

                    // A business owner shows the checkbox already checked, selects the stored
                    // entity type and puts the registration number in the ID field.
                    isABusinessTitle.setVisibility(View.VISIBLE);
                    isABusiness.setVisibility(View.VISIBLE);
                    isABusiness.setChecked(true);
                    businessTypeType.setSelection( entityTypes.indexOf(owner.getFudiciaryType()) );
                    passportOrId.setText(owner.getIdOrPassportNumber());
                    passportNoTitle.setText("Registration no");
                }
                countryofOrigin.requestLayout();

                contactPhone.requestFocus();

            } else if ( Objects.nonNull(owner) && Objects.nonNull(owner.getStatus()) && !Objects.requireNonNull(owner.getStatus()).equals("ON_DOCUMENT_NOT_CAPTURE") && ownerAdd.contains(getTag()) ) {
                owner = new TypeOfOwnerRoleAndStatus();
            }

                // Collects the roles for the account's business type from the OwnerRoleType names,
                // using each type's text as the key. The TreeMap sorts the keys and the boolean
                // marks roles the owner already has.
                Map<String, Boolean> rolesMap = new TreeMap<>();
                for (OwnerRoleType type : OwnerRoleType.values()) {
                    switch (businessType) {
                        case SOLE_OWNER:
                            // Sole owner keeps general A_ roles except A_BENEFICIAL and any whose
                            // text contains "mandated".
                            if (type.name().startsWith("A_") && !type.equals(OwnerRoleType.A_BENEFICIAL)  && !type.getText().toLowerCase().contains("mandated")) {
                                rolesMap.put(type.getText(), owner != null && owner.getRoles() != null && owner.getRoles().contains(type.getText()));
                                Resources r = context.getResources();
                                // The grid height is given in dp and converted to pixels for the
                                // screen density. For example, 86 dp at density 2.0 becomes 172
                                // px. PTY and CC use 198 dp and 122 dp; partnership and trust keep
                                // the layout's height.
                                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 86, r.getDisplayMetrics());
                                rolesLayout.getLayoutParams().height = px;
                            }
                            break;
                        case PTY_LTD:
                            // PTY_LTD keeps every PTY_ and A_ role.
                            if (type.name().startsWith("PTY_") || type.name().startsWith("A_")) {
                                rolesMap.put(type.getText(), owner != null && owner.getRoles() != null && owner.getRoles().contains(type.getText()));
                                Resources r = context.getResources();
                                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 198, r.getDisplayMetrics());
                                rolesLayout.getLayoutParams().height = px;
                            }
                            break;
                        case CC_CLOSED_CORPORATION:
                            // Closed corporation keeps CC_ and A_ roles except A_BENEFICIAL.
                            if (type.name().startsWith("CC_") || type.name().startsWith("A_")) {
                               if( !type.equals(OwnerRoleType.A_BENEFICIAL)){
                                   rolesMap.put(type.getText(), owner != null && owner.getRoles() != null && owner.getRoles().contains(type.getText()));
                                   Resources r = context.getResources();
                                   int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 122, r.getDisplayMetrics());
                                   rolesLayout.getLayoutParams().height = px;
                               }
                            }
                            break;
                        case PARTNERSHIP:
                            // Partnership keeps roles whose enum name starts with the prefix
                            // written here, plus A_ roles.
                            if (type.name().startsWith("PARNTERSHIP_") || type.name().startsWith("A_")) {
                                rolesMap.put(type.getText(), owner != null && owner.getRoles().contains(type.getText()));
                            }
                            break;
                        case TRUST:
                            if (type.name().startsWith("TRUST_") || type.name().startsWith("A_")) {
                                rolesMap.put(type.getText(), owner != null && owner.getRoles().contains(type.getText()));
                            }
                            break;
                    }
                    // An owner flagged as mandated official gets that role checked. The put runs
                    // whatever the business type, so it adds the row even where the case above
                    // left it out.
                    if(Boolean.TRUE.equals(owner != null && owner.getMandatedOffical() != null && owner.getMandatedOffical()) && type.equals(OwnerRoleType.A_MANDATED_OFFICIAL)){
                        rolesMap.put(OwnerRoleType.A_MANDATED_OFFICIAL.getText(), true);
                    }
                }

                // Turns the sorted map into grid rows, keeping the map's order.
                roles = new ArrayList<>();
                for (Map.Entry<String, Boolean> entry : rolesMap.entrySet()) {
                     roles.add(new TypeOfOwnerRole(entry.getKey(), entry.getValue() ));
                }

            ownerRoleAdapter = new AddOwnerAdapter(parentActivity, R.layout.list_ownerrole, roles);
            roleList.setAdapter(ownerRoleAdapter);
            roleList.setOnItemClickListener(onRoleClick);

            enableAddressBook.setOnClickListener(clickOnAddressBook);
            enableAddressBook.setImageDrawable(person);

            // When the owner is a Mandated official and also the logged-in user, looks for that
            // role's row to disable it. onRoleClick separately ignores toggles on this row for the
            // same user.
            if (Objects.nonNull(owner) && Objects.nonNull(owner.getRoles()) && owner.getRoles().contains(OwnerRoleType.A_MANDATED_OFFICIAL.getText())) {
                if (Objects.nonNull(owner.getUserId()) && (owner.getUserId().longValue() == AccountsActivity.loggedInUser.getUserID())) {
                    for (int k = 0; k < roles.size(); k++) {
                        if (roles.get(k).getRole().equals(OwnerRoleType.A_MANDATED_OFFICIAL.getText())) {
                            Log.e("ADAPTER", "Disable checkbox for MO");
                            ownerRoleAdapter.getView(k, null, null).findViewById(R.id.chk_selected).setEnabled(false);
                            // Clear the row's click listener as well as disabling its checkbox
                            ownerRoleAdapter.getView(k, null, null).setOnClickListener(null);
                            break;
                        }
                    }
                }
            }

                // With a business account being built, the logo file is decoded off the main
                // thread and re-encoded as PNG bytes. The header views are then filled through
                // view.post on the UI thread. A file that fails to decode ends the thread with the
                // header unchanged.
                if ( context instanceof AddBusinessAccountActivity && AddBusinessAccountFragment5.request.getLogoFile() != null && !AddBusinessAccountFragment5.request.getLogoFile().isEmpty() ) {
                    new Thread(() -> {
                        File imgFile = new File(AddBusinessAccountFragment5.request.getLogoFile());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                        if (bitmap == null) return;

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                        logo.set(new Image());
                        logo.get().setImageBytes(stream.toByteArray());

                        view.post(() -> {
                        TileImageView logoView = view.findViewById(R.id.entity_logo);
                        TextView entityName = view.findViewById(R.id.entity_name);
                        TextView accountName = view.findViewById(R.id.account_name);
                        TextView accountBal = view.findViewById(R.id.account_balance);

                        logoView.setImageBitmap(BitmapFactory.decodeByteArray(logo.get().getImageBytes(), 0, logo.get().getImageBytes().length));
                        if (AddBusinessAccountFragment5.request.getRegisteredName() != null)
                            entityName.setText(AddBusinessAccountFragment5.request.getRegisteredName());
                        accountName.setVisibility(View.GONE);
                        accountBal.setVisibility(View.GONE);
                        });
                    }).start();
                }

                // The entity name is shown in every owner mode. Only the business-account logo
                // thread and the account lookup below fill it.
                TileImageView logoView = view.findViewById(R.id.entity_logo);
                TextView entityName = view.findViewById(R.id.entity_name);
                entityName.setVisibility(View.VISIBLE);

                 Log.w("PROFILEACCOUNT", "Profile account: "+getArguments().getLong("profileAccount", 0l));

                 Log.w(TAG, "Owner position on 621: "+ (Objects.nonNull(owner) ? owner.getPosition() : "NULL!"));

                 Log.w("PROFILEACCOUNT", "Parent "+parentActivity.getClass().getName());
                 Log.w("PROFILEACCOUNT", "Instance of OwnersMandatesStaffActivity: "+(parentActivity instanceof  OwnersMandatesStaffActivity));
                 Log.w("PROFILEACCOUNT", "Instance of OwnersMandatesAuthorisersActivity: "+(parentActivity instanceof  OwnersMandatesAuthorisersActivity));
                 Log.w("PROFILEACCOUNT", "Instance "+parentActivity.getClass().getName());

                contactName.setVisibility(View.VISIBLE);
                contactName.setHint("Owner preferred name");

                // In the owners and mandates hosts, finds the profile account whose id matches the
                // "profileAccount" argument (0 when absent). It then shows that account's image
                // and customer name and stops at the first match.
                if ( parentActivity instanceof OwnersMandatesStaffActivity || parentActivity instanceof OwnersMandatesAuthorisersActivity || parentActivity instanceof OwnersMandatesActivity ) {
                    for ( ProfileAccount pa :  ((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().getProfileAccounts()) {
                        if ( pa.getAccountid().equals( getArguments().getLong("profileAccount", 0l) ) ) {
                            logoView.setImageURL(parentActivity, pa.getImage().getImageId(), false, true,null);
                            entityName.setText(pa.getCustomerName());
                            break;
                        }
                    }
                }
        } else if (staffAdd.contains(getTag()) || staffEdit.contains(getTag())) {
            // The staff layout uses different view ids, so the name and phone references are
            // rebound here. Validation and the contact picker then act on these views.
            contactName =  view.findViewById(R.id.staff_name);
            contactPhone = view.findViewById(R.id.staff_phone);

            rBankerRolesSpinner = view.findViewById(R.id.staff_role);

            // The role names come from a static list on the host activity. A host not listed here
            // leaves the empty list created with the field.
            if (parentActivity instanceof AddCheckAccountActivity) {
                relationshipBankerRoles = AddCheckAccountActivity.relationshipBankerRoles;
            } else if (parentActivity instanceof AccountSettingsActivity) {
                relationshipBankerRoles = AccountSettingsActivity.relationshipBankerRoles;
            } else if (parentActivity instanceof AddBusinessAccountActivity) {
                relationshipBankerRoles = AddBusinessAccountActivity.relationshipBankerRoles;
            } else if (parentActivity instanceof OwnersMandatesStaffActivity) {
                relationshipBankerRoles = OwnersMandatesStaffActivity.relationshipBankerRoles;
            } else if (parentActivity instanceof AddPayeeDetailsActivity) {
                relationshipBankerRoles = AddPayeeDetailsActivity.relationshipBankerRoles;
            } else if (parentActivity instanceof AddSendMoneyDetailsActivity) {
                relationshipBankerRoles = AddSendMoneyDetailsActivity.relationshipBankerRoles;
            } else if (parentActivity instanceof AddBuyItemActivity) {
                relationshipBankerRoles = AddBuyItemActivity.relationshipBankerRoles;
            } else if (parentActivity instanceof AddRelationshipBankersActivity) {
                relationshipBankerRoles = AddRelationshipBankersActivity.relationshipBankerRoles;
            }

            // Adds the "Please select" prompt only if it is not already first. Because the list is
            // shared, a second opening finds it already there.
            if (!relationshipBankerRoles.get(0).equals("Please select")) relationshipBankerRoles.add(0, "Please select");

            ArrayAdapter<String> r = new RBRolesAdapter(parentActivity, R.layout.layout_custom_textview, relationshipBankerRoles);

            r.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
            rBankerRolesSpinner.setAdapter( r );
            rBankerRolesSpinner.setPopupBackgroundResource(R.drawable.spinner_popup_background);

            // Typing in the phone field clears the error that clickOnAdd set.
            contactPhone.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    contactPhone.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            TextView view1 = view.findViewById(R.id.labelForCellNo);

            if(staffEdit.contains(getTag())) {
                bin.setImageDrawable( saveImage );

                // Staff edit prefills name and phone from the serialized staff entry and selects
                // the spinner row whose text equals its staff type. If no row matches, the prompt
                // stays selected.
                TypeOfAccountStaffAndStatus relationshipBanker = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? (TypeOfAccountStaffAndStatus) data.getSerializable("staff") : data.getSerializable("staff", TypeOfAccountStaffAndStatus.class);

                contactName.setText(relationshipBanker.getName());
                contactPhone.setText(relationshipBanker.getPhoneNumber());
                Integer.parseInt(relationshipBanker.getPhoneCountryCode());

                for (int k = 0; k < relationshipBankerRoles.size(); k++) {
                    if ( relationshipBankerRoles.get(k).equals( relationshipBanker.getStaffType() ) ) {
                        rBankerRolesSpinner.setSelection(k);
                        break;
                    }
                }
            }

            // The cell-number label gets the person icon, and tapping it opens the contact picker.
            view1.setCompoundDrawablesWithIntrinsicBounds(null, null, person, null );
            view1.setOnClickListener(clickOnAddressBook);

        } else if (twoFAAdd.contains(getTag()) || twoFAEdit.contains(getTag())) {
            // 2FA designates reuse the staff layout, so the name and phone ids are the staff ones.
            // The role row, its divider and its label are hidden, and the explanatory texts are
            // swapped.
            contactName =  view.findViewById(R.id.staff_name);
            contactPhone = view.findViewById(R.id.staff_phone);

            view.findViewById(R.id.staff_role_layout).setVisibility(View.GONE);
            view.findViewById(R.id.line2).setVisibility(View.GONE);
            view.findViewById(R.id.labelForRole).setVisibility(View.GONE);

            TextView hdr = view.findViewById(R.id.cando_header);
            TextView desc = view.findViewById(R.id.cando_instr);

            hdr.setText( parentActivity.getResources().getString(R.string.add_staff_whatcando_twofa) );
            desc.setText( parentActivity.getResources().getString(R.string.add_staff_whatcando_twofa_content) );

            contactPhone.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    contactPhone.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            TextView view1 = view.findViewById(R.id.labelForCellNo);

            // Edit prefills from the plain "name" and "phone" arguments rather than a serialized
            // object.
            if(twoFAEdit.contains(getTag())) {
                bin.setImageDrawable( saveImage );
                contactName.setText(getArguments().getString("name"));
                contactPhone.setText(getArguments().getString("phone"));
            }

            view1.setCompoundDrawablesWithIntrinsicBounds(null, null, person, null );
            view1.setOnClickListener(clickOnAddressBook);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

        if ( this.context instanceof OwnersMandatesStaffActivity ) this.parentActivity = (OwnersMandatesStaffActivity) context;
        else if ( this.context instanceof AddBusinessAccountActivity ) this.parentActivity = (AddBusinessAccountActivity) context;
        else if (this.context instanceof AddCheckAccountActivity) this.parentActivity = (AddCheckAccountActivity) context;
        else if (this.context instanceof AccountSettingsActivity) this.parentActivity = (AccountSettingsActivity) context;
        else if (this.context instanceof OwnersMandatesAuthorisersActivity) this.parentActivity = (OwnersMandatesAuthorisersActivity) context;
        else if (this.context instanceof CardSettingsActivity) this.parentActivity = (CardSettingsActivity) context;
        else if (this.context instanceof OwnersMandatesActivity) this.parentActivity = (OwnersMandatesActivity) context;
        else if (this.context instanceof AddPayeeDetailsActivity) this.parentActivity = (AddPayeeDetailsActivity) context;
        else if (this.context instanceof AddSendMoneyDetailsActivity) this.parentActivity = (AddSendMoneyDetailsActivity) context;
        else if (this.context instanceof AddBuyItemActivity) this.parentActivity = (AddBuyItemActivity) context;
        else if (this.context instanceof AddRelationshipBankersActivity) this.parentActivity = (AddRelationshipBankersActivity) context;
        // Casting the host to AddOwnerInterface throws if the host does not implement it. If no
        // type matched, parentActivity is still null and the cast simply yields null.
        this.addOwnerInterface = (AddOwnerInterface) this.parentActivity;
    }

    private ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Opens the system picker restricted to phone-number rows. activityResult can then read NUMBER
     * and DISPLAY_NAME from the returned URI.
     */
    View.OnClickListener clickOnAddressBook = v -> {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        requestCode = 144;
        activityResultLauncher.launch(intent);
    };

    /**
     * Toggles a role, keeps the aRoles counts in step, shows or hides the "is a business" checkbox
     * by which roles are combined, and re-runs formatLayout for the selected country.
     */
    AdapterView.OnItemClickListener onRoleClick = (parent, item, position, id) -> {

        // A Mandated official row clicked by the logged-in user who is that owner is not toggled;
        // only the country spinner is disabled.
        if (roles.get(position).getRole().equals(OwnerRoleType.A_MANDATED_OFFICIAL.getText()) && ((roles.get(position).getRole().equals(OwnerRoleType.A_MANDATED_OFFICIAL.getText())) && owner != null && ((owner.getUserId() != null) && (owner.getUserId().longValue() == AccountsActivity.loggedInUser.getUserID())))) {
            countryofOrigin.setEnabled(false);
        } else {
            Log.d(TAG, "Inside top of if on 779!!!!!!!!!!!");

            // Flips the row's selected flag first; every check below reads the new state.
            roles.get(position).setSelected( !roles.get(position).isSelected());

            // Adjusts the structure count for the role. For example, with {Director: 2}, selecting
            // Director gives 3. Deselecting a role whose count is 1 removes the key, so
            // containsKey in clickOnAdd reflects whether any owner still holds it.
            if(aRoles.containsKey(roles.get(position).getText()) && roles.get(position).isSelected()) {
                aRoles.put(roles.get(position).getText(), aRoles.get(roles.get(position).getText())+1);
            } else if(roles.get(position).isSelected()) {
                aRoles.put(roles.get(position).getText(), 1);
            } else if ((!roles.get(position).isSelected()) && aRoles.containsKey(roles.get(position).getText())){
                if(aRoles.get(roles.get(position).getText()) > 1){
                    aRoles.put(roles.get(position).getText(), aRoles.get(roles.get(position).getText())-1);
                } else {
                    aRoles.remove(roles.get(position).getText());
                }
            }

            // Every accepted click restores the nationality title and re-enables the country
            // spinner. Branches below may disable it again.
            nationalityTitle.setText("Nationality");
            countryofOrigin.setEnabled(true);

            ownerRoleAdapter.notifyDataSetChanged();

            // A shareholder or CC member can be an entity only while no Director, Beneficial,
            // Authoriser or Mandated official role is also selected. In that case the checkbox is
            // shown unchecked; otherwise it is hidden and unchecked.
            if ( roles.get(position).getRole().equals(OwnerRoleType.PTY_SHAREHOLDER.getText()) || roles.get(position).getRole().equals(OwnerRoleType.CC_MEMBER.getText()) ) {

                if ( roles.get(position).isSelected()) {

                    // The loop stops at the first conflicting role found selected, leaving isA
                    // false.
                    boolean isA = true;

                    for (TypeOfOwnerRole role : roles) {
                        if (isA && role.getRole().equals(OwnerRoleType.PTY_DIRECTOR.getText())) isA = !role.isSelected();
                        if (isA && role.getRole().equals(OwnerRoleType.A_BENEFICIAL.getText())) isA = !role.isSelected();
                        if (isA && role.getRole().equals(OwnerRoleType.A_AUTHORISER.getText())) isA = !role.isSelected();
                        if (isA && role.getRole().equals(OwnerRoleType.A_MANDATED_OFFICIAL.getText())) isA = !role.isSelected();
                        if (!isA) {
                            break;
                        }
                    }
                    if (!isA) {
                        isABusinessTitle.setVisibility(View.GONE);
                        isABusiness.setVisibility(View.GONE);
                        isABusiness.setSelected(false);
                        isABusiness.setChecked(false);
                    } else {
                        isABusinessTitle.setVisibility(View.VISIBLE);
                        isABusiness.setVisibility(View.VISIBLE);
                        isABusiness.setSelected(false);
                        isABusiness.setChecked(false);

                        // The checkbox label depends on which role was clicked: a CC member may be
                        // a trust, and a shareholder may be a business.
                        if (roles.get(position).getRole().equals(OwnerRoleType.CC_MEMBER.getText()) ) isABusinessTitle.setText("Member is a trust");
                        else if (roles.get(position).getRole().equals(OwnerRoleType.PTY_SHAREHOLDER.getText())) isABusinessTitle.setText("Member is a business");
                    }
                } else {
                    isABusinessTitle.setVisibility(View.GONE);
                    isABusiness.setVisibility(View.GONE);
                    isABusiness.setSelected(false);
                    isABusiness.setChecked(false);
                }

                // The layout set here is replaced by the country-based formatLayout call at the
                // end of this listener.
                if ( roles.get(position).isSelected() && !countryofOrigin.getSelectedItem().equals("South Africa") ) formatLayout(MODE_INDIVIDUAL_INTL);
                else {
                    formatLayout(MODE_INDIVIDUAL_LOCAL);
                }

            } else if (roles.get(position).getRole().equals(OwnerRoleType.A_MANDATED_OFFICIAL.getText()) || roles.get(position).getRole().equals(OwnerRoleType.A_AUTHORISER.getText())) {
                // Mandated official and Authoriser are treated as local only. Selecting either
                // forces South Africa and locks the country spinner.
                Log.e(TAG, "Other role: " + roles.get(position).getRole() + " " + roles.get(position).isSelected());

                // After deselecting, the checkbox returns only if none of the conflicting roles is
                // still selected. For PTY_LTD, Director and Beneficial also count as conflicting.
                if ( !roles.get(position).isSelected() ) {
                    boolean isA = true;

                    for (TypeOfOwnerRole role : roles) {

                        if (businessType.equals(BusinessType.PTY_LTD)) {
                            if (isA && role.getRole().equals(OwnerRoleType.PTY_DIRECTOR.getText()))
                                isA = !role.isSelected();
                            if (isA && role.getRole().equals(OwnerRoleType.A_BENEFICIAL.getText()))
                                isA = !role.isSelected();
                        }
                        if (isA && role.getRole().equals(OwnerRoleType.A_MANDATED_OFFICIAL.getText()))
                            isA = !role.isSelected();
                        if (isA && role.getRole().equals(OwnerRoleType.A_AUTHORISER.getText()))
                            isA = !role.isSelected();

                        if (!isA) break;
                    }

                    if (isA) {
                        isABusinessTitle.setVisibility(View.VISIBLE);
                        isABusiness.setVisibility(View.VISIBLE);
                        isABusiness.setSelected(false);
                        isABusiness.setChecked(false);

                        // For a closed corporation the entity option is labelled trust, and the
                        // country is fixed to South Africa and locked.
                        if (businessType.equals(BusinessType.CC_CLOSED_CORPORATION)) {
                            isABusinessTitle.setText("Member is a trust");
                            countryofOrigin.setSelection(ctries.indexOf("South Africa"));
                            countryofOrigin.setEnabled(false);
                        } else {
                            isABusinessTitle.setText("Member is a business");
                            countryofOrigin.setEnabled(true);
                        }

                    } else {
                        // With a conflicting role still selected, the checkbox is hidden and the
                        // country is set to South Africa but left editable.
                        isABusinessTitle.setVisibility(View.GONE);
                        isABusiness.setVisibility(View.GONE);
                        isABusiness.setSelected(false);
                        isABusiness.setChecked(false);
                        countryofOrigin.setSelection(ctries.indexOf("South Africa"));
                        countryofOrigin.setEnabled(true);
                    }
                } else {
                    isABusinessTitle.setVisibility(View.GONE);
                    isABusiness.setVisibility(View.GONE);
                    isABusiness.setSelected(false);
                    isABusiness.setChecked(false);
                    countryofOrigin.setSelection(ctries.indexOf("South Africa"));
                    countryofOrigin.setEnabled(false);
                }
            }

            // Final layout by country. A foreign country gets the date-of-birth row with picker
            // handlers, the same set formatLayout installs for the international mode.
            if (countryofOrigin.getSelectedItem().equals("South Africa")) {
                    formatLayout(MODE_INDIVIDUAL_LOCAL);
            } else {
                formatLayout(MODE_INDIVIDUAL_INTL);
                passportNoTitle.setText("Date of birth");
                passportOrId.setInputType(InputType.TYPE_NULL);

                passportOrId.setOnClickListener(view -> dobDatePickerDialog.show());

                passportOrId.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        if (passportOrId.getText().length() > 0) {
                            try {
                                Date d = dateFormatter.parse(passportOrId.getText().toString());
                                Calendar c = Calendar.getInstance();
                                c.setTime(d);
                                dobDatePickerDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                passportOrId.setText("");
                            }
                        }
                        dobDatePickerDialog.show();
                    }
                });
            }
        }

        // Logs the clicked row's state after all of the changes above.
        Log.e("ADD_OWNER_FRAGMENT", "Role clicked! "+ roles.get(position).isSelected());
    };

    /**
     * Validates the form for the current mode. On success it builds the result Intent, calls
     * addButtonClicked, hides the keyboard and closes the dialog. On failure the else-if chain
     * shows one message or field error in a fixed order of priority.
     */
    View.OnClickListener clickOnAdd = v -> {

        Log.e(TAG, "Add clicked! ");

        // Accepts a leading 0 followed by nine digits, either run together or grouped 3-3-4 or 3-7
        // with a space or hyphen between groups. matches() needs the whole text to fit, so
        // "0123456789", "012 345 6789" and "012-3456789" pass, while "+27123456789" does not.
        Pattern patternCell = Pattern.compile("[0](\\d{9})|([0](\\d{2})( |-)((\\d{3}))( |-)(\\d{4}))|[0](\\d{2})( |-)(\\d{7})");
        Matcher matcher = patternCell.matcher(contactPhone.getText().toString());
        boolean found = false;
        String type = "";

        // Any tag that is neither an owner tag nor a 2FA tag is treated as staff, including tags
        // found in no list.
        if (ownerEdit.contains(getTag()) || ownerAdd.contains(getTag())) {
            type = "Owner";
        } else if (twoFAAdd.contains(getTag()) || twoFAEdit.contains(getTag())) {
            type = "2FAAUTH";
        } else {
            type = "Staff";
        }

        // found: an owner has at least one role selected
        if (Objects.equals(type, "Owner")) {
            // found becomes true when any role row is selected. It stays false for staff and 2FA.
            for (TypeOfOwnerRole role : roles) {
                if (role.isSelected()) found = Boolean.TRUE;
            }
        }

        // Both flags start true and only change when the caller passed "selected_roles". They are
        // read only in the error branches below, after the main condition has failed.
        boolean aRolesExists = true;
        boolean structureOk = true;
        if(getArguments().containsKey("selected_roles")) {
            Log.e(TAG, "Getting roles from startup");
            aRolesExists = aRoles.containsKey(OwnerRoleType.A_MANDATED_OFFICIAL.getText());
            if(businessType.equals(BusinessType.PTY_LTD)) {
                structureOk &= aRoles.containsKey(OwnerRoleType.A_BENEFICIAL.getText());
                structureOk &= aRoles.containsKey(OwnerRoleType.PTY_SHAREHOLDER.getText());
                structureOk &= aRoles.containsKey(OwnerRoleType.PTY_DIRECTOR.getText());

            } else if(businessType.equals(BusinessType.CC_CLOSED_CORPORATION)) {
                structureOk &=  aRoles.containsKey(OwnerRoleType.CC_MEMBER.getText());
            } else {
                structureOk &= true;
            }
        }

        // Accepted when any one of four cases holds. Case one: staff with a role chosen, or an
        // owner with a role, plus a matching phone and a name, where an owner must also be a South
        // African individual. Case two: a foreign owner with preferred name, name, surname and
        // date of birth. Case three: a business owner with preferred name, name, registration
        // number and a chosen type, where closed corporations need no type. Case four: a 2FA
        // designate with non-empty name and phone, whose phone pattern is not checked.
        if ( (    ((type.equals("Staff") && !rBankerRolesSpinner.getSelectedItem().equals("Please select")) || (type.equals("Owner") && found))
                    && matcher.matches()
                    && !(contactName.getText().toString().isEmpty())
                    && (type.equals("Staff")
                        || (countryofOrigin.getSelectedItem().toString().equals("South Africa")
                        && !isABusiness.isChecked()) )
                ) ||

                   ( type.equals("Owner")
                     && !countryofOrigin.getSelectedItem().toString().equals("South Africa")
                     && !(contactName.getText().toString().isEmpty())
                     && !(nameInput.getText().toString().isEmpty()) && !(surnameInput.getText().toString().isEmpty())
                     && !(passportOrId.getText().toString().isEmpty())
                   )
                   ||
                   (type.equals("Owner") && isABusiness.isChecked() &&
                        (!(contactName.getText().toString().isEmpty())
                         && !(nameInput.getText().toString().isEmpty())
                         && !(passportOrId.getText().toString().isEmpty())
                         && (!businessTypeType.getSelectedItem().equals("Select type") || businessType == BusinessType.CC_CLOSED_CORPORATION) )
                   )
                 ||  (type.equals("2FAAUTH") && !contactName.getText().toString().isEmpty() && !contactPhone.getText().toString().isEmpty() )
            ) {

            Intent i = new Intent();
            Log.e(TAG, "This tag: " + getTag());

            // Owner results use the tag itself as the Intent action, so the receiver can tell add
            // from edit and which screen started the dialog.
            if (ownerEdit.contains(getTag()) || ownerAdd.contains(getTag())) {
                i.setAction(getTag());

                if (ownerEdit.contains(getTag())) {

                    // Edit passes the row position plus the stored ids, image and status. The
                    // customer and user ids are added only when the owner already has an id, and
                    // userId only when that is set too.
                    i.putExtra("position", data.getInt("position", -1));
                    TypeOfOwnerRoleAndStatus owner = (TypeOfOwnerRoleAndStatus) (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? data.getSerializable("owner") : data.getSerializable("owner", TypeOfOwnerRoleAndStatus.class));
                    if(owner.getId() != null) {
                        i.putExtra("ownerId", owner.getId());
                        i.putExtra("customerId", owner.getCustomerId().longValue());
                        i.putExtra("customerUserId", owner.getUserCustomerId());

                        if (owner.getUserId() != null) {
                            i.putExtra("userId", owner.getUserId().longValue());
                        }
                    }
                    i.putExtra("imageId", owner.getImage().getImageId());
                    i.putExtra("imageFace", owner.getImage().isFace());
                    i.putExtra("ownerStatus", owner.getStatus());

                } else {
                    // Add passes a position only when the owner carries one of 0 or more. A fresh
                    // owner created earlier in onViewCreated supplies whatever its default
                    // position is.
                    if (Objects.nonNull(owner)) {
                        Log.d(TAG, "Owner position on 1036: "+owner.getPosition());
                        Log.d(TAG, "Data position on 1037: "+data.getInt("position", -1));
                        if (owner.getPosition() > -1) {
                            i.putExtra("position", owner.getPosition());
                        }
                    }
                }

                i.putExtra("placeholder", data.getBoolean("placeholder", false));

                i.putExtra("owner_preferred_name", contactName.getText().toString());
                i.putExtra("owner_name", nameInput.getText().toString());
                i.putExtra("owner_surname", surnameInput.getText().toString());

                i.putExtra("owner_phone", contactPhone.getText().toString());
                // The same fixed prefix string is sent as the dialling prefix for owner, staff and
                // designate results. normalizeNumber strips the same digits from picked contacts.
                i.putExtra("owner_idd", String.valueOf(27));
                i.putExtra("businessType", businessType);

                // Collects the selected rows straight from the grid's adapter, which holds the
                // same objects as roles.
                List<TypeOfOwnerRole> selectedRoles = new ArrayList<>();
                AddOwnerAdapter tmp = (AddOwnerAdapter) roleList.getAdapter();
                for (int r = 0; r < tmp.getCount(); r++) {
                    TypeOfOwnerRole ownerRole = tmp.getItem(r);
                    if (ownerRole.isSelected()) {
                        selectedRoles.add(ownerRole);

                            if (ownerRole.getRole().equals(OwnerRoleType.A_BENEFICIAL.getText())
                                    || ownerRole.getRole().equals(OwnerRoleType.PTY_DIRECTOR.getText())
                                    || ownerRole.getRole().equals(OwnerRoleType.CC_MEMBER.getText())
                                    || ownerRole.getRole().equals(OwnerRoleType.PTY_SHAREHOLDER.getText())
                            ) {
                                isABusiness.isChecked();
                            }
                        }
                }

                i.putExtra("roles", (Serializable) selectedRoles);
                Log.e(TAG, businessTypeType.getSelectedItem().toString() + isABusiness.isChecked());
                Log.e(TAG, "Owner position on 1061: "+ i.getIntExtra("position", -1 ));

                // Entity kind sent with the result. "Select type" with the box unchecked means a
                // natural person, not an entity. "Select type" with the box checked in a closed
                // corporation means "Trust", an entity. Otherwise the chosen type's text is sent,
                // flagged as an entity only when a real type is chosen and the box is checked.
                if (businessTypeType.getSelectedItem().toString().equals("Select type") && !isABusiness.isChecked()) {
                    i.putExtra("fudiciary", Fudiciaries.NATURALPERSON.getText());
                    i.putExtra("isAFudiciary", Boolean.FALSE);

                } else if((businessTypeType.getSelectedItem().toString().equals("Select type") && isABusiness.isChecked()) && businessType.equals(BusinessType.CC_CLOSED_CORPORATION)) {
                    i.putExtra("fudiciary", "Trust");
                    i.putExtra("isAFudiciary", isABusiness.isChecked());
                } else {
                    i.putExtra("fudiciary", businessTypeType.getSelectedItem().toString());
                    i.putExtra("isAFudiciary", !businessTypeType.getSelectedItem().toString().equals("Select type") && isABusiness.isChecked());
                }

                i.putExtra("nationality", countryofOrigin.getSelectedItem().toString());

                i.putExtra("gender", GenderType.UNKNOWN );

                if (replacePlaceholder) {
                    Log.w(TAG, "Putting replaceHolder in data for "+replacementHolder);
                    i.putExtra("replaceHolder", replacementHolder);
                }

                // Entities have no phone, so the phone and prefix extras put earlier are
                // overwritten with empty strings.
                if (isABusiness.isChecked()){
                    i.putExtra("owner_phone", "");
                    i.putExtra("owner_idd", "");
                }

                // Text that passes the 13-digit checksum is read as an ID number for gender, birth
                // date and citizenship. Other text is sent as a passport or registration number,
                // or as the date of birth for a foreign individual.
                if (!passportOrId.getText().toString().isEmpty()) {

                    if (isValidIDNumber(passportOrId.getText().toString())) {

                        i.putExtra("validID", true);
                        // The seventh digit decides gender: 0 to 4 gives FEMALE and 5 to 9 gives
                        // MALE, overwriting the UNKNOWN put earlier.
                        int sex = Integer.parseInt(String.valueOf(passportOrId.getText().toString().charAt(6)));
                        if (sex < 5) {
                            Log.w(TAG, "Girlie");
                            i.putExtra("gender", GenderType.FEMALE);
                        } else {
                            i.putExtra("gender", GenderType.MALE);
                        }

                        // The first six digits are read as yyMMdd. A parse failure is only
                        // printed, so no dateOfBirth extra is sent.
                        String dob = passportOrId.getText().toString().substring(0, 6);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());

                        Date date;

                        Log.d(TAG, "Date of birth: "+dob);

                        try {
                            date = simpleDateFormat.parse(dob);

                            Calendar dobCalendar = Calendar.getInstance();
                            dobCalendar.setTimeInMillis(date.getTime());

                            Calendar now = Calendar.getInstance();
                            now.setTimeInMillis(System.currentTimeMillis());

                            // SimpleDateFormat places a two-digit year within 80 years before and
                            // 20 years after the present. If that lands in a year later than the
                            // current one, a century is subtracted so a birth date is never in a
                            // future year.
                            if (now.get(Calendar.YEAR)-dobCalendar.get(Calendar.YEAR) < 0) {
                                dobCalendar.set(Calendar.YEAR, dobCalendar.get(Calendar.YEAR) - 100 );
                            }

                            String formatedDate = dateFormatter.format(dobCalendar.getTime());
                            i.putExtra("dateOfBirth", formatedDate);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The eleventh digit decides citizenship: 0 leaves "foreigner" unset, and
                        // any other digit marks the person as foreign.
                        int citizenship = Integer.parseInt(String.valueOf(passportOrId.getText().toString().charAt(10)));

                        if (citizenship > 0) {
                            i.putExtra("foreigner", true);
                        }

                    } else {
                        // Not a valid ID. With a foreign country, the text is a registration
                        // number for a business or a picked date of birth for an individual. With
                        // South Africa, it is sent as an ID or passport number.
                        i.putExtra("validID", false);

                        if (!countryofOrigin.getSelectedItem().toString().equals("South Africa")) {
                            i.putExtra("foreigner", true);

                            if (type.equals("Owner") && isABusiness.isChecked()) {
                                i.putExtra("idOrPassportNo", passportOrId.getText().toString());
                            } else {
                                i.putExtra("dateOfBirth", passportOrId.getText().toString());
                            }

                        } else {
                            i.putExtra("idOrPassportNo", passportOrId.getText().toString());
                        }
                    }
                }

            } else if (staffAdd.contains(getTag()) || staffEdit.contains(getTag())) {
                // Staff results also use the tag as action. Edit adds the stored entry's status;
                // the position comes from the "supportStaff" argument, -1 when absent.
                i.putExtra("otherValue", "");
                i.setAction(getTag());
                if (staffEdit.contains(getTag()))
                    i.putExtra("status", (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? (TypeOfAccountStaffAndStatus) data.getSerializable("staff") : data.getSerializable("staff", TypeOfAccountStaffAndStatus.class)).getStatus() );
                i.putExtra("staff_name", contactName.getText().toString());
                i.putExtra("staff_phone", contactPhone.getText().toString());

                i.putExtra("staff_idd", String.valueOf(27));
                i.putExtra("businessType", businessType);
                i.putExtra("staff_role", rBankerRolesSpinner.getSelectedItem().toString());

                i.putExtra("position", getArguments().getInt("supportStaff", -1));

            } else if (twoFAEdit.contains(getTag()) || twoFAAdd.contains(getTag())) {
                // Designate results carry only name, phone and the fixed prefix; no action is set
                // on this Intent.
                i.putExtra("designate_name", contactName.getText().toString());
                i.putExtra("designate_phone", contactPhone.getText().toString());
                i.putExtra("designate_idd", String.valueOf(27));
            }

            // Hands the result to the host, hides the keyboard using the title's window token,
            // then closes the dialog.
            addOwnerInterface.addButtonClicked(i);
            InputMethodManager imm = Objects.requireNonNull((InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow( toolbarTitle.getWindowToken(), 0);

            getDialog().dismiss();

        } else if (type.equals("Owner") && !found) {

            // Owner with no role selected: hides the keyboard and shows an orange snackbar in bold
            // text. The same styling repeats for each snackbar below.
            InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow( contactName.getWindowToken(), 0);

            Snackbar sb = Snackbar.make(getView(), "Select at least one role", Snackbar.LENGTH_LONG);
            View sbView = sb.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
            int textColor = ContextCompat.getColor(parentActivity, R.color.colorWhite);
            sb.setTextColor(textColor);
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(Objects.requireNonNull(getContext()).getAssets(), "fonts/Roboto-Bold.ttf"));
            sb.show();

        } else if (type.equals("Owner") && isABusiness.isChecked() && businessTypeType.getSelectedItem().toString().equals("Select type") && !businessType.equals(BusinessType.CC_CLOSED_CORPORATION)) {

            // A business owner with no type chosen is rejected unless the account is a closed
            // corporation, which records the entity as a trust instead.
            InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow( contactName.getWindowToken(), 0);

            Snackbar sb = Snackbar.make(getView(), "Select a valid business type", Snackbar.LENGTH_LONG);
            View sbView = sb.getView();
            sbView.setBackgroundColor( ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange) );
            int textColor = ContextCompat.getColor(parentActivity, R.color.colorWhite);
            sb.setTextColor(textColor);
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(Objects.requireNonNull(getContext()).getAssets(), "fonts/Roboto-Bold.ttf"));
            sb.show();

        }
        else if(type.equals("Owner") && !structureOk){
            // Missing required roles in the whole structure: PTY_LTD needs Beneficial, Shareholder
            // and Director, and CC needs a member. The text names the roles for each business
            // type.
            InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow( contactName.getWindowToken(), 0);
            Snackbar sb;
            if(businessType.equals(BusinessType.PTY_LTD)) {
                sb = Snackbar.make(getView(), "Your structure must contain at least a Mandated official, Beneficial owner, Director and a Shareholder. Please correct.", Snackbar.LENGTH_LONG);
            } else if(businessType.equals(BusinessType.CC_CLOSED_CORPORATION)) {
                sb = Snackbar.make(getView(), "Your structure must contain at least a Mandated official and a cc Member. Please correct.", Snackbar.LENGTH_LONG);
            } else {
                sb = Snackbar.make(getView(), "You structure must contain a Mandated official. Please correct.", Snackbar.LENGTH_LONG);
            }
            View sbView = sb.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
            int textColor = ContextCompat.getColor(parentActivity, R.color.colorWhite);
            sb.setTextColor(textColor);
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(Objects.requireNonNull(getContext()).getAssets(), "fonts/Roboto-Bold.ttf"));
            sb.show();

        }
        else if(type.equals("Owner") && !aRolesExists){
            // Reached only when the structure roles are present but no owner holds Mandated
            // official.
            InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow( contactName.getWindowToken(), 0);
            Snackbar sb = Snackbar.make(getView(), "You structure must contain a Mandated official. Please correct.", Snackbar.LENGTH_LONG);
            View sbView = sb.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
            int textColor = ContextCompat.getColor(parentActivity, R.color.colorWhite);
            sb.setTextColor(textColor);
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(Objects.requireNonNull(getContext()).getAssets(), "fonts/Roboto-Bold.ttf"));
            sb.show();

        } else if ( ( ( !type.equals("Owner") && !type.equals("2FAAUTH") ) ||
                ( !isABusiness.isChecked() && countryofOrigin.getSelectedItem().equals("South Africa") ) ) &&
                ( contactPhone.getText().toString().isEmpty() || !matcher.matches()) ) {
            // A phone error applies to staff, and to owners who are South African individuals; an
            // empty or non-matching number flags the field.
            contactPhone.setError("Invalid number");
            contactPhone.requestFocus();
        } else if ( !type.equals("Owner") && !type.equals("2FAAUTH") && rBankerRolesSpinner.getSelectedItem().equals("Please select")) {
            // Puts the error icon on the text view that the spinner shows for the selected row,
            // since a Spinner has no error of its own.
            TextView rBankerRolesView = rBankerRolesSpinner.findViewById(android.R.id.text1);
            rBankerRolesView.setError("Required!");
        } else if (type.equals("Owner") && (isABusiness.isChecked() || !countryofOrigin.getSelectedItem().equals("South Africa")) && nameInput.getText().toString().isEmpty() ) {
            // Business name for entities, or first name for foreign individuals, must be filled.
            nameInput.setError("Required. Please correct");
            nameInput.requestFocus();
        } else if (type.equals("Owner") && !isABusiness.isChecked() && !countryofOrigin.getSelectedItem().equals("South Africa") && surnameInput.getText().toString().isEmpty() ) {
            surnameInput.setError("Required. Please correct");
            surnameInput.requestFocus();
        } else if (type.equals("Owner") && (isABusiness.isChecked() || !countryofOrigin.getSelectedItem().equals("South Africa")) && passportOrId.getText().toString().isEmpty() ) {
            passportOrId.setError("Required! Please correct");
            passportOrId.requestFocus();
        } else if (contactName.getText().toString().isEmpty()) {
            // Last resort: a missing preferred or full name. If none of the branches applies, the
            // click does nothing.
            contactName.setError("Full name required");
            contactName.requestFocus();
        }

    };

    /**
     * Closes the dialog; not attached to any view within this class.
     */
    View.OnClickListener clickOnClose = v -> getDialog().dismiss();

    /**
     * Handles the contact picker's result only for PICK_CONTACT with RESULT_OK. It fills the phone
     * field with the normalized number and the name field with the contact's display name from the
     * first row.
     */
    void activityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Getting contact back on 919..." + requestCode);
        System.out.println("Req code: " + requestCode + " result Code: " + resultCode);

        System.out.println("RESULT_OK: " + Activity.RESULT_OK);
        if (requestCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {

                Uri data1 = data.getData();
                String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};    //Which columns to return.

                // Queries only the number and display-name columns of the picked phone row. A null
                // cursor or an empty result leaves the fields as they were.
                Cursor cursor = getActivity().getContentResolver().query(data1, projection, null, null, null);
                if ( cursor != null && cursor.moveToFirst() ) {

                    int phoneNoColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);   // Retrieve the phone number from the NUMBER column
                    int phoneNameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                    contactPhone.setText( normalizeNumber(cursor.getString(phoneNoColumnIndex)) );
                    contactName.setText(cursor.getString(phoneNameColumnIndex));
                    cursor.close();
                }
            }
        }
    }

    /**
     * Reduces a contact number to local form: keeps only the digit characters, drops a leading
     * "27", then ensures a leading 0. For example, "+27 12 345 6789" gives digits "27123456789",
     * then "123456789", and finally "0123456789".
     */
    private String normalizeNumber(String number) {
        String idd = String.valueOf(27);
        String[] arr = new String[0];
        String replacementNum = "";
        if(number.length() > 0) {
            // Splits into one-character strings and copies from index 1 on, skipping element 0 of
            // the split result.
            String[] charArr = number.split("");
            arr = Arrays.copyOfRange(charArr, 1, charArr.length);
        }
        StringBuilder normalizedNum = new StringBuilder();
        for(int k=0; k<arr.length;k++) {
            if(TextUtils.isDigitsOnly(arr[k])){
                normalizedNum.append(arr[k]);
            }
        }

        replacementNum = normalizedNum.toString();
        // Only one leading occurrence is removed; digits that merely contain "27" elsewhere are
        // kept.
        if(replacementNum.startsWith(idd)) {
            replacementNum = replacementNum.substring(idd.length(), replacementNum.length());
        }

        if(!replacementNum.startsWith("0")) replacementNum = "0" + replacementNum;
        return replacementNum;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Get existing layout params for the window
        Log.w(TAG, "Inside onResume....");

        // Each time the dialog resumes it is resized to full width, with height fitting its
        // content.
        WindowManager.LayoutParams params = Objects.requireNonNull( getDialog() ).getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Objects.requireNonNull(getDialog()).getWindow().setAttributes( params );
    }

    /**
     * Takes a 13 digit id number and returns true if is a valid id number
     *
     * @param id number to be tested
     * @return boolean value result
     */
    private boolean isValidIDNumber(String id) {

        // Checks a 13-digit number against the check digit computed from its first 12 digits. Any
        // exception, such as a non-digit character, is caught and leaves the result false. Input
        // of any other length returns false without checking.
        Log.w(TAG, "ID Number: "+id);
        boolean valid = false;
        try
        {
            if (id.length() == 13)
            {
                // The lookahead split yields one string per character. Length is checked before
                // trim, so the array normally has 13 entries.
                String[] iDNum = id.trim().split("(?!^)");

                Log.w(TAG, "ID Number length: "+iDNum.length);

                String odds = "";
                int evens = 0;

                //Processing the Odd and Evens

                for ( int k=0; k < iDNum.length-1; k++ ){

                    Log.i(TAG, "ID digit: "+iDNum[k]);

                    // Over the first 12 digits, even positions (0, 2, ..., 10) are summed and odd
                    // positions (1, 3, ..., 11) are joined into a six-digit number. For
                    // 123456789012 the even sum is 1+3+5+7+9+1=26 and the odd number is 246802.
                    int tmp = k % 2;
                    if (tmp > 0) {
                        odds += iDNum[k];
                    } else {
                        evens += Integer.parseInt(iDNum[k]);
                    }
                }

                // The odd number is doubled and its digits summed. For example, 246802 becomes
                // 493604, whose digits sum to 26.
                int oddsMult = Integer.parseInt( odds ) * 2;
                int oddsSum = 0;

                String[] oddmult = String.valueOf( oddsMult ).trim().split("(?!^)");
                for ( String mult : oddmult ) {
                    oddsSum += Integer.parseInt(mult);
                }

                // Adds both sums, takes every digit after the first and subtracts that from 10. A
                // result of 10 keeps only its last digit, 0. For example, 26+26=52 gives "2", so
                // 10-2 makes 8 the expected check digit, and "1234567890128" is valid.
                String evensCheck = String.valueOf( evens + oddsSum );
                Log.e("IDCHECK", "evensCheck: "+evensCheck);

                String lastDigit = String.valueOf( 10-( Integer.parseInt( evensCheck.substring( 1 ) ) ) );
                if ( lastDigit.length() == 2 ) lastDigit = lastDigit.substring(1);

                Log.e("IDCHECK", "lastDigit: "+lastDigit);
                Log.e("IDCHECK", "compare with: "+iDNum[iDNum.length-1]);

                valid = lastDigit.equalsIgnoreCase( iDNum[iDNum.length-1] );

                // The birth date, gender digit, sequence and citizenship digit here are only
                // logged. clickOnAdd derives its own values from the same positions.
                String dobi = id.substring(0,6);

                Log.e("IDCHECK", "dobi: "+dobi);

                int zeroGen = Integer.parseInt(iDNum[6]);
                String gender = "Male";

                if (zeroGen < 5) gender = "Female";
                Log.e("IDCHECK", "ZeroGender: "+gender);
                String seqNo = id.substring(7,10);

                Log.e("IDCHECK", "seqNo: "+seqNo);

                int zeroFour = Integer.parseInt(iDNum[10]);
                boolean saCit = zeroFour == 0;
                Log.e("IDCHECK", "saCit: "+saCit);

                Log.e("IDCHECK", "Valid: "+valid);

                Log.e(TAG, "dobFormat Length: "+getResources().getString( R.string.date_format ).split("[-/]").length);

                Log.e("IDCHECK", "Valid: "+valid);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return valid;
    }

    /**
     * Lays out two side-by-side ConstraintLayouts: titles in othertitles and fields in inputs, so
     * each blanklineN lines up with lineN. The mode picks which rows show. Works through the
     * fragment's own view; any exception is logged and the layout is left as it was.
     */
    private void formatLayout(String mode) {
        try {

            // Both columns must exist in the fragment's view. If getView() is null or a view is
            // missing, the exception is caught and nothing changes.
            ConstraintLayout layout1 = getView().findViewById(R.id.othertitles );
            ConstraintLayout layout2 = getView().findViewById( R.id.inputs );

            ConstraintSet constraintSet1 = new ConstraintSet();
            ConstraintSet constraintSet2 = new ConstraintSet();

            constraintSet1.clone(layout1);
            constraintSet2.clone(layout2);

            // Restores the default chain on every call: name, then surname, then ID/passport in
            // both columns. Each mode then reconnects only the rows it shows.
            constraintSet1.connect(R.id.shareholder_name, TOP, R.id.blankline2, BOTTOM, 0);
            constraintSet1.connect(R.id.blankline3, TOP, R.id.shareholder_name, BOTTOM, 0);
            constraintSet1.connect(R.id.shareholder_idpassportnumber, TOP, R.id.blankline3, BOTTOM, 0);

            constraintSet1.connect(R.id.blankline4, TOP, R.id.shareholder_lastname, BOTTOM, 0);
            // Connecting the same top side again replaces the previous connection, so the ID title
            // ends up below blankline4.
            constraintSet1.connect(R.id.shareholder_idpassportnumber, TOP, R.id.blankline4, BOTTOM, 0);

            constraintSet1.applyTo(layout1);

            constraintSet2.connect(R.id.name_input, TOP, R.id.line2, BOTTOM, 0);
            constraintSet2.connect(R.id.line3, TOP, R.id.name_input, BOTTOM, 0);
            constraintSet2.connect(R.id.surname_input, TOP, R.id.line3, BOTTOM, 0);

            constraintSet2.connect(R.id.line4, TOP, R.id.surname_input, BOTTOM, 0);
            constraintSet2.connect(R.id.passportoridnumber, TOP, R.id.line4, BOTTOM, 0);
            constraintSet2.applyTo(layout2);

            final int INDIVIDUAL_LOCAL = 0;
            final int INDIVIDUAL_INTL = 1;
            final int PTY_LOCAL = 2;
            final int CC_LOCAL = 3;
            final int PTY_INTL = 4;
            final int SOLE_LOCAL = 5;
            final int TRUST_LOCAL = 6;

            int modeVal = -1;

            // Maps the mode string to a number. MODE_SOLE and MODE_TRUST get values that the
            // second switch has no case for, and an unknown string stays -1; either way only the
            // default chain above is applied.
            switch (mode) {
                case MODE_INDIVIDUAL_LOCAL:
                    modeVal = INDIVIDUAL_LOCAL;
                    break;
                case MODE_INDIVIDUAL_INTL:
                    modeVal = INDIVIDUAL_INTL;
                    break;
                case MODE_PTY_LOCAL:
                    modeVal = PTY_LOCAL;
                    break;
                case MODE_PTY_INTL:
                    modeVal = PTY_INTL;
                    break;
                case MODE_CC_LOCAL:
                    modeVal = CC_LOCAL;
                    break;
                case MODE_SOLE:
                    modeVal = SOLE_LOCAL;
                    break;
                case MODE_TRUST:
                    modeVal = TRUST_LOCAL;
                    break;
            }

            // Each case sets visibility for the rows in both columns, then links the visible rows
            // top to bottom below the nationality row in both.
            switch (modeVal){
                case INDIVIDUAL_LOCAL:
                    businessTypeTitle.setVisibility(View.GONE);
                    typeOfBusiness.setVisibility(View.GONE);

                    cellNumberTitle.setVisibility(View.VISIBLE);
                    enableAddressBook.setVisibility(View.VISIBLE);
                    contactPhone.setVisibility(View.VISIBLE);

                    name.setVisibility(View.GONE);
                    lastname.setVisibility(View.GONE);

                    nameInput.setVisibility(View.GONE);
                    surnameInput.setVisibility(View.GONE);

                    nameInput.setText("");
                    surnameInput.setText("");

                    passportOrId.setVisibility(View.GONE);
                    passportNoTitle.setVisibility(View.GONE);
                    // The local individual gives phone entry back: it clears name and surname,
                    // drops the date-picker handlers and restores typed upper-case text input for
                    // the ID field.
                    passportNoTitle.setText("ID or passport no");

                    passportOrId.setOnClickListener(null);
                    passportOrId.setOnFocusChangeListener(null);
                    passportOrId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

                    blankline1.setVisibility(View.GONE);
                    blankline2.setVisibility(View.VISIBLE);
                    blankline3.setVisibility(View.GONE);
                    blankline4.setVisibility(View.GONE);
                    blankline5.setVisibility(View.GONE);

                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.VISIBLE);
                    line3.setVisibility(View.GONE);
                    line4.setVisibility(View.GONE);
                    line5.setVisibility(View.GONE);

                    // The phone rows hang directly under the nationality/country rows, with
                    // blankline2 and line2 between.
                    constraintSet1.connect(R.id.blankline2, TOP, R.id.shareholder_nationality, BOTTOM, 0);

                    constraintSet1.connect(R.id.shareholder_cellphonenumber_label, TOP, R.id.blankline2, BOTTOM, 0);

                    constraintSet2.connect(R.id.line2, TOP, R.id.country_layout, BOTTOM, 0);
                    constraintSet2.connect(R.id.owner_phone, TOP, R.id.line2, BOTTOM, 0);
                    constraintSet1.applyTo(layout1);
                    constraintSet2.applyTo(layout2);
                    break;

                case INDIVIDUAL_INTL:
                    businessTypeTitle.setVisibility(View.GONE);
                    typeOfBusiness.setVisibility(View.GONE);
                    cellNumberTitle.setVisibility(View.GONE);
                    enableAddressBook.setVisibility(View.GONE);
                    contactPhone.setVisibility(View.GONE);

                    name.setVisibility(View.VISIBLE);
                    lastname.setVisibility(View.VISIBLE);

                    name.setText("Name");
                    lastname.setText("Surname");

                    nameInput.setVisibility(View.VISIBLE);
                    surnameInput.setVisibility(View.VISIBLE);

                    passportOrId.setVisibility(View.VISIBLE);
                    passportNoTitle.setVisibility(View.VISIBLE);

                    passportNoTitle.setText("Date of birth");

                    blankline1.setVisibility(View.GONE);
                    blankline2.setVisibility(View.VISIBLE);
                    blankline3.setVisibility(View.VISIBLE);
                    blankline4.setVisibility(View.VISIBLE);
                    blankline5.setVisibility(View.GONE);

                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.VISIBLE);
                    line3.setVisibility(View.VISIBLE);
                    line4.setVisibility(View.VISIBLE);
                    line5.setVisibility(View.GONE);

                    // The date of birth is picked, not typed. TYPE_NULL keeps the keyboard away,
                    // and the click and focus handlers open the picker preset from any date
                    // already entered.
                    passportOrId.setInputType(InputType.TYPE_NULL);
                    passportOrId.setOnClickListener(view -> dobDatePickerDialog.show());

                    passportOrId.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            if (passportOrId.getText().length() > 0) {
                                try {
                                    Date d = dateFormatter.parse(passportOrId.getText().toString());
                                    Calendar c = Calendar.getInstance();
                                    c.setTime(d);
                                    dobDatePickerDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    passportOrId.setText("");
                                }
                            }
                            dobDatePickerDialog.show();
                        }
                    });

                    // Chains name, surname and date of birth under the country in both columns,
                    // lining up each blanklineN with lineN.
                    constraintSet1.connect(R.id.blankline2, TOP, R.id.shareholder_nationality, BOTTOM, 0);
                    constraintSet1.connect(R.id.shareholder_name, TOP, R.id.blankline2, BOTTOM, 0);
                    constraintSet1.connect(R.id.blankline3, TOP, R.id.shareholder_name, BOTTOM, 0);
                    constraintSet1.connect(R.id.shareholder_lastname, TOP, R.id.blankline3, BOTTOM, 0);
                    constraintSet1.connect(R.id.blankline4, TOP, R.id.shareholder_lastname, BOTTOM, 0);
                    constraintSet1.connect(R.id.shareholder_idpassportnumber, TOP, R.id.blankline4, BOTTOM, 0);

                    constraintSet2.connect(R.id.line2, TOP, R.id.country_layout, BOTTOM, 0);
                    constraintSet2.connect(R.id.name_input, TOP, R.id.line2, BOTTOM, 0);
                    constraintSet2.connect(R.id.line3, TOP, R.id.name_input, BOTTOM, 0);
                    constraintSet2.connect(R.id.surname_input, TOP, R.id.line3, BOTTOM, 0);
                    constraintSet2.connect(R.id.line4, TOP, R.id.surname_input, BOTTOM, 0);
                    constraintSet2.connect(R.id.passportoridnumber, TOP, R.id.line4, BOTTOM, 0);
                    constraintSet1.applyTo(layout1);
                    constraintSet2.applyTo(layout2);

                    break;

                case PTY_LOCAL:
                case CC_LOCAL:

                    // Shared by PTY and CC. The business-type row and its spacers show only when
                    // the account is PTY_LTD; surname and phone are hidden, and the name row
                    // becomes "Business name".
                    businessTypeTitle.setVisibility( businessType.equals(BusinessType.PTY_LTD) ? View.VISIBLE : View.GONE );
                    blankline1.setVisibility( businessType.equals(BusinessType.PTY_LTD) ? View.VISIBLE : View.GONE );
                    typeOfBusiness.setVisibility( businessType.equals(BusinessType.PTY_LTD) ? View.VISIBLE : View.GONE );
                    blankline1.setVisibility( businessType.equals(BusinessType.PTY_LTD) ? View.VISIBLE : View.GONE );
                    line1.setVisibility( businessType.equals(BusinessType.PTY_LTD) ? View.VISIBLE : View.GONE );

                    line2.setVisibility( View.VISIBLE );
                    blankline2.setVisibility( View.VISIBLE );

                    cellNumberTitle.setVisibility(View.GONE);
                    enableAddressBook.setVisibility(View.GONE);
                    contactPhone.setVisibility(View.GONE);

                    lastname.setVisibility(View.GONE);

                    surnameInput.setText("");
                    surnameInput.setVisibility(View.GONE);

                    name.setVisibility(View.VISIBLE);
                    name.setText("Business name");
                    nameInput.setVisibility(View.VISIBLE);


                    blankline4.setVisibility(View.GONE);
                    blankline5.setVisibility(View.GONE);

                    line4.setVisibility(View.GONE);
                    line5.setVisibility(View.GONE);

                    // Clones the layouts as they now stand, including the default chain applied
                    // above, and adds the business links on top.
                    ConstraintSet constraintSet3 = new ConstraintSet();
                    ConstraintSet constraintSet4 = new ConstraintSet();

                    constraintSet3.clone(layout1);
                    constraintSet4.clone(layout2);

                    constraintSet3.connect(R.id.blankline2, TOP, R.id.shareholder_nationality, BOTTOM, 0);
                    constraintSet4.connect(R.id.line2, TOP, R.id.country_layout, BOTTOM, 0);

                    constraintSet3.connect(R.id.shareholder_name, TOP, R.id.blankline2, BOTTOM, 0);
                    constraintSet4.connect(R.id.name_input, TOP, R.id.line2, BOTTOM, 0);

                    if ( !businessTypeType.getSelectedItem().equals(BusinessType.SOLE_OWNER) ) {
                        line3.setVisibility(View.VISIBLE);
                        blankline3.setVisibility(View.VISIBLE);

                        passportNoTitle.setVisibility(View.VISIBLE);
                        passportNoTitle.setText("Registration no");
                        passportOrId.setVisibility(View.VISIBLE);

                        // Chains the registration-number row under the business name in both
                        // columns.
                        constraintSet3.connect(R.id.blankline3, TOP, R.id.shareholder_name, BOTTOM, 0);
                        constraintSet4.connect(R.id.line3, TOP, R.id.name_input, BOTTOM, 0);
                        constraintSet3.connect(R.id.shareholder_idpassportnumber, TOP, R.id.blankline3, BOTTOM, 0);
                        constraintSet4.connect(R.id.passportoridnumber, TOP, R.id.line3, BOTTOM, 0);
                    } else {
                        passportNoTitle.setVisibility(View.GONE);
                        passportOrId.setVisibility(View.GONE);
                        passportOrId.setText("");
                        passportNoTitle.setText("Registration no");
                        line2.setVisibility(View.VISIBLE);
                        line3.setVisibility(View.GONE);
                        blankline2.setVisibility(View.VISIBLE);
                        blankline3.setVisibility(View.GONE);
                    }
                    constraintSet3.applyTo(layout1);
                    constraintSet4.applyTo(layout2);

                    break;
                case PTY_INTL:
                    // A foreign business is laid out like a local one but never shows the
                    // business-type row. It leaves that row, line1 and blankline1 as the previous
                    // mode set them.
                    cellNumberTitle.setVisibility(View.GONE);
                    enableAddressBook.setVisibility(View.GONE);
                    contactPhone.setVisibility(View.GONE);

                    line2.setVisibility(View.VISIBLE);
                    blankline2.setVisibility(View.VISIBLE);

                    name.setVisibility(View.VISIBLE);
                    name.setText("Business name");

                    lastname.setVisibility(View.GONE);

                    nameInput.setVisibility(View.VISIBLE);
                    surnameInput.setText("");
                    surnameInput.setVisibility(View.GONE);

                    blankline4.setVisibility(View.GONE);
                    blankline5.setVisibility(View.GONE);

                    line4.setVisibility(View.GONE);
                    line5.setVisibility(View.GONE);

                    ConstraintSet constraintSet5 = new ConstraintSet();
                    ConstraintSet constraintSet6 = new ConstraintSet();

                    constraintSet5.clone(layout1);
                    constraintSet6.clone(layout2);

                    constraintSet5.connect(R.id.blankline2, TOP, R.id.shareholder_nationality, BOTTOM, 0);
                    constraintSet5.connect(R.id.shareholder_name, TOP, R.id.blankline2, BOTTOM, 0);

                    constraintSet6.connect(R.id.line2, TOP, R.id.country_layout, BOTTOM, 0);
                    constraintSet6.connect(R.id.name_input, TOP, R.id.line2, BOTTOM, 0);

                    line3.setVisibility(View.VISIBLE);
                    blankline3.setVisibility(View.VISIBLE);

                    passportNoTitle.setVisibility(View.VISIBLE);
                    passportOrId.setVisibility(View.VISIBLE);
                    passportNoTitle.setText("Registration no");
                    // The registration number is typed: drops the date-picker handlers and
                    // no-keyboard type an individual's date of birth leaves behind.
                    passportOrId.setOnClickListener(null);
                    passportOrId.setOnFocusChangeListener(null);
                    passportOrId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

                    // Registration number goes directly under the business name, with line3 and
                    // blankline3 as spacers.
                    constraintSet5.connect(R.id.blankline3, TOP, R.id.shareholder_name, BOTTOM, 0);
                    constraintSet6.connect(R.id.line3, TOP, R.id.name_input, BOTTOM, 0);

                    constraintSet5.connect(R.id.shareholder_idpassportnumber, TOP, R.id.blankline3, BOTTOM, 0);
                    constraintSet6.connect(R.id.passportoridnumber, TOP, R.id.line3, BOTTOM, 0);
                    constraintSet5.applyTo(layout1);
                    constraintSet6.applyTo(layout2);
                    break;
            }

        } catch (Exception  e) {
            e.printStackTrace();
        }
    }
}
