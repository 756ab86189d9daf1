/*
 * Runs the first page of a business details form, which edits a shared update request held in a
 * view model owned by the parent activity. onCreateView inflates the layout named in the page
 * bundle, tints the icons, and relabels or hides fields by business type. onViewCreated then loads
 * lists from the bundle, restores saved choices from the request, and wires up text watchers, the
 * two SIC spinners and two popup pickers. Each edit is written straight into the request: text
 * fields through TextChanged, the industry through its spinner, and income and wealth sources as
 * comma-joined strings built by the popup tap handlers. The request must already hold its business
 * details before the view is created.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedWhoIsThisUpdateViewModel;
import za.co.talderex.priviro.types.TypeOfBusinessIncome;
import za.co.talderex.priviro.types.TypeOfIncome;
import za.co.talderex.priviro.types.ZWhoIsThisUpdateRequest;
import za.co.torbeto.phoenix.common.global.account.dto.AccountAndBalance;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.business.dto.BusinessIncomeSourceType;
import za.co.torbeto.phoenix.common.global.business.dto.LegalEntity;
import za.co.torbeto.phoenix.common.global.business.dto.SICCode;
import za.co.torbeto.phoenix.common.global.business.dto.SICGrouping;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;

public class WhoIsThisFragment1 extends Fragment {

    /**
     * Bundle key whose int value is the layout resource that onCreateView inflates.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Request code for the contact email picker, matched in onActivityResult.
     */
    private static final int PICK_EMAIL = 3;
    private static final int PICK_LOGO = 54320;
    private String TAG = "BusinessFRAG1";
    /**
     * Set in onCreate by casting the host activity, so the fragment must be hosted by a
     * WhoIsThisActivity or the cast throws. It is used for views, resources, colours and the
     * shared view model.
     */
    private WhoIsThisActivity parentActivity;
    /**
     * Static, so every instance shares it. create() overwrites it, and onCreate falls back to the
     * arguments only while it is still null. onViewCreated reads the lists from it, and
     * onDestroyView writes the current grid contents back into it.
     */
    private static Bundle pageData;
    private String accessToken;

    /**
     * Taken from the shared view model in onCreateView. Every setter call below writes into its
     * WhoIsThis part, so other users of the same model see the edits.
     */
    private ZWhoIsThisUpdateRequest request;
    private SharedWhoIsThisUpdateViewModel model;

    private EditText registeredName, tradingAs, registrationNo, taxNumber, vatNumber, emailAddress;
    private TextView registeredNameLabel, registrationNoLabel, incomeSourceError, wealthSourceError, sourceOfFundsLabel, sourceOfWealthLabel;
    private TextView businessLogoLabel;
    private Spinner legalEntitySpinner;
    private List<ProfileAccount> dataList;
    private List<AccountAndBalance> accounts;
    private List<ProfileAccount> profileAccounts;
    private ProfileAccount currentProfile;

    private ActivityResultLauncher<Intent> activityResult;


    private List<LegalEntity> legalEntities;
    private LegalEntityAdapter legalEntityAdapter;
    /**
     * Tappable rows that open the funds and wealth popups. Code here only ever sets their alpha
     * down to 0.4, once a selection exists.
     */
    private LinearLayout showIncomePopup, showWealthPopup, incomeSourceLinear, wealthSourceLinear;
    private TextView pencilText_income, pencilText_wealth;


    /**
     * Adapters for the two grids, which show only the selected items. They are rebuilt in
     * onViewCreated and then cleared and refilled by the popup tap handlers.
     */
    private ArrayAdapter<TypeOfIncome> incomeGridAdapter, wealthGridAdapter;
    /**
     * Built near the end of onViewCreated. The open handlers read these fields at tap time, so
     * they are set before any tap can arrive.
     */
    private PopupWindow popupWindowFunds, popupWindowWealth;
    /**
     * Popup content colour, chosen from the theme in onCreateView. It is read later when the
     * popups are built, so onCreateView must run first.
     */
    private int popupBackground;
    /**
     * Current selections, in master-list order. They feed the grids and the comma-joined source
     * strings in the request.
     */
    private List<TypeOfIncome> selectedIncomes, selectedWealths;
    private EditText otherSourceOfFunds, otherSourceOfWealth;
    private TextView otherSourceOfFundsLabel, otherSourceOfWealthLabel;
    /**
     * Popup list adapters over the full master lists incomes and wealths, so a list position
     * equals the master-list index.
     */
    private IncomeTypeAdapter incomeTypeAdapter, wealthTypeAdapter;
    private NestedScrollView scrollView;
    private GridView incomeView, wealthView;
    private ImageView editSourceOfFunds, editSourceOfWealth;
    private View sourceOfFundsLine, sourceOfWealthLine;
    private TextChanged transferAmountChanged;
    /**
     * Master lists of every source type, sorted by text with Other appended last. The checked flag
     * on each entry carries the selection between the request, the popup list and the grids.
     */
    private List<TypeOfIncome> incomes, wealths;


    /**
     * Each SIC grouping holds a code range as "min-max" text. sicCodesList is the full code list
     * that a grouping filters.
     */
    private List<SICGrouping> sicGroupingsList;
    /**
     * sicIndustries holds the codes of the selected grouping. It is rebuilt on each group
     * selection and backs the industry spinner.
     */
    private List<SICCode> sicCodesList, sicIndustries;
    private Spinner sicGroupSpinner, sicIndustrySpinner;
    private SICGroupsAdapter sicGroupsAdapter;
    private SICIndustryAdapter sicIndustryAdapter;


    private String serial;
    private AccountTypeAndFee accTypeAndFees;
    private List<LegalEntityAndFees> legalEntityAndFees;
    private double totalFees;



    ActivityResultLauncher<Intent> mStartForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                }
            });

    /**
     * Stores the bundle in the static pageData and also sets it as the fragment arguments, which
     * the framework keeps when it recreates the fragment. The bundle should carry the layout id
     * under content_view, the lists read in onViewCreated and a serial string.
     */
    public static WhoIsThisFragment1 create(Bundle data) {

        pageData = data;
        thisFragment = new WhoIsThisFragment1();

        thisFragment.setArguments(pageData);

        thisFragment.setArguments(pageData);


        return thisFragment;
    }

    private int scToTop = 0;
    private int requestCode = -1;

    /**
     * Last instance made by create(); static like pageData.
     */
    private static WhoIsThisFragment1 thisFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only fills pageData when it is empty, as when the system recreates the fragment without
        // calling create().
        if (pageData == null) {
            pageData = getArguments();
        }
        parentActivity = (WhoIsThisActivity) getActivity();
        // Copied from a static field on AccountsActivity, so that activity must have set it before
        // this fragment is created.
        accessToken = AccountsActivity.accessToken;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Saves what the two grids currently show into pageData, under incomeSource and wealthSource,
     * before the views go away. The grid adapters hold only selected items, so only selections are
     * saved.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        List<TypeOfIncome> lstIncomes = new ArrayList<>();
        List<TypeOfIncome> lstWealths = new ArrayList<>();

        // incomes from gridview
        for (int i = 0, count = incomeView.getCount(); i < count; i++) {
            lstIncomes.add((TypeOfIncome) incomeView.getItemAtPosition(i));
        }

        // The cast holds because lstIncomes was created as an ArrayList, which is Serializable.
        pageData.putSerializable("incomeSource", (ArrayList<TypeOfIncome>) lstIncomes);

        // Wealth sources from gridview
        for (int i = 0, count = wealthView.getCount(); i < count; i++) {
            lstWealths.add((TypeOfIncome) wealthView.getItemAtPosition(i));
        }

        pageData.putSerializable("wealthSource", (ArrayList<TypeOfIncome>) lstWealths);
    }

    /**
     * Needs pageData to hold the layout id. It also needs the view model request to hold a
     * WhoIsThis with a non-null business type, or the calls below throw.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {

        View view;
        Drawable dd_arrow, pencil, help, addressBook;

        // Theme choice: only the exact value LIGHT selects the light colours. A missing key or any
        // other value falls to the dark set.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parentActivity);

        model = new ViewModelProvider(parentActivity).get(SharedWhoIsThisUpdateViewModel.class);
        // Read once here and kept in a field. Later edits all go through this same object.
        request = model.getRequest().getValue();
        int sicGroupsDDColour, imageTint, helpTint;



        String theme = prefs.getString("theme", "DARK");

        if (theme.equals("LIGHT")) {

            sicGroupsDDColour = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowLight);
            imageTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesLight);
            helpTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            // Kept in a field rather than a local because the popup builders read it later.
            popupBackground = ContextCompat.getColor(parentActivity, R.color.colorFormBackgroundLighterLight);

        } else {

            sicGroupsDDColour = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowDark);
            imageTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
            helpTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            popupBackground = ContextCompat.getColor(parentActivity, R.color.colorFormBackgroundLighterDark);

        }

        // pageData must hold a valid layout resource id under content_view.
        view = inflater.inflate(pageData.getInt(PARAM_CONTENT_VIEW), parent, false);

        // The same dd_arrow drawable instance is set on both SIC arrows below, so both share one
        // tint.
        dd_arrow = ContextCompat.getDrawable(parentActivity, R.drawable.ic_dropdown_arrow_white);
        pencil = ContextCompat.getDrawable(parentActivity, R.drawable.ic_edit_pencil_outline);
        help = ContextCompat.getDrawable(parentActivity, R.drawable.ic_hollow_help);
        addressBook = ContextCompat.getDrawable(parentActivity, R.drawable.ic_addressbook_envelope);

        // wrap
        DrawableCompat.wrap(dd_arrow);
        DrawableCompat.wrap(pencil);
        DrawableCompat.wrap(help);
        DrawableCompat.wrap(addressBook);

        // tint
        DrawableCompat.setTint(dd_arrow, sicGroupsDDColour);
        DrawableCompat.setTint(pencil, imageTint);
        DrawableCompat.setTint(help, helpTint);
        DrawableCompat.setTint(addressBook, sicGroupsDDColour);



        // get views
        ImageView sicGroups_DD_arrow = view.findViewById(R.id.sic_groups_dd_arrow);
        ImageView sicIndustry_DD_arrow = view.findViewById(R.id.sic_industry_dd_arrow);
        editSourceOfFunds = view.findViewById(R.id.sof_pencil);
        editSourceOfWealth = view.findViewById(R.id.sow_pencil);

        TextView emailLabel = view.findViewById(R.id.notifyEmailLabel);

        sicGroups_DD_arrow.setImageDrawable(dd_arrow);
        sicIndustry_DD_arrow.setImageDrawable(dd_arrow);
        editSourceOfFunds.setImageDrawable(pencil);
        editSourceOfWealth.setImageDrawable(pencil);
        // The address-book icon sits at the end of the email label, and the whole label is the tap
        // target.
        emailLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, addressBook, null);

        // Opens a contact email picker; the result arrives in onActivityResult under PICK_EMAIL.
        // The resolveActivity check skips the launch when no installed app handles the pick, so
        // the tap then does nothing.
        emailLabel.setOnClickListener(click -> {

            Intent email = new Intent(Intent.ACTION_PICK);
            email.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);

            if (email.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(email, PICK_EMAIL);
            }


        });

        scrollView = view.findViewById(R.id.scroll_on_1);

        registeredNameLabel = view.findViewById(R.id.registeredname_label);
        registeredName = view.findViewById(R.id.registeredname_input);
        tradingAs = view.findViewById(R.id.trading_as_input);
        registrationNoLabel = view.findViewById(R.id.registrationno_label);
        registrationNo = view.findViewById(R.id.trading_registration_no);
        incomeView = view.findViewById(R.id.source_of_funds_grid);
        wealthView = view.findViewById(R.id.source_of_wealth_grid);
        taxNumber = view.findViewById(R.id.trading_tax_number);
        vatNumber = view.findViewById(R.id.trading_vat_number);
        legalEntitySpinner = view.findViewById(R.id.heldby_input);
        emailAddress = view.findViewById(R.id.trading_email_address);

        // incomes
        otherSourceOfFundsLabel = view.findViewById(R.id.other_source_of_funds_label);
        otherSourceOfFunds = view.findViewById(R.id.other_source_of_funds_input);

        // wealth
        otherSourceOfWealthLabel = view.findViewById(R.id.other_source_of_wealth_label);
        otherSourceOfWealth = view.findViewById(R.id.other_source_of_wealth_input);

        pencilText_income = view.findViewById(R.id.sof_penciltext);
        pencilText_wealth = view.findViewById(R.id.sow_penciltext);


        showIncomePopup = view.findViewById(R.id.addbusiness_1_sof_pencil);
        showWealthPopup = view.findViewById(R.id.addbusiness_1_sow_pencil);

        sourceOfFundsLabel = view.findViewById(R.id.source_of_funds_label);
        sourceOfWealthLabel = view.findViewById(R.id.source_of_wealth_label);

        sicGroupSpinner = view.findViewById(R.id.sic_groups_input);
        sicIndustrySpinner = view.findViewById(R.id.industry_sic_input);


        incomeSourceLinear = view.findViewById(R.id.source_of_funds_grid_view);
        incomeSourceError = view.findViewById(R.id.source_of_funds_error);
        sourceOfFundsLine = view.findViewById(R.id.line5);

        wealthSourceLinear = view.findViewById(R.id.source_of_wealth_grid_view);
        wealthSourceError = view.findViewById(R.id.source_of_wealth_error);
        sourceOfWealthLine = view.findViewById(R.id.line6);

        // get business type from inbound data, reset names
        BusinessType bType = request.getWhoIsThis().getBusinessType();

        // Business type shapes the form. Partnership hides and clears the registration number and
        // sends focus from trading-as to the SIC group spinner. Trust only relabels. Sole owner
        // hides the registration number and its divider. Any other type keeps the inflated layout.
        if (bType.equals(BusinessType.PARTNERSHIP)) {

            // label
            registeredNameLabel.setText("Partnership name");

            // cr number not relevant to partnership
            registrationNo.setVisibility(View.GONE);
            registrationNoLabel.setVisibility(View.GONE);

            tradingAs.setBackground(ContextCompat.getDrawable(parentActivity, R.drawable.edittext_nounderline_amber));

            // Clearing the hidden field happens before any watcher exists, so it does not write
            // into the request. The registration watcher is only added later when the field is
            // visible.
            registrationNo.setText("");

            // change focus to industry/sic code
            tradingAs.setNextFocusDownId(R.id.sic_groups_input);


        } else if (bType.equals(BusinessType.TRUST)) {

            registeredNameLabel.setText("Trust name");
            registrationNoLabel.setText("Trust #");

        } else if (bType.equals(BusinessType.SOLE_OWNER)) {

            // cr number not relevant to sole owner
            registrationNo.setVisibility(View.GONE);
            registrationNoLabel.setVisibility(View.GONE);

            // remove line
            view.findViewById(R.id.line2).setVisibility(View.GONE);

        }

        return view;
    }

    /**
     * Runs after onCreateView, which must have found every view field used here. Order matters:
     * the master lists and selections are built before the popup adapters, the adapters before the
     * popups, and the popups before any tap on the open rows can need them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the serial from the arguments rather than from pageData, so getArguments must be
        // non-null here.
        serial = getArguments().getString("serial");

        InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Focus goes to trading-as, and fullScroll keeps the top of the form in view.
        tradingAs.requestFocus();
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        // set text watchers
        registeredName.addTextChangedListener(new TextChanged(registeredName));
        tradingAs.addTextChangedListener(new TextChanged(tradingAs));

        taxNumber.addTextChangedListener(new TextChanged(taxNumber));
        vatNumber.addTextChangedListener(new TextChanged(vatNumber));

        emailAddress.addTextChangedListener(new TextChanged(emailAddress));

        // Opens the funds popup. It scrolls up, hides the keyboard and clears the funds error.
        // Then, if the popup is not already showing, it shows the activity's mask and hides the
        // activity's progress views before showing the popup.
        showIncomePopup.setOnClickListener(v -> {


            scrollView.fullScroll(ScrollView.FOCUS_UP);
            imm.hideSoftInputFromWindow(WhoIsThisFragment1.this.getView().getWindowToken(), 0);

            // Keeps the keyboard hidden while the popup holds focus.
            popupWindowFunds.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            view.findViewById(R.id.source_of_funds_error).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.source_of_funds_error)).setText("");
            // A second tap while the popup is open only repeats the scroll and the error clearing.
            if (!popupWindowFunds.isShowing()) {

                // disable everything by putting a clear mask over the screen
                RelativeLayout mask = parentActivity.findViewById(R.id.popup_mask);
                ProgressBar circularProgressBar = parentActivity.findViewById(R.id.progressbar);
                TextView progressText = parentActivity.findViewById(R.id.progress_message);

                mask.setVisibility(View.VISIBLE);
                // A touch listener that returns true consumes every touch, so the screen under the
                // popup cannot be used until the mask is hidden again.
                mask.setOnTouchListener((v1, event) -> true);

                // make sure progress is not showing
                circularProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                parentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Horizontal offset that centres the popup. For example, a 1080 px wide screen and
                // a 1030 px popup give (1080 - 1030) / 2 = 25 px.
                int popwidth = (displayMetrics.widthPixels - popupWindowFunds.getWidth()) / 2;

                // The popup is anchored below the toolbar and shifted up by the toolbar height, so
                // its top lines up with the toolbar's top and covers it.
                int heightPx = parentActivity.findViewById(R.id._toolbar).getHeight();
                popupWindowFunds.showAsDropDown(parentActivity.findViewById(R.id._toolbar), popwidth, -heightPx, Gravity.CENTER_HORIZONTAL);
                popupWindowFunds.setOutsideTouchable(false);
                popupWindowFunds.setClippingEnabled(false);
            }

        });

        // Same steps as the funds row, applied to the wealth popup and its error view.
        showWealthPopup.setOnClickListener(v -> {


            scrollView.fullScroll(ScrollView.FOCUS_UP);
            imm.hideSoftInputFromWindow(WhoIsThisFragment1.this.getView().getWindowToken(), 0);

            popupWindowWealth.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            view.findViewById(R.id.source_of_wealth_error).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.source_of_wealth_error)).setText("");

            if (!popupWindowWealth.isShowing()) {

                // disable everything by putting a clear mask over the screen
                RelativeLayout mask = parentActivity.findViewById(R.id.popup_mask);
                ProgressBar circularProgressBar = parentActivity.findViewById(R.id.progressbar);
                TextView progressText = parentActivity.findViewById(R.id.progress_message);

                mask.setVisibility(View.VISIBLE);
                mask.setOnTouchListener((v1, event) -> true);

                // make sure progress is not showing
                circularProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                parentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int popwidth = (displayMetrics.widthPixels - popupWindowFunds.getWidth()) / 2;

                int heightPx = parentActivity.findViewById(R.id._toolbar).getHeight();
                popupWindowWealth.showAsDropDown(parentActivity.findViewById(R.id._toolbar), popwidth, -heightPx, Gravity.CENTER_HORIZONTAL);
                popupWindowWealth.setOutsideTouchable(false);
                popupWindowWealth.setClippingEnabled(false);
            }

        });



        // get industry/sic code
        sicGroupingsList = new ArrayList<>();
        sicCodesList = new ArrayList<>();

        incomes = new ArrayList<>();

        // Android 13 and newer use the type-safe Bundle getters; older versions use
        // getSerializable with casts. Both branches read the same keys, and a missing key leaves
        // the field null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            legalEntities = pageData.getParcelableArrayList("legalEntities", LegalEntity.class);
            sicGroupingsList = pageData.getParcelableArrayList("sicGroupingsList", SICGrouping.class);
            sicCodesList = pageData.getParcelableArrayList("sicCodesList", SICCode.class);
            accounts = pageData.getParcelableArrayList("fromAccounts", AccountAndBalance.class);
            profileAccounts = pageData.getParcelableArrayList("profileAccounts", ProfileAccount.class);
            currentProfile = pageData.getSerializable("currentProfile", ProfileAccount.class);
        } else {
            legalEntities = (ArrayList<LegalEntity>) pageData.getSerializable("legalEntities");
            sicGroupingsList = (ArrayList<SICGrouping>) pageData.getSerializable("sicGroupingsList");
            sicCodesList = (ArrayList<SICCode>) pageData.getSerializable("sicCodesList");
            accounts = (ArrayList<AccountAndBalance>) pageData.getSerializable("fromAccounts");
            profileAccounts = (ArrayList<ProfileAccount>) pageData.getSerializable("profileAccounts");
            currentProfile = (ProfileAccount) pageData.getSerializable("currentProfile");
        }

        // get business income source types
        for (final TypeOfBusinessIncome type : TypeOfBusinessIncome.values()) {
            // add all except for Other
            if(!type.getText().equals(BusinessIncomeSourceType.Other.getText())) {
                // Every type except Other goes in first, so the list can be sorted and Other then
                // appended as the last entry.
                incomes.add(new TypeOfIncome(type.getText(), false));
            }
        }

        // Sorts by String.compareTo, which is case-sensitive and compares char values, so
        // uppercase initials sort before lowercase ones.
        Collections.sort(incomes, (o1, o2) ->
                o1.getText().compareTo(o2.getText()));

        // finally add Other
        incomes.add(new TypeOfIncome(BusinessIncomeSourceType.Other.getText(), false));



        // names of all income types
        int index = 0;
        // Plain array of every name, used for membership checks when restoring saved choices.
        String[] incomeNames = new String[incomes.size()];

        for (TypeOfIncome income : incomes) {
            incomeNames[index++] = income.getText();
        }


        // set selected from current
        selectedIncomes = new ArrayList<>();

        // hide because we assume others has not been selected
        otherSourceOfFunds.setVisibility(View.GONE);
        otherSourceOfFundsLabel.setVisibility(View.GONE);
        sourceOfFundsLine.setVisibility(View.GONE);

        // recover the incomes from the request
        if(!TextUtils.isEmpty(request.getWhoIsThis().getIncomeSource())) {
            // The stored source is comma-joined. A part matching a known name checks that entry,
            // and any other part is taken as free text for Other. For example, "A,xyz", where A is
            // a known name and xyz is not, checks A and Other and puts xyz into the shown Other
            // field.
            String[] selectedInc = request.getWhoIsThis().getIncomeSource().split(",");

            for(String s : selectedInc) {

                // is the income in the list?
                if(Arrays.asList(incomeNames).contains(s)) {
                    // find and add

                    for (TypeOfIncome ti : incomes) {

                        if(ti.getText().equals(s)) {
                            ti.setChecked(true);
                            // The break stops at the first entry with that text, so each stored
                            // part checks at most one entry.
                            selectedIncomes.add(ti);
                            break;
                        }

                    }

                } else {
                    // find Other and set to TRUE in the master list (incomes) and add to selectedIncomes

                    for (TypeOfIncome ti : incomes) {

                        // The unknown part becomes the Other text. With several unknown parts, the
                        // field ends up holding the last one.
                        if(ti.getText().equals(BusinessIncomeSourceType.Other.getText())) {
                            ti.setChecked(true);
                            selectedIncomes.add(ti);
                            break;
                        }

                    }

                    // other source
                    otherSourceOfFunds.setText(s);

                    // ui
                    otherSourceOfFunds.setVisibility(View.VISIBLE);
                    otherSourceOfFundsLabel.setVisibility(View.VISIBLE);
                    sourceOfFundsLine.setVisibility(View.VISIBLE);

                }
            }

            // Create the grid from the selected items
            incomeGridAdapter = new ArrayAdapter<>(parentActivity, R.layout.income_grid_layout,
                    selectedIncomes);
            incomeView.setAdapter(incomeGridAdapter);
            incomeView.requestLayout();

            // setDynamicHeight sets a height first. The block below replaces it whenever the grid
            // has items.
            setDynamicHeight(incomeView);
            // print heights
            Log.e(TAG, "IncomeView getCount() " + incomeView.getCount());
            Log.e(TAG, "SelectedIncomes size " + selectedIncomes.size());

            if (incomeView.getCount() > 0) {

                int heightItemPixel;
                ViewGroup.LayoutParams params = incomeView.getLayoutParams();

                Resources r = getResources();
                int px;

                // Count-based estimate: 19 dp per item for two or more items, else a fixed 51 dp.
                // For example, 4 items give 76 dp. The measured row height a few lines down then
                // overwrites it.
                int size = selectedIncomes.size();

                if (size > 1) {
                    heightItemPixel = size * 19;
                    px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightItemPixel, r.getDisplayMetrics());
                } else {
                    px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, r.getDisplayMetrics());
                }

                params.height = px;

                incomeSourceError.setText("");
                incomeSourceError.setVisibility(View.GONE);
                // A transparent background removes any error highlight from the grid container.
                incomeSourceLinear.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));

                pencilText_income.setError(null);
                pencilText_income.setText("Tap to select");
                pencilText_income.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                pencilText_income.postInvalidate();

                // The open row is dimmed to 0.4 alpha once there is a selection.
                showIncomePopup.setAlpha(0.4f);

                // measure one grid item to get the row height
                r = getResources();
                params = incomeView.getLayoutParams();

                int desiredWidth = View.MeasureSpec.makeMeasureSpec(incomeView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
                int desiredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                // Builds one cell with the grid's own adapter and measures it at the grid's
                // current width, giving the height of one row.
                View tempItem = incomeGridAdapter.getView(0, null, incomeView);
                tempItem.measure(desiredWidth, desiredHeight);

                // Row count (two columns, at least two rows)
                double grows;
                // Two columns per row, with at least two rows. For example, 1 item gives max(1, 2)
                // = 2 rows, and 5 items give ceil(2.5) = 3 rows.
                grows = Math.ceil(size / 2f);
                int rows = (int) Math.max(grows, 2);

                // Actual height of gridview
                params.height = rows * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, tempItem.getMeasuredHeight(), r.getDisplayMetrics());
                // add 3dp of spacing for each selected item
                params.height += ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics())) * (size);

                // The height is rows times the measured cell height, plus 3 dp per item;
                // applyDimension with COMPLEX_UNIT_PX returns its value unchanged. For example, 5
                // items with 40 px cells at density 2 give 3*40 + 5*6 = 150 px. The final height
                // rule further down replaces this.
                incomeView.setLayoutParams(params);
                incomeView.postInvalidate();

            }

        } else {
            // no incomes to display
            incomeGridAdapter = new ArrayAdapter<>(parentActivity, R.layout.income_grid_layout,
                    selectedIncomes);

            // With no stored sources, the grid starts empty and the Other field, label and line
            // stay hidden.
            incomeGridAdapter.notifyDataSetChanged();
            incomeView.setAdapter(incomeGridAdapter);
            incomeView.requestLayout();

            setDynamicHeight(incomeView);

        }


        // get business income source types
        wealths = new ArrayList<>();

        // Built the same way as incomes, from the same type values, so both master lists hold the
        // same texts in the same order.
        for (final TypeOfBusinessIncome type : TypeOfBusinessIncome.values()) {

            // add all except for Other
            if(!type.getText().equals(BusinessIncomeSourceType.Other.getText())) {
                wealths.add(new TypeOfIncome(type.getText(), false));
            }

        }

        Collections.sort(wealths, (o1, o2) ->
                o1.getText().compareTo(o2.getText()));

        // finally add Other
        wealths.add(new TypeOfIncome(BusinessIncomeSourceType.Other.getText(), false));


        // names of all wealth types
        index = 0;
        // Sized from incomes. The two master lists come from the same values with the same filter,
        // so their sizes match.
        String[] wealthNames = new String[incomes.size()];

        for (TypeOfIncome wealth : wealths) {
            wealthNames[index++] = wealth.getText();
        }

        // set selected from current
        selectedWealths = new ArrayList<>();

        // hide because we assume others has not been selected
        otherSourceOfWealth.setVisibility(View.GONE);
        otherSourceOfWealthLabel.setVisibility(View.GONE);
        sourceOfWealthLine.setVisibility(View.GONE);

        // recover the wealth sources from the request
        if(!TextUtils.isEmpty(request.getWhoIsThis().getSourceOfWealth())) {
            // Restores wealth sources with the same rules as incomes. Known names check their
            // entry, and anything else checks Other and fills the Other wealth field.
            String[] selectedWea = request.getWhoIsThis().getSourceOfWealth().split(",");

            for(String s : selectedWea) {

                // is the wealth in the list?
                if(Arrays.asList(wealthNames).contains(s)) {
                    // find and add

                    for (TypeOfIncome ti : wealths) {

                        if(ti.getText().equals(s)) {
                            ti.setChecked(true);
                            selectedWealths.add(ti);
                            break;
                        }

                    }

                } else {
                    // find Other and set to TRUE in the master list (wealths) and add to selectedWealths

                    for (TypeOfIncome ti : wealths) {

                        if(ti.getText().equals(BusinessIncomeSourceType.Other.getText())) {
                            ti.setChecked(true);
                            selectedWealths.add(ti);
                            break;
                        }

                    }

                    // other source
                    otherSourceOfWealth.setText(s);

                    // ui
                    otherSourceOfWealth.setVisibility(View.VISIBLE);
                    otherSourceOfWealthLabel.setVisibility(View.VISIBLE);
                    sourceOfWealthLine.setVisibility(View.VISIBLE);

                }
            }

            // Create the grid from the selected items
            wealthGridAdapter = new ArrayAdapter<>(parentActivity, R.layout.income_grid_layout,
                    selectedWealths);
            wealthView.setAdapter(wealthGridAdapter);
            wealthView.requestLayout();

            setDynamicHeight(wealthView);
            // print heights
            Log.e(TAG, "wealthView getCount() " + wealthView.getCount());
            Log.e(TAG, "SelectedWealths size " + selectedWealths.size());

            // Same measured two-column height as for the funds grid, also replaced by the final
            // height rule further down.
            if (wealthView.getCount() > 0) {

                int heightItemPixel;
                ViewGroup.LayoutParams params = wealthView.getLayoutParams();

                Resources r = getResources();
                int px;

                int size = selectedWealths.size();

                if (size > 1) {
                    heightItemPixel = size * 19;
                    px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightItemPixel, r.getDisplayMetrics());
                } else {
                    px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, r.getDisplayMetrics());
                }

                params.height = px;

                wealthSourceError.setText("");
                wealthSourceError.setVisibility(View.GONE);
                wealthSourceLinear.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));

                pencilText_wealth.setError(null);
                pencilText_wealth.setText("Tap to select");
                pencilText_wealth.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                pencilText_wealth.postInvalidate();

                showWealthPopup.setAlpha(0.4f);

                // measure one grid item to get the row height
                r = getResources();
                params = wealthView.getLayoutParams();

                int desiredWidth = View.MeasureSpec.makeMeasureSpec(wealthView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
                int desiredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                View tempItem = wealthGridAdapter.getView(0, null, wealthView);
                tempItem.measure(desiredWidth, desiredHeight);

                // Row count (two columns, at least two rows)
                double grows;
                grows = Math.ceil(size / 2f);
                int rows = (int) Math.max(grows, 2);

                // Actual height of gridview
                params.height = rows * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, tempItem.getMeasuredHeight(), r.getDisplayMetrics());
                // add 3dp of spacing for each selected item
                params.height += ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics())) * (size);

                wealthView.setLayoutParams(params);
                wealthView.postInvalidate();

            }

        } else {
            // no wealth sources to display
            wealthGridAdapter = new ArrayAdapter<>(parentActivity, R.layout.income_grid_layout,
                    selectedWealths);

            wealthGridAdapter.notifyDataSetChanged();
            wealthView.setAdapter(wealthGridAdapter);
            wealthView.requestLayout();

            setDynamicHeight(wealthView);

        }


        // hide functionality for legal entities
        view.findViewById(R.id.line2).setVisibility(View.GONE);
        // Legal entity selection stays hidden for every business type, together with line2, so its
        // spinner gets no adapter here.
        legalEntitySpinner.setVisibility(View.GONE);
        view.findViewById(R.id.ownedby_layout).setVisibility(View.GONE);
        view.findViewById(R.id.heldby_input_label).setVisibility(View.GONE);

        // The watchers were added earlier, so these calls write the same values back into the
        // request. A null value shows as empty text and goes back to the request as an empty
        // string.
        taxNumber.setText(request.getWhoIsThis().getTaxNumber());
        vatNumber.setText(request.getWhoIsThis().getVatNumber());
        emailAddress.setText(request.getWhoIsThis().getEmail());

        // Set progress
        WhoIsThisActivity.updateIndicators(0);

        // Currency formatter using the South African locale when the logged-in user's dialling
        // code is 27, else the device default. It keeps exactly two decimals, rounds away from
        // zero and drops grouping, so 1234.561 formats with the digits 1234.57.
        Locale selectedLocale = Locale.getDefault();
        NumberFormat nf = NumberFormat.getCurrencyInstance(AccountsActivity.loggedInUser.getIdd() == 27 ? new Locale("en", "ZA") : selectedLocale);
        nf.setMinimumIntegerDigits(1);
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.UP);
        nf.setGroupingUsed(false);


        // load sic Grouping data
        Collections.sort(sicGroupingsList, (o1, o2) ->
                o1.getDescription().trim().compareTo(o2.getDescription().trim()));

        // Groups are sorted by trimmed description before the adapter takes the list, so spinner
        // positions follow that order. The stored-industry lookup below uses positions in this
        // sorted list.
        sicGroupsAdapter = new SICGroupsAdapter(getActivity(),
                R.layout.layout_custom_spinner, sicGroupingsList);

        sicGroupSpinner.setAdapter(sicGroupsAdapter);
        sicGroupSpinner.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        // On the first view of this instance the field is null, so the industry spinner starts
        // empty until a group is selected. On a later view of the same instance, the previous list
        // is reused and sorted.
        if(sicIndustries == null || sicIndustries.isEmpty()) {
            sicIndustries = new ArrayList<>();
        } else {
            Collections.sort(sicIndustries, (o1, o2) ->
                    o1.getDescription().compareTo(o2.getDescription()));
        }

        sicIndustryAdapter = new SICIndustryAdapter(getActivity(),
                R.layout.layout_custom_spinner, sicIndustries);


        sicIndustrySpinner.setAdapter(sicIndustryAdapter);
        sicIndustrySpinner.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        // Writes the chosen industry's code into the request on every selection, including
        // selections made in code through setSelection.
        sicIndustrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {

                SICCode code = (SICCode) parent.getSelectedItem();

                request.getWhoIsThis().setIndustry(code.getCode());
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });


        // On group selection, keeps only the SIC codes whose numeric value falls inside the
        // group's "min-max" range, and selects the one matching the stored industry. For example,
        // a range "10-33" with stored industry 25 keeps codes 10 to 33 and selects 25's place in
        // that list. The bounds and every code must be digit text or parseInt throws.
        sicGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {

                SICGroupsAdapter s = ((SICGroupsAdapter) parent.getAdapter());
                SICGrouping code = s.getItem(pos);

                int min = Integer.parseInt(code.getGrouping().split("-")[0]);
                int max = Integer.parseInt(code.getGrouping().split("-")[1]);
                int sel = 0;

                int industryCode = 0;

                // Only a non-empty, all-digit stored industry is used. Otherwise industryCode
                // stays 0, and since every match also requires industryCode > 0, nothing is
                // matched.
                if(!TextUtils.isEmpty(request.getWhoIsThis().getIndustry())
                        && TextUtils.isDigitsOnly(request.getWhoIsThis().getIndustry())) {
                    industryCode = Integer.parseInt(request.getWhoIsThis().getIndustry());
                }

                sicIndustries = new ArrayList<>();

                for(int i=0; i<sicCodesList.size(); i++) {

                    SICCode sic = sicCodesList.get(i);
                    if(Integer.parseInt(sic.getCode()) >= min && Integer.parseInt(sic.getCode()) <= max) {
                        sicIndustries.add(sic);

                        // sel is an index into the filtered list, not into sicCodesList. If codes
                        // repeat, the last match wins.
                        if(industryCode > 0 && industryCode == Integer.parseInt(sic.getCode())) {
                            sel = sicIndustries.size()-1;
                        }
                    }
                }

                // A new adapter shows only this group's codes. setSelection then fires the
                // industry listener, which writes the selected code into the request, so when the
                // stored code is not in the group, position 0 is selected and its code is written.
                sicIndustryAdapter = new SICIndustryAdapter(getActivity(),
                        R.layout.layout_custom_spinner, sicIndustries);

                sicIndustrySpinner.setAdapter(sicIndustryAdapter);
                sicIndustrySpinner.setPopupBackgroundResource(R.drawable.spinner_popup_background);
                sicIndustrySpinner.invalidate();
                sicIndustrySpinner.setSelection(sel);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });


        // Selects the first group whose range holds the stored industry; that group selection then
        // filters the industries and selects the stored code. With no match, the group spinner
        // keeps its current position.
        if(!TextUtils.isEmpty(request.getWhoIsThis().getIndustry())
                && TextUtils.isDigitsOnly(request.getWhoIsThis().getIndustry())) {

            int industryCode = Integer.parseInt(request.getWhoIsThis().getIndustry());
            int min, max;

            // try to get the correct group based on industrycode
            for(int i=0; i<sicGroupingsList.size(); i++) {

                min = Integer.parseInt(sicGroupingsList.get(i).getGrouping().split("-")[0]);
                max = Integer.parseInt(sicGroupingsList.get(i).getGrouping().split("-")[1]);

                if(industryCode >= min && industryCode <= max) {
                    sicGroupSpinner.setSelection(i);
                    break;
                }
            }

        }

        Log.e(TAG, "Sic Group: " + request.getWhoIsThis().getIndustry());


        // The registeredName and tradingAs watchers already exist, so these values pass straight
        // back into the request.
        registeredName.setText(request.getWhoIsThis().getRegisteredName());
        tradingAs.setText(request.getWhoIsThis().getTradingAs());

        // The registration watcher is added only after filling, so loading the number does not
        // write it back. The hidden field for partnership and sole owner gets neither text nor a
        // watcher.
        if(registrationNo.getVisibility() == View.VISIBLE) {
            registrationNo.setText(request.getWhoIsThis().getCompanyRegistrationNumber());
            registrationNo.addTextChangedListener(new TextChanged(registrationNo));
        }

        // Recover the incomes from the request
        if(!TextUtils.isEmpty(request.getWhoIsThis().getIncomeSource())) {

            // Second pass over the stored source, on a fresh list, so entries added by the earlier
            // pass are not listed twice. Each part is matched by exact text, and an unmatched part
            // checks Other and becomes the Other text.
            selectedIncomes = new ArrayList<>();

            for(String s : request.getWhoIsThis().getIncomeSource().split(",")) {

                // check selection
                boolean isFound = false;

                // is income in the list comparison?
                for (TypeOfIncome ti : incomes) {

                    if (ti.getText().equals(s)) {
                        ti.setChecked(true);
                        selectedIncomes.add(ti);
                        isFound = true;
                        break;
                    }

                }

                if(!isFound) {

                    // find Other
                    for (TypeOfIncome ti : incomes) {

                        if (ti.getText().equals(BusinessIncomeSourceType.Other.getText())) {
                            ti.setChecked(true);
                            selectedIncomes.add(ti);
                            otherSourceOfFunds.setText(s);
                            break;
                        }

                    }
                }

            }

        }

        // The popup adapter must exist before popupWindowIncomeSource runs, because the builder
        // attaches it and copies each entry's checked flag into the list.
        incomeTypeAdapter = new IncomeTypeAdapter(getContext(), R.layout.item_popupwindow_list_with_check, incomes);
        // Added after the Other field was filled above, so the restored text is not rebuilt into
        // the request on load.
        otherSourceOfFunds.addTextChangedListener(new TextChanged(otherSourceOfFunds));
        popupWindowFunds = popupWindowIncomeSource();

        // Create the grid from the selected items
        incomeGridAdapter = new ArrayAdapter<>(parentActivity, R.layout.income_grid_layout,
                selectedIncomes);
        // New grid adapter over the restored selections. The tap handler later clears and refills
        // this same adapter.
        incomeView.setAdapter(incomeGridAdapter);
        incomeView.requestLayout();

        // notify that data has changed
        incomeGridAdapter.notifyDataSetChanged();

        int heightItemPixel;

        ViewGroup.LayoutParams params = incomeView.getLayoutParams();

        Resources r = getResources();
        int px;

        int size = selectedIncomes.size();

        // Final height rule for the grid: 19 dp per selected item when there are two or more, else
        // 51 dp. For example, 3 items give 57 dp, which is about 114 px at density 2. This
        // replaces any height set earlier in this method.
        if (size > 1) {
            heightItemPixel = size * 19;
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightItemPixel, r.getDisplayMetrics());
        } else {
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, r.getDisplayMetrics());
        }

        params.height = px;

        incomeView.setLayoutParams(params);
        incomeView.postInvalidate();

        // With at least one selection, the funds error is cleared and the open row is dimmed.
        if (incomeView.getCount() > 0) {
            incomeSourceError.setText("");
            incomeSourceError.setVisibility(View.GONE);
            incomeSourceLinear.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));

            pencilText_income.setError(null);
            pencilText_income.setText("Tap to select");
            pencilText_income.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
            pencilText_income.postInvalidate();

            showIncomePopup.setAlpha(0.4f);

        }



        // Recover the wealth sources from the request
        if(!TextUtils.isEmpty(request.getWhoIsThis().getSourceOfWealth())) {

            // Same second pass for wealth sources, again on a fresh list.
            selectedWealths = new ArrayList<>();

            for(String s : request.getWhoIsThis().getSourceOfWealth().split(",")) {


                // check selection
                boolean isFound = false;

                // is wealth in the list comparison?
                for (TypeOfIncome ti : wealths) {

                    if (ti.getText().equals(s)) {
                        ti.setChecked(true);
                        selectedWealths.add(ti);
                        isFound = true;
                        break;
                    }

                }

                if(!isFound) {

                    // find Other
                    for (TypeOfIncome ti : wealths) {

                        if (ti.getText().equals(BusinessIncomeSourceType.Other.getText())) {
                            ti.setChecked(true);
                            selectedWealths.add(ti);
                            otherSourceOfWealth.setText(s);
                            break;
                        }

                    }
                }



            }

        }


        // Built before the wealth popup for the same reason as the funds adapter.
        wealthTypeAdapter = new IncomeTypeAdapter(getContext(), R.layout.item_popupwindow_list_with_check, wealths);
        otherSourceOfWealth.addTextChangedListener(new TextChanged(otherSourceOfWealth));
        popupWindowWealth = popupWindowWealthSource();

        // Create the grid from the selected items
        wealthGridAdapter = new ArrayAdapter<>(parentActivity, R.layout.income_grid_layout,
                selectedWealths);
        wealthView.setAdapter(wealthGridAdapter);
        wealthView.requestLayout();

        // notify that data has changed
        wealthGridAdapter.notifyDataSetChanged();

        // Same final height rule as the funds grid, reusing the locals declared for it.
        size = selectedWealths.size();
        params = wealthView.getLayoutParams();

        r = getResources();

        if (size > 1) {
            heightItemPixel = size * 19;
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightItemPixel, r.getDisplayMetrics());
        } else {
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, r.getDisplayMetrics());
        }

        params.height = px;

        wealthView.setLayoutParams(params);
        wealthView.postInvalidate();

        if (wealthView.getCount() > 0) {
            wealthSourceError.setText("");
            wealthSourceError.setVisibility(View.GONE);
            wealthSourceLinear.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));

            pencilText_wealth.setError(null);
            pencilText_wealth.setText("Tap to select");
            pencilText_wealth.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
            pencilText_wealth.postInvalidate();

            showWealthPopup.setAlpha(0.4f);

        }

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the activity's static loading mask one second after resume; the mask view must
        // exist by then.
        WhoIsThisActivity.loading_Mask.postDelayed(() -> WhoIsThisActivity.loading_Mask.setVisibility(View.GONE), 1000);

    }


    /**
     * source of funds
     */
    private PopupWindow popupWindowIncomeSource() {

        // initialize a pop up window type
        popupWindowFunds = new PopupWindow(getActivity());

        // Builds the funds popup, stores it in popupWindowFunds and also returns it. The width is
        // the screen width minus 50 px, so 1080 gives 1030. The content is a header holding the
        // submit button, above a multi-choice list over incomeTypeAdapter.
        Display display = parentActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        popupWindowFunds.setWidth(width - 50);

        // the drop down list is a list view
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(popupBackground);

        // set our adapter and pass our pop up window contents
        ListView listView = new ListView(getContext());

        // set listview properties
        listView.setDividerHeight(1);

        // empty selector: no highlight on the selected list item
        StateListDrawable listSelector = new StateListDrawable();
        // An empty StateListDrawable as selector draws nothing on press or selection.
        listView.setSelector(listSelector);

        // header
        final ViewGroup headerToolBar = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.income_list_header, null, false);
        // The header height comes from the TOOLBAR_HEIGHT dimension.
        LinearLayout.LayoutParams param_currencies = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) getActivity().getResources().getDimension(R.dimen.TOOLBAR_HEIGHT));
        headerToolBar.setLayoutParams(param_currencies);

        mainLayout.addView(headerToolBar);

        // set the adapter
        listView.setAdapter(incomeTypeAdapter);
        listView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT));

        // Multiple choice makes the list track checked positions, which clickOnIncome reads back
        // on each tap.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        mainLayout.addView(listView);

        // set initial checked state
        for (int i=0; i<listView.getCount(); i++) {
            // The popup opens with the restored checks, because each entry's checked flag is
            // copied into the list's own check state.
            listView.setItemChecked(i, ((TypeOfIncome) listView.getItemAtPosition(i)).checked);
        }

        // The handler is given the list itself so it can read the checked positions.
        listView.setOnItemClickListener(clickOnIncome(listView));

        // disable everything by putting a clear mask over the screen
        RelativeLayout mask = getActivity().findViewById(R.id.popup_mask);
        // Makes the mask swallow touches; the open handler is what makes it visible.
        mask.setOnTouchListener((v, event) -> true);

        // some other visual settings for popup window
        popupWindowFunds.setFocusable(true);
        // The popup is focusable, so it takes key input and the back key dismisses it. Outside
        // touches do not dismiss it and land on the mask instead.
        popupWindowFunds.setOutsideTouchable(false);
        popupWindowFunds.setElevation(5.0f);
        popupWindowFunds.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // set submit click listener

        Button submit = (Button) mainLayout.findViewById(R.id.submit_btn);
        // Submit only closes the popup. The selection was already written into the request on each
        // tap.
        submit.setOnClickListener(v -> {

            // close popup
            dismissPopupFunds();

            // clear the mask
            mask.setVisibility(View.GONE);

        });

        // set the custom layout on the popup window
        popupWindowFunds.setContentView(mainLayout);

        // clear the mask
        popupWindowFunds.setOnDismissListener(() -> mask.setVisibility(View.GONE));

        // Callers assign the return value to the same field this method has already set.
        return popupWindowFunds;
    }

    /**
     * Dismisses the funds popup and hides the mask. Any exception is swallowed, such as the one
     * thrown when the fragment is no longer attached and getActivity returns null.
     */
    private void dismissPopupFunds() {

        try {

            if (popupWindowFunds != null) {
                popupWindowFunds.dismiss();

                // clear mask
                RelativeLayout mask = getActivity().findViewById(R.id.popup_mask);
                mask.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            // ignore
        }
    }


    /**
     * Returns the handler for taps in the funds list, whose positions are indices into incomes.
     * Each tap rebuilds selectedIncomes from the checked positions, shows the Other field when
     * Other is selected, refills the grid, writes the comma-joined source into the request and
     * resizes the grid.
     */
    private AdapterView.OnItemClickListener clickOnIncome(ViewGroup view) {

        return (parent, currentView, position, id) -> {

            // Syncs the row's checkbox with the list's own check state, which the list has already
            // toggled for this tap.
            CheckBox chk = currentView.findViewById(R.id.listItemChecked);
            chk.setChecked(((ListView) view).isItemChecked(position));

            // manually reset everything based on the checks clicked
            selectedIncomes = new ArrayList<>();
            // Positions that were never checked read as false.
            SparseBooleanArray checked = ((ListView) view).getCheckedItemPositions();

            for (int i=0; i<((ListView) view).getCount(); i++) {

                if (checked.get(i)) {
                    // Writing the flag back onto the master entry keeps it in step with the list,
                    // and the Other test below reads it through isChecked.
                    incomes.get(i).setChecked(true);
                    selectedIncomes.add(incomes.get(i));
                } else {
                    incomes.get(i).setChecked(false);
                }

            }

            // hide others first
            otherSourceOfFunds.setVisibility(View.GONE);
            otherSourceOfFundsLabel.setVisibility(View.GONE);
            sourceOfFundsLine.setVisibility(View.GONE);

            // show only if 'Other' is received and checked
            for (TypeOfIncome t : selectedIncomes) {

                // Other is the last master entry, so when it is selected it is the last item in
                // this loop.
                if (t.getText().equals(BusinessIncomeSourceType.Other.getText()) && t.isChecked()) {

                    // show
                    otherSourceOfFunds.setVisibility(View.VISIBLE);
                    otherSourceOfFundsLabel.setVisibility(View.VISIBLE);
                    sourceOfFundsLine.setVisibility(View.VISIBLE);

                    // if they are blank, focus on it to trigger the error
                    if(otherSourceOfFunds.getText() == null || otherSourceOfFunds.getText().length() == 0) {
                        otherSourceOfFunds.requestFocus();
                    }

                    break;

                } else if (t.getText().equals(BusinessIncomeSourceType.Other.getText()) && !t.isChecked()) {
                    // hide and clear

                    // hide
                    otherSourceOfFunds.setVisibility(View.GONE);
                    otherSourceOfFundsLabel.setVisibility(View.GONE);
                    sourceOfFundsLine.setVisibility(View.GONE);

                    otherSourceOfFunds.setText("");
                    otherSourceOfFunds.setError(null);

                    break;
                }
            }

            // must update the data set for the grid
            incomeGridAdapter.clear();
            // The grid adapter was made over an earlier selection list, so it is cleared and
            // refilled rather than pointed at the new list.
            incomeGridAdapter.addAll(selectedIncomes);
            incomeGridAdapter.notifyDataSetChanged();

            // add incomes to request incomeSource
            String temp = "";
            String separator = "";

            // Joins the selections with commas, putting the typed Other text in place of Other
            // when it is non-empty. For example, A and Other with xyz typed give "A,xyz"; with
            // nothing typed, Other's own text is used.
            for (TypeOfIncome t : selectedIncomes) {
                temp += separator;
                temp += t.getText().equals(BusinessIncomeSourceType.Other.getText()) && otherSourceOfFunds.getText().length() > 0
                        ? otherSourceOfFunds.getText().toString() : t.getText();
                separator = ",";
            }

            // Replaces the whole income source field in the request on every tap.
            request.getWhoIsThis().setIncomeSource(temp);


            int heightItemPixel;

            ViewGroup.LayoutParams params = incomeView.getLayoutParams();

            Resources r = getResources();
            int px;

            int size = selectedIncomes.size();

            // Same 19 dp per item or 51 dp rule as in onViewCreated, so the grid height follows
            // the selection count.
            if (size > 1) {
                heightItemPixel = size * 19;
                px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightItemPixel, r.getDisplayMetrics());
            } else {
                px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, r.getDisplayMetrics());
            }


            params.height = px;

            incomeView.setLayoutParams(params);
            incomeView.postInvalidate();

            // Errors are cleared only when something is selected. Unchecking everything leaves any
            // error as it was and the row still dimmed.
            if (incomeView.getCount() > 0) {
                incomeSourceError.setText("");
                incomeSourceError.setVisibility(View.GONE);
                incomeSourceLinear.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

                pencilText_income.setError(null);
                pencilText_income.setText("Tap to select");
                pencilText_income.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                pencilText_income.postInvalidate();

                showIncomePopup.setAlpha(0.4f);
            }


            // how did we do .. get grid height
            Log.w("RAC", "Grid height: " + incomeView.getMeasuredHeight());

        };

    }


    /**
     * source of wealth
     */
    private PopupWindow popupWindowWealthSource() {

        // initialize a pop up window type
        popupWindowWealth = new PopupWindow(getActivity());

        // Builds the wealth popup the same way as the funds popup, over wealthTypeAdapter, storing
        // it in popupWindowWealth and also returning it.
        Display display = parentActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        popupWindowWealth.setWidth(width - 50);

        // the drop down list is a list view
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(popupBackground);

        // set our adapter and pass our pop up window contents
        ListView listView = new ListView(getContext());

        // set listview properties
        listView.setDividerHeight(1);

        // empty selector: no highlight on the selected list item
        StateListDrawable listSelector = new StateListDrawable();
        listView.setSelector(listSelector);

        // header
        final ViewGroup headerToolBar = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.income_list_header, null, false);
        // The header here uses the SUB_TOOLBAR_HEIGHT dimension, and its title is set to Source of
        // wealth.
        LinearLayout.LayoutParams param_wealth = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) getActivity().getResources().getDimension(R.dimen.SUB_TOOLBAR_HEIGHT));
        ((TextView) headerToolBar.findViewById(R.id.toolbar_title)).setText("Source of wealth");
        headerToolBar.setLayoutParams(param_wealth);

        mainLayout.addView(headerToolBar);

        // set the adapter
        listView.setAdapter(wealthTypeAdapter);
        listView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT));

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        mainLayout.addView(listView);

        // set initial checked state
        for (int i=0; i<listView.getCount(); i++) {
            // The wealth popup likewise opens with the checks restored from each entry's flag.
            listView.setItemChecked(i, ((TypeOfIncome) listView.getItemAtPosition(i)).checked);
        }

        listView.setOnItemClickListener(clickOnWealth(listView));

        // disable everything by putting a clear mask over the screen
        RelativeLayout mask = getActivity().findViewById(R.id.popup_mask);
        mask.setOnTouchListener((v, event) -> true);

        // some other visual settings for popup window
        popupWindowWealth.setFocusable(true);
        popupWindowWealth.setOutsideTouchable(false);
        popupWindowWealth.setElevation(5.0f);

        popupWindowWealth.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // set submit click listener

        Button submit = (Button) mainLayout.findViewById(R.id.submit_btn);
        // Submit only closes the popup; each tap already wrote sourceOfWealth.
        submit.setOnClickListener(v -> {

            // close popup
            dismissPopupWealth();

            // clear the mask
            mask.setVisibility(View.GONE);

        });

        // set the custom layout on the popup window
        popupWindowWealth.setContentView(mainLayout);

        // clear the mask
        popupWindowWealth.setOnDismissListener(() -> mask.setVisibility(View.GONE));

        return popupWindowWealth;
    }

    /**
     * Same as dismissPopupFunds, for the wealth popup.
     */
    private void dismissPopupWealth() {

        try {

            if (popupWindowWealth != null) {
                popupWindowWealth.dismiss();

                // clear mask
                RelativeLayout mask = getActivity().findViewById(R.id.popup_mask);
                mask.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Wealth counterpart of clickOnIncome. List positions are indices into wealths, the Other
     * wealth field shows when Other is selected, and the joined result goes to sourceOfWealth.
     */
    private AdapterView.OnItemClickListener clickOnWealth(ViewGroup view) {

        return (parent, currentView, position, id) -> {

            CheckBox chk = currentView.findViewById(R.id.listItemChecked);
            chk.setChecked(((ListView) view).isItemChecked(position));

            // manually reset everything based on the checks clicked
            selectedWealths = new ArrayList<>();
            // Positions never checked read as false, as in the funds handler.
            SparseBooleanArray checked = ((ListView) view).getCheckedItemPositions();

            for (int i=0; i<((ListView) view).getCount(); i++) {

                if (checked.get(i)) {
                    wealths.get(i).setChecked(true);
                    selectedWealths.add(wealths.get(i));
                } else {
                    wealths.get(i).setChecked(false);
                }

            }

            // hide others first
            otherSourceOfWealth.setVisibility(View.GONE);
            otherSourceOfWealthLabel.setVisibility(View.GONE);
            sourceOfWealthLine.setVisibility(View.GONE);

            // show only if 'Other' is received and checked
            for (TypeOfIncome t : selectedWealths) {

                if (t.getText().equals(BusinessIncomeSourceType.Other.getText()) && t.isChecked()) {

                    // show
                    otherSourceOfWealth.setVisibility(View.VISIBLE);
                    otherSourceOfWealthLabel.setVisibility(View.VISIBLE);
                    sourceOfWealthLine.setVisibility(View.VISIBLE);

                    // if they are blank, focus on it to trigger the error
                    if(otherSourceOfWealth.getText() == null || otherSourceOfWealth.getText().length() == 0) {
                        otherSourceOfWealth.requestFocus();
                    }

                    break;

                } else if (t.getText().equals(BusinessIncomeSourceType.Other.getText()) && !t.isChecked()) {
                    // hide and clear

                    // hide
                    otherSourceOfWealth.setVisibility(View.GONE);
                    otherSourceOfWealthLabel.setVisibility(View.GONE);
                    sourceOfWealthLine.setVisibility(View.GONE);

                    otherSourceOfWealth.setText("");
                    otherSourceOfWealth.setError(null);

                    break;
                }
            }

            // must update the data set for the grid
            wealthGridAdapter.clear();
            wealthGridAdapter.addAll(selectedWealths);
            wealthGridAdapter.notifyDataSetChanged();

            // add wealth sources to request sourceOfWealth
            String temp = "";
            String separator = "";

            // For example, B and Other with xyz typed give "B,xyz"; with nothing typed, Other's
            // own text is used.
            for (TypeOfIncome t : selectedWealths) {
                temp += separator;
                temp += t.getText().equals(BusinessIncomeSourceType.Other.getText()) && otherSourceOfWealth.getText().length() > 0
                        ? otherSourceOfWealth.getText().toString() : t.getText();
                separator = ",";
            }

            // Replaces the whole wealth source field in the request on every tap.
            request.getWhoIsThis().setSourceOfWealth(temp);


            int heightItemPixel;

            ViewGroup.LayoutParams params = wealthView.getLayoutParams();

            Resources r = getResources();
            int px;

            // Same count-based height rule as the funds grid.
            int size = selectedWealths.size();

            if (size > 1) {
                heightItemPixel = size * 19;
                px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightItemPixel, r.getDisplayMetrics());
            } else {
                px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, r.getDisplayMetrics());
            }


            params.height = px;

            wealthView.setLayoutParams(params);
            wealthView.postInvalidate();

            if (wealthView.getCount() > 0) {
                wealthSourceError.setText("");
                wealthSourceError.setVisibility(View.GONE);
                wealthSourceLinear.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

                pencilText_wealth.setError(null);
                pencilText_wealth.setText("Tap to select");
                pencilText_wealth.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                pencilText_wealth.postInvalidate();

                showWealthPopup.setAlpha(0.4f);

            }


            // how did we do .. get grid height
            Log.w("RAC", "Grid height: " + wealthView.getMeasuredHeight());

        };

    }


    /**
     * Sets a grid height from its adapter's item count, and returns with no change when the grid
     * has no adapter. An even count of two rows or more, such as 4 or 6 items, takes the first
     * branch; any other count, such as 0, 2 or 5, takes the second.
     */
    private void setDynamicHeight(GridView gridView) {

        ListAdapter gridViewAdapter = gridView.getAdapter();

        if (gridViewAdapter == null) {
            return;
        }

        int items = gridViewAdapter.getCount();
        int rows = items / 2;
        int totalHeight;

        // set dynamic height for gridview
        if(rows > 1 && items % 2 == 0) {
            // two items per row, even number
            totalHeight = rows * 2130969321;
        } else {
            totalHeight = R.attr.listPreferredItemHeightSmall;
        }

        // set dynamic height
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        // The new height takes effect on the next layout pass.
        gridView.setLayoutParams(params);

        Log.w(TAG, "Gridview height set dynamically");
    }


    /**
     * Handles only successful PICK_EMAIL results. It queries the picked row for its email column
     * and puts the first row's value into the email field, whose watcher then writes it into the
     * request. The cursor is closed whether or not it had a row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (resultCode == Activity.RESULT_OK) {


            if (requestCode == PICK_EMAIL) {

                // On success, data must be non-null; its URI names the picked email row.
                Uri contactUri = data.getData();
                // Specify which fields you want your query to return
                // values for.
                String[] projection        = new String[]{
                        ContactsContract.CommonDataKinds.Email.DATA
                };

                // Perform your query - the contactUri is like a "where"
                // clause here
                Cursor cursor = parentActivity.getContentResolver().query(contactUri, projection, null, null, null);

                // Double-check that you
                // got results

                if (cursor != null && cursor.moveToFirst()) {
                    // Pull out the first column of the data requested.
                    String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));


                    // update email address
                    emailAddress.setText(email);


                }
                if (cursor != null) {
                    cursor.close();
                }

            }

        }
    }

    /**
     * Text watcher tied to one view. On each change it clears that field's error and writes the
     * new text into the matching request field, chosen by view id.
     */
    private class TextChanged  implements TextWatcher {

        /**
         * The watched view; its id selects which request field is updated.
         */
        private View view;


        TextChanged(View view){
            this.view = view;
        }


        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The check is on the runtime class, so only AppCompatEditText instances update the
            // request. A plain EditText would fall to the last branch and only log.
            if(this.view instanceof AppCompatEditText) {
                // if it's an edittext, remove error

                switch (this.view.getId()) {

                    case R.id.trading_email_address:
                        emailAddress.setError(null);
                        request.getWhoIsThis().setEmail(s.toString());
                        break;

                    case R.id.trading_tax_number:
                        taxNumber.setError(null);
                        request.getWhoIsThis().setTaxNumber(s.toString());
                        break;

                    case R.id.trading_vat_number:
                        vatNumber.setError(null);
                        request.getWhoIsThis().setVatNumber(s.toString());
                        break;

                    case R.id.trading_registration_no:
                        registrationNo.setError(null);
                        request.getWhoIsThis().setCompanyRegistrationNumber(s.toString());
                        break;

                    case R.id.registeredname_input:
                        registeredName.setError(null);
                        request.getWhoIsThis().setRegisteredName(s.toString());
                        break;

                    case R.id.trading_as_input:
                        tradingAs.setError(null);
                        request.getWhoIsThis().setTradingAs(s.toString());
                        break;

                    // Typing in the Other funds field rebuilds the whole income source string
                    // rather than patching the Other part.
                    case R.id.other_source_of_funds_input:
                        // rebuild the income source, using the typed text in place of 'Other'
                        StringBuilder sb = new StringBuilder();

                        // With text typed and Other selected, the selections are joined with
                        // commas, and Other, or any name not in the master list, is replaced by
                        // the typed text. For example, A and Other with xyz typed give "A,xyz".
                        if(s.length() > 0) {

                            boolean showFunds = false;

                            for (TypeOfIncome t : selectedIncomes) {

                                // Other is looked for in selectedIncomes, which the popup handler
                                // fills with checked entries only.
                                if (t.getText().equals(BusinessIncomeSourceType.Other.getText()) && t.isChecked()) {
                                    showFunds = true;
                                    break;
                                }

                            }

                            if (showFunds) {

                                String[] incomeNames = new String[incomes.size()];
                                int i = 0;

                                for (TypeOfIncome income : incomes) {
                                    incomeNames[i++] = income.getText();
                                }


                                for (TypeOfIncome t : selectedIncomes) {

                                    // separate each reason: use the comma
                                    if (sb.length() > 0) {
                                        sb.append(",");
                                    }

                                    // check 'Other'
                                    if (!Arrays.asList(incomeNames).contains(t.getText()) || t.getText().equals(BusinessIncomeSourceType.Other.getText())) {
                                        sb.append(s);
                                    } else {
                                        sb.append(t.getText());
                                    }

                                }

                            }

                        } else {

                            // With the field emptied, only names in the master list are kept, and
                            // that includes Other's own text. For example, A and Other give A
                            // followed by Other's text.
                            String[] incomeNames = new String[incomes.size()];
                            int i = 0;

                            for (TypeOfIncome income : incomes) {
                                incomeNames[i++] = income.getText();
                            }

                            for (TypeOfIncome t : selectedIncomes) {

                                if (Arrays.asList(incomeNames).contains(t.getText())) {
                                    if(sb.length() > 0) {
                                        sb.append(",");
                                    }
                                    sb.append(t.getText());
                                }

                            }

                        }

                        // Written on every keystroke, so the request always matches the field.
                        request.getWhoIsThis().setIncomeSource(sb.toString());
                        Log.w(TAG, "Incomes: " + sb.toString());

                        break;

                    // Other wealth text: joins each selection with commas, using the typed text in
                    // place of Other when it is non-empty and Other's own text when empty. For
                    // example, B and Other with xyz typed give "B,xyz".
                    case R.id.other_source_of_wealth_input:
                        // rebuild the source of wealth, using the typed text in place of 'Other'
                        StringBuilder sbWealth = new StringBuilder();

                        for (TypeOfIncome t : selectedWealths) {

                            if (sbWealth.length() > 0) {
                                sbWealth.append(",");
                            }

                            if (t.getText().equals(BusinessIncomeSourceType.Other.getText()) && s.length() > 0) {
                                sbWealth.append(s);
                            } else {
                                sbWealth.append(t.getText());
                            }
                        }

                        request.getWhoIsThis().setSourceOfWealth(sbWealth.toString());
                        break;



                }


            } else if (this.view instanceof Spinner) {
                Log.w(TAG, "This is a spinner");

            } else {
                Log.w(TAG, "This is a " + this.view.getClass());
            }
        }

        public void afterTextChanged(Editable s) {}

    }


}
