/*
 * Collects the second page of a personal-details form: a tax country with an optional
 * international tax number, a tax number, a recovery cell number entered twice with dialling-code
 * spinners, a recovery email, and multi-select sources of funds and of wealth. onAttach keeps the
 * host WhoAmINewActivity, which onCreateView needs to resolve theme colours. onViewCreated then
 * fills the views, builds the country spinners and creates the two selection popups. onResume
 * rebuilds the funds and wealth grids from the comma-joined strings held in the activity's static
 * model. Edits flow back in two ways: popup row clicks, and the TextChanged watcher. Both write
 * into WhoAmINewActivity.request or the model's request value, and both set the static confirm
 * button's label and enabled state.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.TypeOfCountry;
import za.co.talderex.priviro.types.TypeOfIncome;
import za.co.torbeto.phoenix.common.global.customer.enums.IncomeSourceType;

/**
 * Fragment whose form state lives in WhoAmINewActivity's static request and model. The fields
 * below hold views, cached colours and the in-memory lists that back the two selection popups.
 */
public class WhoAmIPage2Fragment extends Fragment {
    private final String TAG = "WHOAMI_PAGE_2"; // just a sting to help to identify content in the log
    
    /**
     * Argument key under which create's bundle must carry the layout resource id that onCreateView
     * inflates.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private LinearLayout taxLayout;
    /**
     * Holds the most recent instance made by create; being static, it outlives any single fragment
     * object.
     */
    private static WhoAmIPage2Fragment thisFragment;
    private ImageView editSourceOfFunds;
    private ImageView editSourceOfWealth;
    private TextView  editSourceOfFundsText;
    private TextView  editSourceOfWealthText;
    private Spinner taxCountry;
    private Spinner recoveryCellCountry;
    private Spinner recoveryCellConfirmCountry;
    private GridView sourceOfFunds;
    private GridView sourceOfWealth;
    private EditText additionalTaxNumber;
    private EditText sarsTaxNumber;
    private EditText recoveryCellNo;
    private EditText cellNoConfirm;
    private EditText recoveryEmail;

    /**
     * Full option lists for the two popups, one TypeOfIncome per IncomeSourceType value. The
     * checked flag on each entry is the selection state that the click handlers and onResume read
     * and write.
     */
    private List<TypeOfIncome> incomes;
    private List<TypeOfIncome> wealths;
    /**
     * Checked subsets shown in the two grids. They are replaced by new lists rather than cleared;
     * see the click handlers for why.
     */
    private List<TypeOfIncome> selectedIncomes;
    private List<TypeOfIncome> selectedWealth;
    private ArrayAdapter<TypeOfIncome> selectedIncomeAdapter;
    private ArrayAdapter<TypeOfIncome> selectedWealthAdapter;
    private IncomeTypeAdapter incomeTypeAdapter;
    private IncomeTypeAdapter wealthTypeAdapter;
    /**
     * Set in onAttach and used by onCreateView, so it must be assigned before the view is created,
     * which the fragment lifecycle ensures.
     */
    private WhoAmINewActivity parentActivity;
    /**
     * Replaced after each Submit dismissal, so the next tap shows a freshly built popup.
     */
    private PopupWindow popupWindowWealth;
    private PopupWindow popupWindowFunds;

    private SharedPreferences sharedPreferences;
    /**
     * Colours resolved once in onCreateView from the saved theme. onViewCreated and the popup
     * builders run afterwards and reuse them.
     */
    private int colorImgTint;
    private int colorTextTint;
    private int colorDDTint;
    private int popupBackground;
    private int colorHintTint;

