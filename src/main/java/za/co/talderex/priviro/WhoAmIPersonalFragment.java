/*
 * Builds and fills a personal-details form from the fragment's argument bundle: title, names, ID
 * number, ID document type and expiry, email suggestions, country of birth, birth date and owner
 * roles. onCreateView reads every value from that bundle and wires the spinners. It also sets up a
 * date picker that writes the chosen date back into the same bundle under "birthDate". Owner roles
 * live in two parallel structures: roles holds one checkable entry per OwnerRoleType in values()
 * order for the popup list, and selectedRoles holds the chosen subset shown in a grid.
 * popupWindowRolesSource needs roles built first, and clickOnRole keeps both structures and the
 * grid height in step on every tap.
 */
package za.co.talderex.priviro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.enums.ZeroTitles;
import za.co.talderex.priviro.types.TypeOfOwnerRole;
import za.co.torbeto.phoenix.common.global.customer.enums.IdDocType;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;

public class WhoAmIPersonalFragment extends Fragment {
    WhoAmIActivity parent;
    /**
     * Holds the same bundle that getArguments() returns, so the birth date written in onDateSet is
     * seen by anything else that reads this fragment's arguments.
     */
    private Bundle data;
    ImageView editRoles;
    TextView editRolesText;

    private EditText firstName;
    private EditText lastName;
    private EditText middleName;
    private EditText nickName;
    private EditText dateOfBirth;
    private EditText rsaIDNumber;
    private EditText passportNumber;
    private Spinner idDocuments;
    private Spinner noIdReason;
    private EditText idDocumentExpiry;
    private AutoCompleteTextView emailAddress;
    private Spinner birthCountry;

    private PopupWindow popupWindow;
    /**
     * Index x always corresponds to OwnerRoleType.values()[x], since entries are only added in
     * that order and later just have their selected flag changed.
     */
    private List<TypeOfOwnerRole> roles;
    /**
     * Filled in stored order from the bundle, then replaced by a new list in OwnerRoleType order
     * on each popup tap. The grid adapter keeps the first list instance, so the grid is updated
     * through the adapter rather than through this field.
     */
    private List<OwnerRoleType> selectedRoles;
    private ArrayList<String> editableFields;

    private ArrayAdapter<OwnerRoleType> selectedRoleAdapter;
    private OwnerRolesAdapter roleTypeAdapter;
    private GridView rolesGrid;

    private Spinner titleSpinner;
    private ArrayAdapter<ZeroTitles> titleAdapter;
    private String kycStatus;

    final String TAG = "PERSFRAG";

    /**
     * Gives every instance a non-null empty arguments bundle, so onCreateView can call data.get
     * and data.getString without a null check when the caller sets no arguments.
     */
    public WhoAmIPersonalFragment() {
        setArguments(new Bundle());
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Log.w(TAG, "Inside onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        Log.e(TAG, "Creating personal fragment view");
        View view;
        data = getArguments();

        int colorFormImageTint;

        //Pick the tint colours for the current theme
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Any stored value other than exactly "LIGHT", including a missing preference, falls back
        // to the dark colours.
        String theme = sharedPreferences.getString("theme", "DARK");
        if(theme.equals("LIGHT")) {
            int colorToolbarImgTint = ContextCompat.getColor(getContext(), R.color.colorToolbarIconsLight);
            int colorToolbarTextTint = ContextCompat.getColor(getContext(), R.color.colorToolbarTextLight);
            colorFormImageTint = ContextCompat.getColor(getContext(), R.color.colorFormImagesLight);

        } else {
            int colorToolbarImgTint = ContextCompat.getColor(getContext(), R.color.colorToolbarIconsDark);
            int colorToolbarTextTint = ContextCompat.getColor(getContext(), R.color.colorToolbarTextDark);
            colorFormImageTint = ContextCompat.getColor(getContext(), R.color.colorFormImagesDark);

        }

        // The host must be a WhoAmIActivity or this cast throws.
        parent = (WhoAmIActivity) getActivity();

        view = inflater.inflate(R.layout.fragment_whoami_personal, container, false);

        /**
         * Setup title spinner
         */
        titleSpinner = (Spinner) view.findViewById(R.id.registerTitle);
        // Spinner positions follow ZeroTitles.values() order, which the title selection below
        // looks up with getPosition.
        titleAdapter = new ArrayAdapter<>(getActivity(), R.layout.zero_spinner_item, ZeroTitles.values());
        titleAdapter.setDropDownViewResource(R.layout.zero_spinner_dropdown_item);
        titleSpinner.setAdapter(titleAdapter);

        firstName = (EditText) view.findViewById(R.id.firstNameInput);
        lastName = (EditText) view.findViewById(R.id.lastNameInput);
        middleName = (EditText) view.findViewById(R.id.middleNameInput);
        nickName = (EditText) view.findViewById(R.id.nickNameInput);
        dateOfBirth = (EditText) view.findViewById(R.id.dateofbirth);
        rsaIDNumber = (EditText) view.findViewById(R.id.rsa_id);

        idDocuments = (Spinner) view.findViewById(R.id.iddoctype);
        passportNumber = (EditText) view.findViewById(R.id.passportnumber);

        idDocumentExpiry = (EditText) view.findViewById(R.id.expirydate);
        noIdReason = (Spinner) view.findViewById(R.id.noidreason);

        emailAddress = (AutoCompleteTextView) view.findViewById(R.id.emailaddress);
        birthCountry = (Spinner) view.findViewById(R.id.countryofbirth);

        rolesGrid = (GridView) view.findViewById(R.id.roles_grid);
        editRoles = view.findViewById(R.id.taptoedit_roles);
        editRolesText = view.findViewById(R.id.taptoeditroles_text);

        //Set icons
        Drawable upArrow = ContextCompat.getDrawable(getContext(), R.drawable.ic_edit_pencil_outline);
        DrawableCompat.wrap(upArrow);
        DrawableCompat.setTint(upArrow, colorFormImageTint);

        editRoles.setAlpha(0.8f);
        // Starts in the no-roles look at alpha 0.8 with the hint text; clickOnRole switches
        // between this look and a dimmed one as roles are picked.
        editRolesText.setText(R.string.registercustomer_sourceoffundshint);
        editRoles.setImageDrawable(upArrow);
        editRolesText.setTextColor(colorFormImageTint);

        selectedRoles = new ArrayList<>();
        // Stored roles are a comma-separated list of role texts, matched case-insensitively
        // against getText(). Unmatched names are dropped, and a repeated name is added once per
        // occurrence. For example, "a,B,x" with constants whose texts are "A" and "B" gives [A,
        // B].
        if(data.get("roles") != null && data.getString("roles").length() > 0) {
            String[] theRoles = data.getString("roles").split(",");
            for(String selectedRole : theRoles) {
                for (OwnerRoleType ownerRole : OwnerRoleType.values()) {
                    if (ownerRole.getText().equalsIgnoreCase(selectedRole)) {
                        TypeOfOwnerRole role = new TypeOfOwnerRole();
                        role.setRole(ownerRole.getText());
                        role.setSelected(true);
                        selectedRoles.add(ownerRole);
                        break;
                    }
                }
            }
        }

        selectedRoleAdapter = new ArrayAdapter<>(getContext(), R.layout.income_grid_layout, selectedRoles);
        rolesGrid.setAdapter(selectedRoleAdapter);

        // Built in OwnerRoleType.values() order, with stored roles marked selected. clickOnRole relies on
        // position x here matching values()[x].
        roles = new ArrayList<>();

        // A role is ticked when it appeared in the stored list, so the popup opens with those rows
        // already checked.
        for(OwnerRoleType rolesItem : OwnerRoleType.values()) {
            TypeOfOwnerRole role = new TypeOfOwnerRole();
            role.setRole(rolesItem.getText());
            role.setSelected(selectedRoles.contains(rolesItem));
            roles.add(role);
        }

        // Must run after roles is filled, because the popup's adapter is built over that list.
        popupWindow = popupWindowRolesSource();

        // Opening the popup hides the soft keyboard and shows the activity's loading panel as a
        // touch-blocking mask, with its progress bar and message hidden. It then places the popup
        // over the tab bar.
        editRoles.setOnClickListener(v-> {
            if (popupWindow.isShowing() || popupWindow.isShowing()) {
                //do nothing
            } else {

                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);

                RelativeLayout loadingPanel = (RelativeLayout) getActivity().findViewById(R.id.loadingPanelonwhoami);
                ProgressBar prgBar = (ProgressBar) getActivity().findViewById(R.id.progressBaronwhoami);
                TextView message = (TextView) getActivity().findViewById(R.id.progressonwhoamI_message);

                loadingPanel.setVisibility(View.VISIBLE);
                prgBar.setVisibility(View.GONE);
                message.setVisibility(View.GONE);

                int offset;

                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                // The offset centres the popup horizontally; for example, a 1080 px display and an
                // 800 px popup give (1080 - 800) / 2 = 140 px.
                offset = ((dm.widthPixels -
                        popupWindow.getWidth()) / 2);
                /**
                 * Shift the popup by the height of the toolbar
                 */
                int height = getActivity().findViewById(R.id.tabs).getHeight();
                // Shifting up by the tab bar's own height puts the popup's top on the tab bar's
                // top edge instead of below it.
                popupWindow.showAsDropDown(getActivity().findViewById(R.id.tabs), offset, -height, Gravity.CENTER_HORIZONTAL);
            }
        });

        /**
         * Set up id doc spinner
         */
        ArrayAdapter<IdDocType> idDocumentAdapter = new ArrayAdapter<>(getActivity(), R.layout.zero_spinner_item, IdDocType.values());
        idDocumentAdapter.setDropDownViewResource(R.layout.zero_spinner_dropdown_item);
        idDocuments.setAdapter(idDocumentAdapter);

        /**
         * Setup email address
         */
        AccountManager manager = AccountManager.get(getActivity());
        // Names of the device accounts of this type become the email suggestions; with no such
        // accounts the suggestion list is empty.
        Account[] accounts = manager.getAccountsByType("com.google");
        List<String> possibleEmails = new ArrayList<>();

        if(accounts.length > 0) {
            for (Account account : accounts) {
                possibleEmails.add(account.name);
            }
        }

        String[]  emails = possibleEmails.toArray(new String[possibleEmails.size()]);

        ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(getActivity(), R.layout.zero_spinner_item, emails);
        emailAdapter.setDropDownViewResource(R.layout.zero_spinner_dropdown_item);
        emailAddress.setText(data.getString("email"));
        emailAddress.setAdapter(emailAdapter);

        /**
         * Set up actual values
         */

        kycStatus = data.getString("kycStatus");
        firstName.setText(data.getString("firstName"));
        lastName.setText(data.getString("lastName"));
        middleName.setText(data.getString("middleNames"));
        nickName.setText(data.getString("nickName"));
        rsaIDNumber.setText(data.getString("idNumber"));
        dateOfBirth.setText(data.getString("birthDate"));

        // Expiry stays blank when the key is absent or holds the literal text "null".
        if(data.get("idDocumentExpiry") != null && !data.getString("idDocumentExpiry").equalsIgnoreCase("null")) {
            idDocumentExpiry.setText(data.getString("idDocumentExpiry"));
        }

        titleSpinner.setSelection(titleAdapter.getPosition(ZeroTitles.getEnum(data.getString("title"))));

        /**
         * Set up country of birth
         */
        String isoCountries[] = Locale.getISOCountries();
        List<String> countryNames = new ArrayList<>();
        int countryIndex = -1;

        for(int i = 0; i < isoCountries.length; i++) {
            Locale countryLocale = new Locale("", isoCountries[i]);
            countryNames.add(countryLocale.getDisplayCountry());
            if(countryLocale.getCountry().equalsIgnoreCase("ZA")) {
                countryIndex = i;
            }
        }

        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.zero_spinner_item, countryNames);
        countryAdapter.setDropDownViewResource(R.layout.zero_spinner_dropdown_item);
        birthCountry.setAdapter(countryAdapter);
        if(countryIndex > -1) {
            birthCountry.setSelection(countryIndex);
        }