    /**
     * Create new instance of fragment
     */
    public static WhoAmIPage2Fragment create(Bundle viewPage) {
        // Hands the bundle over unchanged. The bundle should carry an int layout id under
        // PARAM_CONTENT_VIEW, because onCreateView inflates whatever id it finds there.
        thisFragment = new WhoAmIPage2Fragment();
        thisFragment.setArguments(viewPage);
        return thisFragment;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        // The layout comes from the arguments, so the same class can inflate whichever page layout
        // the caller passes to create.
        int pageId = getArguments().getInt(PARAM_CONTENT_VIEW);
        View view = inflater.inflate(pageId, container, false);

        // setup theme and cache theme specific colors
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Any stored value other than exactly LIGHT, including a missing preference, falls into
        // the dark branch.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            // Only the icon and text tints differ between the two branches. The dropdown, popup
            // background and hint colours resolve to the same resources in both.
            parentActivity.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarTextLight);
            colorDDTint = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
            popupBackground = ContextCompat.getColor(parentActivity, R.color.colorFormBackgroundLighterLight);
            colorHintTint = ContextCompat.getColor(parentActivity, R.color.colorEditTextHintLight);
        } else {
            parentActivity.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarTextDark);
            colorDDTint = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
            popupBackground = ContextCompat.getColor(parentActivity, R.color.colorFormBackgroundLighterLight);
            colorHintTint = ContextCompat.getColor(parentActivity, R.color.colorEditTextHintLight);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Drawable pencil;
        Drawable addresbookperson;
        Drawable addresbookemail;
        Drawable dropdownArrow;


        // These drawables are tinted with the colours cached in onCreateView, which the fragment
        // lifecycle runs before onViewCreated.
        pencil = ContextCompat.getDrawable(getContext(), R.drawable.ic_edit_pencil_outline);
        dropdownArrow = ContextCompat.getDrawable(getContext(), R.drawable.ic_dropdown_arrow_white);
        addresbookperson = ContextCompat.getDrawable(parentActivity, R.drawable.ic_outline_person);
        addresbookemail = ContextCompat.getDrawable(parentActivity, R.drawable.ic_addressbook_envelope);
        DrawableCompat.wrap(pencil);
        DrawableCompat.wrap(dropdownArrow);
        DrawableCompat.wrap(addresbookperson);
        DrawableCompat.wrap(addresbookemail);
        // The single pencil drawable is later set on both edit icons, so this one tint applies to
        // both.
        DrawableCompat.setTint(pencil,colorDDTint);
        DrawableCompat.setTint(dropdownArrow, colorImgTint);
        DrawableCompat.setTint(addresbookperson, colorHintTint);
        DrawableCompat.setTint(addresbookemail, colorHintTint);



        editSourceOfFunds = view.findViewById(R.id.taptoedit_funds);
        editSourceOfWealth = view.findViewById(R.id.taptoedit_wealth);
        ImageView ddArrow = view.findViewById(R.id.taxationCountry_dd_arrow);
        TextView labelForCellNo = view.findViewById(R.id.labelForCellNo);
        TextView labelForCellConfirmNo = view.findViewById(R.id.labelForCellNoConfirm);
        TextView labelForEmail = view.findViewById(R.id.labelForEmail);
        editSourceOfFundsText = view.findViewById(R.id.taptoedit_funds_text);
        editSourceOfWealthText = view.findViewById(R.id.taptoedit_wealth_text);
        taxCountry = view.findViewById(R.id.taxationCountry);
        sourceOfFunds = view.findViewById(R.id.income_grid);
        sourceOfWealth = view.findViewById(R.id.wealth_grid);
        additionalTaxNumber = view.findViewById(R.id.international_tax_nr);
        sarsTaxNumber = view.findViewById(R.id.sars_taxNumber);
        recoveryCellNo = view.findViewById(R.id.recovery_cellno);
        cellNoConfirm = view.findViewById(R.id.recovery_cellno_confirm);
        recoveryEmail = view.findViewById(R.id.recovery_email_address);
        recoveryCellCountry = view.findViewById(R.id.recoveryphone_country);
        recoveryCellConfirmCountry = view.findViewById(R.id.recoveryphone_country_confirm);

        String[] country_names;
        TypedArray country_flags;
        String[] country_idds;

        country_names = getResources().getStringArray(R.array.countries);
        country_flags = getResources().obtainTypedArray(R.array.country_flags);
        country_idds = getResources().getStringArray(R.array.country_idds);
        List<TypeOfCountry> list = new ArrayList<>();
        // Starting dialling code used to pick the recovery-phone spinner row. A non-empty code
        // already stored in the request replaces it, and Integer.valueOf throws
        // NumberFormatException if that stored code is not a plain integer.
        int default_idd = 27;
        if (WhoAmINewActivity.request.getNewWhoAmI().getRecoveryPhoneCountryCode().length() > 0) {
            default_idd = Integer.valueOf(WhoAmINewActivity.request.getNewWhoAmI().getRecoveryPhoneCountryCode());
        }
        int default_position = 0;
        // Builds one TypeOfCountry per index. The names, flags and codes arrays are therefore read
        // in parallel and must line up position by position.
        for (int i = 0; i < country_names.length; i++) {
            TypeOfCountry typeOfCountry = new TypeOfCountry();
            typeOfCountry.setCountryText(country_names[i]);
            typeOfCountry.setFlagResourceID(country_flags.getResourceId(i, 0));
            typeOfCountry.setIdd(Integer.valueOf(country_idds[i]));
            list.add(typeOfCountry);
            // check for default country by idd
            if (typeOfCountry.getIdd() == default_idd) {
                // There is no break here, so if several countries share the code the last one
                // wins. For example, matches at 12 and 40 leave position 40; with no match the
                // position stays 0.
                default_position = i;
            }
        }
        // One adapter instance feeds both recovery country spinners, so both show the same list
        // and start on the same row.
        CountryFlagOnlyAdapter adapter = new CountryFlagOnlyAdapter(getContext(), R.layout.layout_country_spinner, list);
        recoveryCellCountry.setAdapter(adapter);
        recoveryCellCountry.setSelection(default_position);
        recoveryCellConfirmCountry.setAdapter(adapter);
        recoveryCellConfirmCountry.setSelection(default_position);
        country_flags.recycle(); // need this to do recycling of resources
        // The confirm country spinner has no listener of its own, so only this spinner's choice is
        // written to the request.
        recoveryCellCountry.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Stores the selected row's dialling code as a decimal string, e.g. 44 becomes
                // "44", the same format parsed back above.
                WhoAmINewActivity.request.getNewWhoAmI().setRecoveryPhoneCountryCode(String.valueOf(((TypeOfCountry) parent.getItemAtPosition(position)).getIdd()));
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });




        // set icons and tint
        editSourceOfFunds.setImageDrawable(pencil);
        // Both icons share the pencil drawable instance tinted earlier.
        editSourceOfWealth.setImageDrawable(pencil);
        //Dim hint text to match regular edittext hint colors
        editSourceOfFundsText.setTextColor(colorDDTint);
        // An alpha of 0.8 with the hint text marks the empty state. onResume and the click
        // handlers switch to 0.3 with the dim tap-to-edit text once something is selected.
        editSourceOfFunds.setAlpha(0.8f);
        editSourceOfFundsText.setText(R.string.registercustomer_sourceoffundshint);

        editSourceOfWealthText.setTextColor(colorDDTint);
        editSourceOfWealth.setAlpha(0.8f);
        editSourceOfWealthText.setText(R.string.registercustomer_sourceofwealthhint);

        //Income and wealth source errors are hidden by default
        View v = view.findViewById(R.id.incomeSource_error);
        // The same error view is looked up twice: once as a View to hide it, and once as a
        // TextView to blank its text.
        v.setVisibility(View.GONE);
        TextView incomesource_error = (TextView) view.findViewById(R.id.incomeSource_error);
        incomesource_error.setText("");

        View w = view.findViewById(R.id.wealthSource_error);
        w.setVisibility(View.GONE);
        TextView wealthsource_error = (TextView) view.findViewById(R.id.wealthSource_error);
        wealthsource_error.setText("");

        TextView subtitle = (TextView) view.findViewById(R.id.fica_subtitle);

        // Opens the wealth popup only when it is not already showing, so repeated taps do not
        // stack windows. The popup field is created further down this method, before any tap can
        // arrive.
        editSourceOfWealth.setOnClickListener(v1 -> {
            if (!popupWindowWealth.isShowing()) {
                // The keyboard is closed using the subtitle's window token, the window this page
                // is drawn in.
                InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(subtitle.getWindowToken(), 0);
                //Darken screen behind popup window
                RelativeLayout popupMask = (RelativeLayout) parentActivity.findViewById(R.id.popup_mask);
                ProgressBar progressBar_linear = (ProgressBar) parentActivity.findViewById(R.id.progressbar);
                TextView progress_message = (TextView) parentActivity.findViewById(R.id.progress_message);
                // Shows the activity's dimming mask behind the popup. The popup's dismiss listener
                // and Submit handler hide the mask again. The progress views in the same overlay
                // are hidden so only the dim shows.
                popupMask.setVisibility(View.VISIBLE);

                progressBar_linear.setVisibility(View.GONE);
                progress_message.setVisibility(View.GONE);

                //Get size of screen in pixels
                DisplayMetrics metrics = new DisplayMetrics();
                parentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                //Centre popup horizontally on screen
                int calculationXorigin = (metrics.widthPixels - popupWindowFunds.getWidth())/2;
                //Shift popup up by the height of the subtitle
                int calculationYorigin = view.findViewById(R.id.fica_subtitle).getHeight();

                // A y offset of minus the subtitle's height moves the popup up from below the
                // subtitle to its top edge. For the x offset, a 1080px-wide screen with a 900px
                // popup gives (1080 - 900) / 2 = 90.
                popupWindowWealth.showAsDropDown(view.findViewById(R.id.fica_subtitle), calculationXorigin, -calculationYorigin, Gravity.CENTER_HORIZONTAL);
            }
        });

        // Same flow as the wealth icon above, for the funds popup.
        editSourceOfFunds.setOnClickListener(view1 -> {
            if (!popupWindowFunds.isShowing()) {
                InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(subtitle.getWindowToken(), 0);
                //Darken screen behind popup window
                RelativeLayout popupMask = (RelativeLayout) parentActivity.findViewById(R.id.popup_mask);
                ProgressBar progressBar_linear = (ProgressBar) parentActivity.findViewById(R.id.progressbar);
                TextView progress_message = (TextView) parentActivity.findViewById(R.id.progress_message);
                popupMask.setVisibility(View.VISIBLE);

                progressBar_linear.setVisibility(View.GONE);
                progress_message.setVisibility(View.GONE);

                //Get size of screen in pixels
                DisplayMetrics metrics = new DisplayMetrics();
                parentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                //Centre popup horizontally on screen
                int calculationXorigin = (metrics.widthPixels - popupWindowFunds.getWidth()) /2;
                //Shift popup up by the height of the subtitle
                int calculationYorigin = view.findViewById(R.id.fica_subtitle).getHeight();

                // Shown with the same anchor and offsets as the wealth popup, so both appear in
                // the same place.
                popupWindowFunds.showAsDropDown(view.findViewById(R.id.fica_subtitle), calculationXorigin, -calculationYorigin, Gravity.CENTER_HORIZONTAL);
            }
        });

        ddArrow.setImageDrawable(dropdownArrow);
        labelForCellNo.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,addresbookperson,null);
        labelForCellConfirmNo.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,addresbookperson,null);
        labelForEmail.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,addresbookemail,null);

        // Nationality/International Tax country setup
        final Locale[] locales = Locale.getAvailableLocales();
        // Builds the tax-country choices from the display names of every locale the runtime
        // offers, in the device's default display language.
        final List<String> countries = new ArrayList<>();
        String country;
        for (Locale locale : locales) {
            country = locale.getDisplayCountry();
            // The home country entry is relabelled so the spinner can tell the
            // no-extra-tax-country choice apart. The match depends on the display name coming back
            // as South Africa in the current language.
            if (country.equalsIgnoreCase("South Africa")) {
                country = "South Africa only";
            }
            // discard duplicates and empty strings

            if (country.trim().length() > 0 && !countries.contains(country)) {
                // Many locales share one country, e.g. several language variants, so contains
                // keeps only the first copy. Locales without a country give an empty name, which
                // the trim check drops.
                countries.add(country);
            }
        }
        // Sorted in natural String order, so the indexOf calls below give positions in the sorted
        // list.
        Collections.sort(countries);
        NationalityAdapter dataAdapter = new NationalityAdapter(getContext(), R.layout.layout_custom_spinner, countries);

        taxCountry.setAdapter(dataAdapter);
        taxCountry.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        // A stored country is restored by name; indexOf gives -1 when that name is not in this
        // list.
        if (WhoAmINewActivity.request.getNewWhoAmI().getTaxAdditionalCountry() != null) {
            taxCountry.setSelection(countries.indexOf(WhoAmINewActivity.request.getNewWhoAmI().getTaxAdditionalCountry()));
        } else {
            // With nothing stored, the relabelled home country is preselected, which matches the
            // tax section being hidden below.
            taxCountry.setSelection(countries.indexOf("South Africa only"));
        }

        // Income type modalish popup setup
        //Initialise list that will display selected income sources
        selectedIncomes = new ArrayList<>();
        // The grid adapter wraps selectedIncomes here. onResume swaps in a new list and adapter
        // each time the page resumes.
        selectedIncomeAdapter = new ArrayAdapter<>(getContext(), R.layout.income_grid_layout, selectedIncomes);
        sourceOfFunds.setAdapter(selectedIncomeAdapter);

        //Initialise list that will display full selection of income sources
        incomes = new ArrayList<>();
        // One unchecked option per IncomeSourceType value, in enum order. Popup rows and grid
        // entries follow this order.
        for (IncomeSourceType incomeSource : IncomeSourceType.values()) {
            incomes.add(new TypeOfIncome(incomeSource.getText(), false));
        }
        incomeTypeAdapter = new IncomeTypeAdapter(getContext(), R.layout.item_popupwindow_list_with_check, incomes);
        // popupWindowSourceOfFunds reads incomes and popupBackground, so it must run after both
        // are ready.
        popupWindowFunds = popupWindowSourceOfFunds();

        // Wealth type modalish popup setup
        //Initialise list that will display selected wealth sources
        selectedWealth = new ArrayList<>();
        selectedWealthAdapter = new ArrayAdapter<>(getContext(), R.layout.income_grid_layout, selectedWealth);
        sourceOfWealth.setAdapter(selectedWealthAdapter);

        //Initialise list that will display full selection of wealth sources
        wealths = new ArrayList<>();
        // Wealth offers the same IncomeSourceType options as funds, but as separate TypeOfIncome
        // objects, so the two selections stay independent.
        for (IncomeSourceType incomeSource : IncomeSourceType.values()) {
            wealths.add(new TypeOfIncome(incomeSource.getText(), false));
        }
        wealthTypeAdapter = new IncomeTypeAdapter(getContext(), R.layout.item_popupwindow_list_with_check, wealths);
        popupWindowWealth = popupWindowSourceOfWealth();

        // get reference to tax section
        taxLayout = view.findViewById(R.id.international_tax_layout);
        // hide tax section by default
        taxLayout.setVisibility(View.GONE);

        // Shows the international tax section for any country except the relabelled home one, and
        // saves the chosen name into the request.
        taxCountry.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Guarded because the callback may pass a null view. In that case neither the
                // layout nor the request is touched.
                if (view != null) {
                    String selectedItem = ((TextView)view).getText().toString();
                    // Visibility follows the text of the selected row's view; the comparison
                    // ignores case.
                    if (selectedItem.equalsIgnoreCase("South Africa only")) {
                        taxLayout.setVisibility(View.GONE);
                    } else {
                        taxLayout.setVisibility(View.VISIBLE);
                    }
                    taxLayout.invalidate();


                    // The item's toString is stored, so a later visit can find it again by name
                    // through the indexOf restore above.
                    WhoAmINewActivity.request.getNewWhoAmI().setTaxAdditionalCountry(parent.getItemAtPosition(position).toString());
                    Log.w(TAG, "Country: " + WhoAmINewActivity.request.getNewWhoAmI().getTaxAdditionalCountry());
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // Fields are filled from the request before the watchers are attached, so restoring values
        // does not run TextChanged. The confirm field is seeded with the same stored recovery
        // phone, so both start out equal.
        additionalTaxNumber.setText(WhoAmINewActivity.request.getNewWhoAmI().getTaxAdditionalCountryNumber());
        sarsTaxNumber.setText(WhoAmINewActivity.request.getNewWhoAmI().getTaxNumber());
        recoveryCellNo.setText(WhoAmINewActivity.request.getNewWhoAmI().getRecoveryPhone());
        cellNoConfirm.setText(WhoAmINewActivity.request.getNewWhoAmI().getRecoveryPhone());
        recoveryEmail.setText(WhoAmINewActivity.request.getNewWhoAmI().getRecoveryEmail());

        // Each field gets its own watcher; TextChanged switches on the field's id to decide what
        // to store.
        sarsTaxNumber.addTextChangedListener(new TextChanged(sarsTaxNumber));
        additionalTaxNumber.addTextChangedListener(new TextChanged(additionalTaxNumber));
        recoveryCellNo.addTextChangedListener(new TextChanged(recoveryCellNo));
        cellNoConfirm.addTextChangedListener(new TextChanged(cellNoConfirm));
        recoveryEmail.addTextChangedListener(new TextChanged(recoveryEmail));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only attach to WhoAmINewActivity; any other host throws
        // ClassCastException here.
        parentActivity = (WhoAmINewActivity) context;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds both selections from the model each time the page becomes visible, so the grids and
     * checked flags reflect what was last saved.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Initialise arrays that will hold selected income sources
        String[] selectedIncomesArray = new String[0];
        // Funds are stored as one comma-joined string, e.g. "A,B" splits into two entries. A null
        // or empty value leaves the array empty.
        if (WhoAmINewActivity.model.getRequest().getValue().getNewWhoAmI().getIncomeSource() != null && !WhoAmINewActivity.model.getRequest().getValue().getNewWhoAmI().getIncomeSource().isEmpty()) {
            selectedIncomesArray = WhoAmINewActivity.model.getRequest().getValue().getNewWhoAmI().getIncomeSource().split(",");
        }

        //Initialise list that will hold selected income sources
        selectedIncomes = new ArrayList<>();
        // Clears every checked flag first, so options missing from the stored string end up
        // unchecked.
        for (TypeOfIncome incomeType : incomes) {
            incomes.get(incomes.indexOf(incomeType)).setChecked(false);
        }
        if (selectedIncomesArray.length > 0) {

            for (String s : selectedIncomesArray) {
                // Grid entries are new objects built from the stored text, not the matching
                // options in incomes. A token with no matching option still appears in the grid
                // but checks nothing.
                selectedIncomes.add(new TypeOfIncome(s, true));
                for (int i = 0; i < incomes.size(); i++) {
                    // Matching ignores case and stops at the first hit, e.g. "a" checks an option
                    // whose text is "A".
                    if (s.equalsIgnoreCase(incomes.get(i).getText())) {
                        incomes.get(i).setChecked(true);
                        break;
                    }
                }
            }
        }

        Log.e(TAG, "Selected incomes length " + selectedIncomes.size());
        //Load adapter for selected income grid
        selectedIncomeAdapter = new ArrayAdapter<>(parentActivity, R.layout.income_grid_layout, selectedIncomes);

        sourceOfFunds.setAdapter(selectedIncomeAdapter);
        sourceOfFunds.invalidate();
        incomeTypeAdapter = new IncomeTypeAdapter(getContext(), R.layout.item_popupwindow_list_with_check, incomes);
        ViewGroup.LayoutParams params = sourceOfFunds.getLayoutParams();
        Resources fundResources = this.getResources();
        if (!selectedIncomes.isEmpty()) {
            // The height is 20dp per pair of entries, rounded up, then converted to pixels. For
            // example, 3 entries give ceil(1.5) = 2 rows, 40dp, which is 80px at density 2.0.
            params.height = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20 * (float)Math.ceil(selectedIncomes.size()/(float) 2),fundResources.getDisplayMetrics()
            );
            editSourceOfFunds.setAlpha(0.3f);
            editSourceOfFundsText.setText(R.string.registercustomer_taptoedittextdim);
            editSourceOfFundsText.setAlpha(0.3f);
        } else {
            // An empty grid is held at a fixed 22dp instead of collapsing to zero.
            params.height = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    22, fundResources.getDisplayMetrics()
            );
            editSourceOfFunds.setAlpha(0.8f);
            editSourceOfFundsText.setText(R.string.registercustomer_sourceoffundshint);
            editSourceOfFundsText.setAlpha(0.8f);
        }
        // Setting the params back and requesting layout makes the new height take effect.
        sourceOfFunds.setLayoutParams(params);
        sourceOfFunds.requestLayout();

        ///////////////// do the same stuff for the Source Of Wealth

        //Reset arrays that will hold selected wealth sources
        String[] selectedWealthArray = new String[0];
        // Same restore as funds, read from the sourceOfWealth string.
        if (WhoAmINewActivity.model.getRequest().getValue().getNewWhoAmI().getSourceOfWealth() != null && !WhoAmINewActivity.model.getRequest().getValue().getNewWhoAmI().getSourceOfWealth().isEmpty()) {
            selectedWealthArray = WhoAmINewActivity.model.getRequest().getValue().getNewWhoAmI().getSourceOfWealth().split(",");

        }

        //Initialise list that will hold selected wealth sources
        selectedWealth = new ArrayList<>();

        for (TypeOfIncome incomeType : wealths) {
            wealths.get(wealths.indexOf(incomeType)).setChecked(false);
        }
        if (selectedWealthArray.length > 0) {

            for (String s : selectedWealthArray) {
                selectedWealth.add(new TypeOfIncome(s, true));
                for (int i = 0; i < wealths.size(); i++) {
                    if (s.equalsIgnoreCase(wealths.get(i).getText())) {
                        wealths.get(i).setChecked(true);
                        break;
                    }
                }
            }
        }

        Log.e(TAG, "Selected wealths length " + selectedWealth.size());
        //Load adapter for selected wealth grid
        selectedWealthAdapter = new ArrayAdapter<>(parentActivity, R.layout.income_grid_layout, selectedWealth);
        // The grid gets a new adapter over the freshly built selectedWealth list.
        sourceOfWealth.setAdapter(selectedWealthAdapter);
        sourceOfWealth.invalidate();
        wealthTypeAdapter = new IncomeTypeAdapter(getContext(), R.layout.item_popupwindow_list_with_check, wealths);
        ViewGroup.LayoutParams params2 = sourceOfWealth.getLayoutParams();
        Resources wealthResources = this.getResources();
        // Same height rule as funds, e.g. 1 entry gives ceil(0.5) = 1 row, 20dp.
        if (!selectedWealth.isEmpty()) {
            params2.height = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20 * (float)Math.ceil(selectedWealth.size()/(float) 2),wealthResources.getDisplayMetrics()
            );
            editSourceOfWealth.setAlpha(0.3f);
            editSourceOfWealthText.setText(R.string.registercustomer_taptoedittextdim);
            editSourceOfWealthText.setAlpha(0.3f);
        } else {
            // Same fixed 22dp when nothing is selected.
            params2.height = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    22, wealthResources.getDisplayMetrics()
            );
            editSourceOfWealth.setAlpha(0.8f);
            editSourceOfWealthText.setText(R.string.registercustomer_sourceofwealthhint);
            editSourceOfWealthText.setAlpha(0.8f);
        }
        sourceOfWealth.setLayoutParams(params2);
        sourceOfWealth.requestLayout();
    }

    /**
     * Builds a fresh funds popup: a themed vertical layout holding the shared header and a
     * multi-choice list over incomes, wired to clickOnIncome and to the activity's mask. It
     * assigns popupWindowFunds itself as well as returning it.
     */
    private PopupWindow popupWindowSourceOfFunds() {
        popupWindowFunds = new PopupWindow(getActivity());
        //Hide keyboard while popup is shown
        popupWindowFunds.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //Popup width comes from resources
        popupWindowFunds.setWidth(getResources().getInteger(R.integer.BUSINESS_POPUP_WIDTH));

        // Each build wraps incomes in a new adapter for this popup's list.
        incomeTypeAdapter = new IncomeTypeAdapter(getContext(), R.layout.item_popupwindow_list_with_check, incomes);

        //Create and populate Linear Layout that will hold popup views
        LinearLayout lView = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        lView.setOrientation(LinearLayout.VERTICAL);
        lView.setBackgroundColor(popupBackground);
        lView.setWeightSum(11f);

        //Create list view for displaying income sources
        final ListView listView = new ListView(getContext());
        listView.setDividerHeight(0);
        // An empty StateListDrawable as the selector means rows draw no pressed or focused
        // highlight.
        StateListDrawable stateListDrawable = new StateListDrawable();
        listView.setSelector(stateListDrawable);
        //Create header view
        ViewGroup header = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.income_list_header,
                null,
                false
        );

        //Make header height equal to toolbar height for display consistency
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getActivity().getResources().getDimension(R.dimen.SUB_TOOLBAR_HEIGHT));
        header.setLayoutParams(layoutParams);

        //Add header to main layout
        lView.addView(header);

        //Load adapter for list
        listView.setAdapter(incomeTypeAdapter);

        //Ensure listview maximises manually added Linear layout
        listView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT
        ));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // With item focus off, row taps reach the list's item click listener even though each row
        // contains a CheckBox.
        listView.setItemsCanFocus(false);
        //Add listview to main layout
        lView.addView(listView);

        //On popup row clicked
        listView.setOnItemClickListener(clickOnIncome());
        //Mask behind popup consumes all touches
        final RelativeLayout popupMask = (RelativeLayout) getActivity().findViewById(R.id.popup_mask);
        // Returning true consumes every touch on the mask, so the page behind cannot be used while
        // the mask is visible.
        popupMask.setOnTouchListener((v, event) -> true);

        //Allow selection of views in popup
        popupWindowFunds.setFocusable(true);
        //Don't dismiss if outside window touched
        popupWindowFunds.setOutsideTouchable(false);
        popupWindowFunds.setElevation(5f);
        // WRAP_CONTENT lets the popup height follow its header and list.
        popupWindowFunds.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        lView.setLayoutParams(params);

        //On 'Submit' button clicked, close popup
        LinearLayout popupRoot;
        popupRoot = lView;
        // At this point lView holds only the inflated header and an empty ListView, so submit_btn
        // is found in the header layout.
        TextView submit = (TextView) popupRoot.findViewById(R.id.submit_btn);
        // Submit closes the popup through dismissFundsPopup, which also builds the replacement
        // popup.
        submit.setOnClickListener(view -> {
            dismissFundsPopup();
            //Hide mask
            popupMask.setVisibility(View.GONE);
        });

        popupWindowFunds.setContentView(lView);
        //Change mask visibility to GONE if onDismiss is called by popup window
        popupWindowFunds.setOnDismissListener(() -> popupMask.setVisibility(View.GONE));

        return popupWindowFunds;
    }

    /**
     * Dismisses and replaces the funds popup. The rebuild runs popupWindowSourceOfFunds again,
     * which reassigns both the field and the mask's touch listener. Any exception is swallowed,
     * e.g. a null activity after detach, leaving the field as it stood at that point.
     */
    private void dismissFundsPopup() {
        try {
            if (popupWindowFunds != null) {
                // dismiss also fires the dismiss listener set in the builder, which hides the mask
                // as well.
                popupWindowFunds.dismiss();
                ((RelativeLayout) getActivity().findViewById(R.id.popup_mask)).setVisibility(View.GONE);

                //Reset popup
                popupWindowFunds = popupWindowSourceOfFunds();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns the row-tap handler for the funds popup. Each tap toggles one option and pushes the
     * new selection to incomes, the grid, the request string and the model.
     */
    private AdapterView.OnItemClickListener clickOnIncome() {

        return (adapterView, view, i, l) -> {
            // Logs every row's checked flag before the toggle, for tracing only.
            for (int k = 0; k < adapterView.getCount(); k++) {
                Log.w(TAG, "AdapterView: " + ((TypeOfIncome)adapterView.getItemAtPosition(k)).isChecked());
            }

            CheckBox sourceOfFundsCheckbox = view.findViewById(R.id.listItemChecked);
            // The row's CheckBox is flipped first and its new state is copied to incomes at the
            // tapped position, so list positions must match incomes indices.
            sourceOfFundsCheckbox.setChecked(!sourceOfFundsCheckbox.isChecked());
            incomes.get(i).setChecked(sourceOfFundsCheckbox.isChecked());
            selectedIncomes = new ArrayList<>(); // must do this otherwise duplicates get created
            for (TypeOfIncome incomeSource : incomes) {
                if (incomeSource.isChecked()) {
                    selectedIncomes.add(incomeSource);
                }
            }
            // ArrayAdapter uses the list it was built with as its backing store. Because
            // selectedIncomes was just replaced, clear() empties the adapter's old list without
            // losing the entries just collected. addAll then refills the grid in incomes order,
            // not tap order.
            selectedIncomeAdapter.clear();
            selectedIncomeAdapter.addAll(selectedIncomes);
            selectedIncomeAdapter.notifyDataSetChanged();

            // Need to now update the request object appropriately
            WhoAmINewActivity.request.getNewWhoAmI().setIncomeSource(TextUtils.join(",", selectedIncomes));
            // The request string is each selected entry's string form joined by commas, the format
            // onResume splits. model.select then receives the updated request.
            WhoAmINewActivity.model.select(WhoAmINewActivity.request);

            // Same 20dp-per-pair height rule as onResume, e.g. 4 selections give 40dp.
            ViewGroup.LayoutParams params = sourceOfFunds.getLayoutParams();
            Resources fundResources = this.getResources();
            if (!selectedIncomes.isEmpty()) {
                params.height = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        20 * (float)Math.ceil(selectedIncomes.size()/(float) 2),fundResources.getDisplayMetrics()
                );
                editSourceOfFunds.setAlpha(0.3f);
                editSourceOfFundsText.setText(R.string.registercustomer_taptoedittextdim);
                editSourceOfFundsText.setAlpha(0.3f);
            } else {
                params.height = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        22, fundResources.getDisplayMetrics()
                );
                editSourceOfFunds.setAlpha(0.8f);
                editSourceOfFundsText.setText(R.string.registercustomer_sourceoffundshint);
                editSourceOfFundsText.setAlpha(0.8f);
            }
            // Any change to the funds selection sets the confirm button label to Next.
            WhoAmINewActivity.buttonText = "Next";
            WhoAmINewActivity.confirmButton.setText(WhoAmINewActivity.buttonText);
            sourceOfFunds.setLayoutParams(params);
            sourceOfFunds.requestLayout();
        };
    }


    /**
     * Mirror of popupWindowSourceOfFunds for wealth. It differs only in its list, its click
     * handler and the header title it overrides.
     */
    private PopupWindow popupWindowSourceOfWealth() {
        popupWindowWealth = new PopupWindow(getActivity());
        //Hide keyboard while popup is shown
        popupWindowWealth.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //Popup width comes from resources
        popupWindowWealth.setWidth(getResources().getInteger(R.integer.BUSINESS_POPUP_WIDTH));

        wealthTypeAdapter = new IncomeTypeAdapter(getContext(), R.layout.item_popupwindow_list_with_check, wealths);

        //Create and populate Linear Layout that will hold popup views
        LinearLayout lView = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        lView.setOrientation(LinearLayout.VERTICAL);
        lView.setBackgroundColor(popupBackground);
        lView.setWeightSum(11f);

        //Create list view for displaying wealth sources
        final ListView listView = new ListView(getContext());
        listView.setDividerHeight(0);
        StateListDrawable stateListDrawable = new StateListDrawable();
        listView.setSelector(stateListDrawable);
        //Create header view
        ViewGroup header = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.income_list_header,
                null,
                false
        );

        //Make header height equal to toolbar height for display consistency
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getActivity().getResources().getDimension(R.dimen.SUB_TOOLBAR_HEIGHT));
        header.setLayoutParams(layoutParams);

        ((TextView) header.findViewById(R.id.toolbar_title)).setText("Source/s of wealth");

        //Add header to main layout
        lView.addView(header);

        //Load adapter for list
        listView.setAdapter(wealthTypeAdapter);

        //Ensure listview maximises manually added Linear layout
        listView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT
        ));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        //Add listview to main layout
        lView.addView(listView);

        // Row taps go to clickOnWealth, which updates wealths and selectedWealth.
        listView.setOnItemClickListener(clickOnWealth());
        //Mask behind popup consumes all touches
        final RelativeLayout popupMask = (RelativeLayout) getActivity().findViewById(R.id.popup_mask);
        // Rebuilding this popup replaces the mask's touch listener set by the funds builder with
        // an equivalent one.
        popupMask.setOnTouchListener((v, event) -> true);

        //Allow selection of views in popup
        popupWindowWealth.setFocusable(true);
        //Don't dismiss if outside window touched
        popupWindowWealth.setOutsideTouchable(false);
        popupWindowWealth.setElevation(5f);
        popupWindowWealth.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        lView.setLayoutParams(params);

        //On 'Submit' button clicked, close popup
        LinearLayout popupRoot;
        popupRoot = lView;
        TextView submit = (TextView) popupRoot.findViewById(R.id.submit_btn);
        submit.setOnClickListener(view -> {
            dismissWealthPopup();
            //Hide mask
            popupMask.setVisibility(View.GONE);
        });

        popupWindowWealth.setContentView(lView);
        //Change mask visibility to GONE if onDismiss is called by popup window
        popupWindowWealth.setOnDismissListener(() -> popupMask.setVisibility(View.GONE));

        return popupWindowWealth;
    }

    /**
     * Same dismiss-and-rebuild as dismissFundsPopup, for the wealth popup, with exceptions
     * likewise swallowed.
     */
    private void dismissWealthPopup() {
        try {
            if (popupWindowWealth != null) {
                popupWindowWealth.dismiss();
                ((RelativeLayout) getActivity().findViewById(R.id.popup_mask)).setVisibility(View.GONE);

                //Reset popup
                popupWindowWealth = popupWindowSourceOfWealth();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Same toggle flow as clickOnIncome, over wealths and selectedWealth, and writing to
     * setSourceOfWealth.
     */
    private AdapterView.OnItemClickListener clickOnWealth() {

        return (adapterView, view, i, l) -> {
            for (int k = 0; k < adapterView.getCount(); k++) {
                Log.w(TAG, "AdapterView: " + ((TypeOfIncome)adapterView.getItemAtPosition(k)).isChecked());
            }

            CheckBox sourceOfFundsCheckbox = view.findViewById(R.id.listItemChecked);
            sourceOfFundsCheckbox.setChecked(!sourceOfFundsCheckbox.isChecked());
            // The tapped position indexes wealths directly, so the popup's rows must stay in
            // wealths order.
            wealths.get(i).setChecked(sourceOfFundsCheckbox.isChecked());
            selectedWealth = new ArrayList<>(); // must do this otherwise duplicates get created
            for (TypeOfIncome wealthSource : wealths) {
                if (wealthSource.isChecked()) {
                    selectedWealth.add(wealthSource);
                }
            }
            // As with funds, selectedWealth is a fresh list here, so clearing the adapter's
            // backing list cannot wipe it before addAll.
            selectedWealthAdapter.clear();
            selectedWealthAdapter.addAll(selectedWealth);
            selectedWealthAdapter.notifyDataSetChanged();

            // Need to now update the request object appropriately
            WhoAmINewActivity.request.getNewWhoAmI().setSourceOfWealth(TextUtils.join(",", selectedWealth));
            // Stored as the selected entries' string forms joined by commas, which onResume later
            // splits back into grid entries.
            WhoAmINewActivity.model.select(WhoAmINewActivity.request);

            ViewGroup.LayoutParams params = sourceOfWealth.getLayoutParams();
            Resources wealthResources = this.getResources();
            if (!selectedWealth.isEmpty()) {
                params.height = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        20 * (float)Math.ceil(selectedWealth.size()/(float) 2),wealthResources.getDisplayMetrics()
                );
                editSourceOfWealth.setAlpha(0.3f);
                editSourceOfWealthText.setText(R.string.registercustomer_taptoedittextdim);
                editSourceOfWealthText.setAlpha(0.3f);
            } else {
                params.height = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        22, wealthResources.getDisplayMetrics()
                );
                editSourceOfWealth.setAlpha(0.8f);
                editSourceOfWealthText.setText(R.string.registercustomer_sourceofwealthhint);
                editSourceOfWealthText.setAlpha(0.8f);
            }
            // As with funds, any change to the wealth selection sets the label to Next.
            WhoAmINewActivity.buttonText = "Next";
            WhoAmINewActivity.confirmButton.setText(WhoAmINewActivity.buttonText);
            sourceOfWealth.setLayoutParams(params);
            sourceOfWealth.requestLayout();
        };
    }



    /**
     * Watches one EditText. On each change it writes the relevant value into the model's request
     * and sets the static confirm button's text and enabled flag, according to the watched field's
     * id.
     */
    private class TextChanged implements TextWatcher {
        /**
         * The watched field's id, captured once in the constructor and used as the switch key.
         */
        int tId;
        EditText text;

        TextChanged(EditText text) {
            this.text = text;
            tId = text.getId();
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Done is the default label and most branches overwrite it with Next. It survives only
            // in the cell branch, while either cell field is not exactly 10 characters long and
            // the typed text differs from the registered number.
            WhoAmINewActivity.buttonText = "Done";
            // Each of the five watched fields has a case here.
            switch (tId) {
                case R.id.recovery_cellno:
                case R.id.recovery_cellno_confirm:
                    // check if any of the cell numbers are the same as the user's registered number
                    if (s.toString().equals(AccountsActivity.loggedInUser.getTelNumber())) {
                        // The text of whichever cell field changed is compared with the logged-in
                        // user's number, but the error is always shown on the first cell field.
                        // The button is disabled and the length check below is skipped.
                        recoveryCellNo.setError("Can't be the same as registered number");
                        WhoAmINewActivity.buttonText = "Next";
                        WhoAmINewActivity.confirmButton.setEnabled(false);
                        break;
                    }
                    // Both fields must hold exactly 10 characters before they are compared. With
                    // 10 and 9 characters, for example, the button's enabled state is left as it
                    // was.
                    if (recoveryCellNo.getText().toString().length() == 10 &&
                        cellNoConfirm.getText().toString().length() == 10) {
                        // check if cell numbers match
                        if (!recoveryCellNo.getText().toString().equals(cellNoConfirm.getText().toString())) {
                            // On a mismatch both fields show the error and the button stays
                            // disabled until a later edit makes them match.
                            recoveryCellNo.requestFocus();
                            recoveryCellNo.setError("Doesn't match");
                            cellNoConfirm.setError("Doesn't match");
                            WhoAmINewActivity.buttonText = "Next";
                            WhoAmINewActivity.confirmButton.setEnabled(false);
                            break;
                        } else if (recoveryCellNo.getText().toString().equals(cellNoConfirm.getText().toString())) {
                            // Only a complete, matching pair is saved, together with the dialling
                            // code currently selected in the first country spinner.
                            WhoAmINewActivity.model.getRequest().getValue().getNewWhoAmI().setRecoveryPhone(recoveryCellNo.getText().toString());
                            // The selected item is cast to TypeOfCountry, the type held in the
                            // list given to CountryFlagOnlyAdapter.
                            WhoAmINewActivity.model.getRequest().getValue().getNewWhoAmI().setRecoveryPhoneCountryCode(String.valueOf(((TypeOfCountry) recoveryCellCountry.getSelectedItem()).getIdd()));
                            WhoAmINewActivity.buttonText = "Next";
                            WhoAmINewActivity.confirmButton.setEnabled(true);
                        }
                    }
                    break;
                case R.id.recovery_email_address:
                    // The email is saved on every change, including empty text, and the button is
                    // enabled without further checks.
                    WhoAmINewActivity.model.getRequest().getValue().getNewWhoAmI().setRecoveryEmail(recoveryEmail.getText().toString());
                    WhoAmINewActivity.buttonText = "Next";
                    WhoAmINewActivity.confirmButton.setEnabled(true);
                    break;
                // The international tax number is stored on every change, together with the tax
                // country currently selected.
                case R.id.international_tax_nr:
                    WhoAmINewActivity.model.getRequest().getValue().getNewWhoAmI().setTaxAdditionalCountryNumber(s.toString());
                    // The selected item's toString is stored, the same form the tax-country
                    // listener saves.
                    WhoAmINewActivity.model.getRequest().getValue().getNewWhoAmI().setTaxAdditionalCountry(taxCountry.getSelectedItem().toString());
                    WhoAmINewActivity.buttonText = "Next";
                    break;
                // The tax number is saved as typed on every change; the button's enabled state is
                // not touched.
                case R.id.sars_taxNumber:
                    WhoAmINewActivity.model.getRequest().getValue().getNewWhoAmI().setTaxNumber(s.toString());
                    WhoAmINewActivity.buttonText = "Next";
                    break;
            }
            // Applies whichever label the branch above left in buttonText.
            WhoAmINewActivity.confirmButton.setText(WhoAmINewActivity.buttonText);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