        /**
         * Setup the date picker.
         */
        final Calendar myCalendar = Calendar.getInstance();
        final SimpleDateFormat dateFormatter;

        // The one format string both formats picked dates and, split on "-", tells which part of a
        // stored birth date is the year, month and day.
        dateFormatter = new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.getDefault());
        //Lets process the format to we know the date order
        String dateOrder = getResources().getString(R.string.date_format);
        String[] dateOrderParts = dateOrder.split("-");
        int yearIndex = -1;
        int monthIndex = -1;
        int dayIndex = -1;

        // Case-insensitive matching lets "MM" count as the month part. For example, "dd-MM-yyyy"
        // gives dayIndex 0, monthIndex 1 and yearIndex 2. A part that matches none of the three
        // leaves its index at -1.
        for(int i = 0; i < dateOrderParts.length; i++) {
            if(dateOrderParts[i].equalsIgnoreCase("yyyy")) {
                yearIndex = i;
            } else if(dateOrderParts[i].equalsIgnoreCase("mm")) {
                monthIndex = i;
            } else if(dateOrderParts[i].equalsIgnoreCase("dd")) {
                dayIndex = i;
            }
        }

        /**
         * If editing a profile, we should use the date of birth
         */
        if(data.getString("birthDate", "").length() > 0) {
            String[] dobParts = data.getString("birthDate").split("-");
            if(dobParts.length == 3) {
                /**
                 * Notice the MINUS. This is to compensate for gregorian Java calendar starts from 0
                 * as the first month.
                 */
                myCalendar.set(Integer.valueOf(dobParts[yearIndex]), Integer.valueOf(dobParts[monthIndex]) - 1, Integer.valueOf(dobParts[dayIndex]));
            }
        } else {
            /**
             * In Java Gregorian calendar, month 0 is January while month 11 is December
             */
            myCalendar.set(1990, 6, 1);
        }


        // On a pick, the field text is rebuilt with dateFormatter and that same text is stored
        // back in the bundle under "birthDate".
        final DatePickerDialog mDatePicker =  new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // The picker's month is zero-based like Calendar's, so it goes straight into a
                // fresh calendar without adjustment.
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(selectedyear, selectedmonth, selectedday);
                dateOfBirth.setText(dateFormatter.format(myCalendar.getTime()));
                data.putString("birthDate", dateOfBirth.getText().toString());
            }
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

        dateOfBirth.setOnClickListener(v-> {
            mDatePicker.show();
        });

        // The picker opens on every focus change of the field, and the click listener above covers
        // taps on a field that already has focus.
        dateOfBirth.setOnFocusChangeListener((v, hasFocus)-> {
           mDatePicker.show();
        });

        // TYPE_NULL keeps the soft keyboard from opening, so the date can be changed only through
        // the picker.
        dateOfBirth.setInputType(InputType.TYPE_NULL);

        return view;
    }

    /**
     * This is the popup for the source of roles
     */
    private PopupWindow popupWindowRolesSource() {
        // Besides returning the popup, this assigns the popupWindow field and reads the roles
        // field, so each rebuild shows the current ticks.
        popupWindow = new PopupWindow(getActivity());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The width comes from an integer resource, and the centring offset in onCreateView
        // subtracts it from the screen width.
        popupWindow.setWidth(getResources().getInteger(R.integer.BUSINESS_POPUP_WIDTH));
        roleTypeAdapter = new OwnerRolesAdapter(getContext(), R.layout.item_popupwindow_list_with_check, roles);

        LinearLayout mainLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundResource(R.color.colorFormBackgroundLighterDark);
        mainLayout.setWeightSum(11);

        final ListView listView = new ListView(getContext());
        listView.setBackgroundResource(R.color.colorFormBackgroundLighterDark);
        listView.setDividerHeight(2);
        listView.setSelector(new StateListDrawable());

        //Instantiate the header view
        ViewGroup headerView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.income_list_header, null, false);
        mainLayout.addView(headerView);

        listView.setAdapter(roleTypeAdapter);
        listView.setLayoutParams(new ListView.LayoutParams(-1, -1));
        // In multiple-choice mode the ListView tracks the ticks itself, and clickOnRole reads them
        // back through getCheckedItemPositions().
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        mainLayout.addView(listView);

        /*
         * Check the selected items again
         */
        for(int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, ((TypeOfOwnerRole) listView.getItemAtPosition(i)).isSelected());
        }

        listView.setOnItemClickListener(clickOnRole(listView));

        RelativeLayout loadingPanel = (RelativeLayout) getActivity().findViewById(R.id.loadingPanelonwhoami);

        /**
         * Make touch not pass through to other elements
         */
        RelativeLayout maskView = loadingPanel;
        // While visible, the activity's loading panel consumes every touch, so controls behind the
        // popup cannot be used.
        maskView.setOnTouchListener((v, event) -> {
            return true;
        });

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setElevation(5);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(params);
        // The close button is looked up inside the inflated header, so the header layout must
        // contain a view with this id.
        TextView closeMe = (TextView) mainLayout.findViewById(R.id.submit_btn);
        closeMe.setOnClickListener(v-> {
            dismissPopup();
            maskView.setVisibility(View.GONE);
        });
        popupWindow.setContentView(mainLayout);
        // Hiding the mask on any dismissal also covers closing by the back key, not only by the
        // close button.
        popupWindow.setOnDismissListener(()-> {
            maskView.setVisibility(View.GONE);
        });

        return popupWindow;
    }


    /**
     * Closes the popup, hides the popup_mask view, and builds a new popup from the current roles
     * so the next open matches the latest selection.
     */
    private void dismissPopup(){
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
                RelativeLayout loadingPanel = (RelativeLayout) getActivity().findViewById(R.id.popup_mask);
                loadingPanel.setVisibility(View.GONE);
                popupWindow = popupWindowRolesSource();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the tap handler for the role list; parent must be that ListView, because it is cast
     * back to one.
     */
    private AdapterView.OnItemClickListener clickOnRole(ViewGroup parent) {
        return (parentView, currentView, position, id) -> {
            CheckBox selected = (CheckBox) currentView.findViewById(R.id.listItemChecked);
            ListView listView = (ListView) parent;
            // The ListView has already toggled the row's checked state before this listener runs,
            // so the checkbox is set to match it.
            selected.setChecked(listView.isItemChecked(position));
            // selectedRoles is rebuilt from scratch in OwnerRoleType order, and the roles flags
            // are refreshed so a rebuilt popup keeps the ticks.
            selectedRoles = new ArrayList<>();
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int x = 0; x < listView.getCount(); x++) {
                if (checked.get(x)) {
                    roles.get(x).setSelected(true);
                    // roles were built in OwnerRoleType order
                    selectedRoles.add(OwnerRoleType.values()[x]);
                } else {
                    roles.get(x).setSelected(false);
                }
            }

            // The adapter's backing list is still the one created in onCreateView, so it is
            // refilled here from the new selectedRoles.
            selectedRoleAdapter.clear();
            selectedRoleAdapter.addAll(selectedRoles);
            selectedRoleAdapter.notifyDataSetChanged();

            ViewGroup.LayoutParams params = rolesGrid.getLayoutParams();
            Resources r = getResources();

            // The grid height assumes two roles per row at 20 dp each: 3 roles give ceil(3 / 2.0)
            // = 2 rows, or 40 dp converted to pixels. With none selected the grid gets 22 dp, and
            // the edit controls return to alpha 0.8 with the hint text.
            if(selectedRoles.size() > 0) {
                Log.e("ADAPTER", "Lines: " + selectedRoles.size() + " / " + (float) Math.ceil(selectedRoles.size()/2.0f));
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) Math.ceil(selectedRoles.size()/2.0f) * 20, r.getDisplayMetrics());
                editRoles.setAlpha(0.3f);
                editRolesText.setText(R.string.registercustomer_taptoedittextdim);
                editRolesText.setAlpha(0.3f);
            } else {
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, r.getDisplayMetrics());
                editRoles.setAlpha(0.8f);
                editRolesText.setText(R.string.registercustomer_sourceoffundshint);
                editRolesText.setAlpha(0.8f);
            }

            rolesGrid.setLayoutParams(params);
            rolesGrid.requestLayout();


        };
    }
}
