/*
 * Shows a person's employment income details, filled from the fragment arguments: employer,
 * employer phone country and number, tax number, and a grid of the selected income sources. Every
 * ZeroIncomeSource value goes into incomeSources with a checked flag, and the checked ones are
 * copied into selectedSources, which backs the grid. Tapping the edit icon opens a popup list over
 * incomeSources. Each row tap toggles that entry's flag and rebuilds selectedSources and the grid
 * adapter from it. While the popup is open, an overlay panel in the hosting activity is shown with
 * its progress bar and message hidden. The done button and the popup's dismiss listener both undo
 * this.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import za.co.talderex.priviro.enums.ZeroIncomeSource;
import za.co.talderex.priviro.types.TypeOfIncome;

public class WhoAmIIncomeEmpFragment extends Fragment {

    private static Context context;

    private IncomeTypeAdapter incomeTypeAdapter;
    /**
     * Holds every ZeroIncomeSource value in enum order. It backs the popup list, so a list
     * position indexes straight into it.
     */
    private ArrayList<TypeOfIncome> incomeSources;

    private PopupWindow popupWindow;
    private static GridView sourceOfFundsGrid;
    private static TextInputEditText employer, employerPhone, taxNumber;
    private static Spinner employerCountrySpinner;
    private static CountrySpinnerAdapter employerCountryAdapter;
    private TextView incomeSourceLabel;

    private Bundle data;

    private IncomeGridAdapter incomeAdapter;
    /**
     * Holds only the checked sources and backs the grid. Each popup tap replaces it with a new
     * list.
     */
    private ArrayList<TypeOfIncome> selectedSources;

    private String TAG = "INCEMPFRAG";
    private int gridRowHeight = 0;

    public WhoAmIIncomeEmpFragment(){
        context = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("WHOAMIINC", "Inside onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.e(TAG, "Inside onCreateView");

        final WhoAmIActivity wai = ((WhoAmIActivity) getActivity());

        // The arguments must contain a non-null "incomeSource" string, because it is lowercased
        // below. The "employer", "employerPhoneCountryCode", "employerPhone" and "taxNumber"
        // entries fill the fields further down.
        data = getArguments();

        View view = inflater.inflate(R.layout.fragment_whoami_incomeemp, container, false);

        employerCountrySpinner = (Spinner) view.findViewById(R.id.employer_phone_country);

        // These three resource arrays are passed to the country adapter together. Later the stored
        // phone country code is looked up in that adapter to pick the spinner's initial position.
        String[] countries = getResources().getStringArray(R.array.countries);
        TypedArray flags = getResources().obtainTypedArray(R.array.country_flags);
        String[] idds = getResources().getStringArray(R.array.country_idds);

        employerCountryAdapter = new CountrySpinnerAdapter(getActivity(), R.layout.country_spinner_layout, countries, flags, idds);
        employerCountrySpinner.setAdapter(employerCountryAdapter);

        final ImageView tipEdit = (ImageView) view.findViewById(R.id.taptoedit_income);
        sourceOfFundsGrid = (GridView) view.findViewById(R.id.income_grid);

        employer = (TextInputEditText) view.findViewById(R.id.employerInput);
        employerPhone = (TextInputEditText) view.findViewById(R.id.empTelnoInput);
        taxNumber = (TextInputEditText) view.findViewById(R.id.sarsTaxNumber);
        incomeSourceLabel = (TextView) view.findViewById(R.id.income_label);

        Log.w(TAG, data.getString("incomeSource"));

        incomeSources = new ArrayList<>();
        selectedSources = new ArrayList<>();

        // Matching is a case-insensitive substring test, not an exact one. A source is checked
        // when its lowercased name appears anywhere in the lowercased argument. So an argument
        // listing several names separated by commas checks each of them, and a name contained
        // inside a longer listed name is checked as well.
        for(int i = 0; i < ZeroIncomeSource.values().length; i++){
            if(data.getString("incomeSource").toLowerCase().contains(ZeroIncomeSource.values()[i].toString().toLowerCase())){
                // The popup list and the grid get separate TypeOfIncome objects here. After the
                // first popup tap, selectedSources is rebuilt from the incomeSources objects
                // themselves.
                incomeSources.add(new TypeOfIncome(ZeroIncomeSource.values()[i].toString(), true));
                selectedSources.add(new TypeOfIncome(ZeroIncomeSource.values()[i].toString(), true));
            } else {
                incomeSources.add(new TypeOfIncome(ZeroIncomeSource.values()[i].toString(), false));
            }
        }

        incomeTypeAdapter = new IncomeTypeAdapter(getActivity(), R.layout.item_popupwindow_list_with_check, incomeSources);
        incomeAdapter = new IncomeGridAdapter(getActivity(), R.layout.income_grid_layout, selectedSources);

        sourceOfFundsGrid.setAdapter(incomeAdapter);

        // Assumes three columns. For example, 4 selected sources give ceil(4 / 3.0) = ceil(1.33) =
        // 2 rows, and 0 selected give 0 rows.
        double rows = Math.ceil(selectedSources.size()/3d);
        Log.e(TAG, "Sources? " + selectedSources.size());
        Log.e(TAG, "Rows  : " + rows);

        employer.setText(data.getString("employer"));
        employerCountrySpinner.setSelection(employerCountryAdapter.getPosition(data.getString("employerPhoneCountryCode")));
        employerPhone.setText(data.getString("employerPhone"));
        taxNumber.setText(data.getString("taxNumber"));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // The int cast truncates the density scale factor. A factor of 2.75 becomes 2, and 1.5
        // becomes 1.
        int densityDpi = (int) (Resources.getSystem().getDisplayMetrics().density);

        Log.w(TAG, "Metrics height: " + height);
        Log.w(TAG, "Density: " + densityDpi);
        Log.w(TAG, "OK, Height? " + (densityDpi * 20 * rows));

        // getView(0, ...) needs at least one item. With nothing selected, the grid keeps the
        // height from its layout.
        if(incomeAdapter.getCount() > 0){

            View gridElement = incomeAdapter.getView(0, null, sourceOfFundsGrid);
            // measure(0, 0) passes UNSPECIFIED in both directions, so the item reports its natural
            // height.
            gridElement.measure(0,0);
            int elementHeight = gridElement.getMeasuredHeight();

            // Integer arithmetic: a measured item of 150 px and 2 rows gives 150 * 2 = 300.
            // Adding 25 * 3 = 75 at density 3 then makes the grid 375 px high.
            int totalHeight = elementHeight * (int) rows;

            Log.w(TAG, "TotalHeight: " + totalHeight);
            Log.w(TAG, "TotalHeight/density: " + totalHeight / densityDpi);

            ViewGroup.LayoutParams layoutParams = sourceOfFundsGrid.getLayoutParams();
            layoutParams.height = totalHeight + (25 * densityDpi);

            sourceOfFundsGrid.setLayoutParams(layoutParams);
        }

        // Forces the grid to rebuild its child views with the new adapter and height.
        sourceOfFundsGrid.invalidateViews();

        // The popup is built once per view creation and reused on every tap of the edit icon.
        final PopupWindow popup = popupWindowIncomeSource();

        tipEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops a second tap from showing the popup again while it is already open.
                if (!popup.isShowing()) {

                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    RelativeLayout loadingPanel = getActivity().findViewById(R.id.loadingPanelonwhoami);
                    ProgressBar progressBar = getActivity().findViewById(R.id.progressBaronwhoami);
                    TextView loadingMessage = getActivity().findViewById(R.id.progressonwhoamI_message);

                    // The loading panel serves as a touch-blocking backdrop here. It is made
                    // visible while its progress bar and message stay hidden.
                    loadingPanel.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    loadingMessage.setVisibility(View.GONE);

                    // Block touches on the overlay behind the popup
                    loadingPanel.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });

                    // The popup is anchored below the income source label.
                    popup.showAsDropDown(incomeSourceLabel, 0, 0, Gravity.CENTER);
                }
            }
        });

        return view;
    }

    /**
     * Builds the popup as a vertical container with the inflated header on top and a
     * multiple-choice ListView over incomeTypeAdapter below it. Each call creates a new
     * PopupWindow and stores it in popupWindow, so dismissPopup acts on the most recently built
     * one.
     */
    private PopupWindow popupWindowIncomeSource() {

        // initialize a pop up window type
        popupWindow = new PopupWindow(getActivity());

        // set the popup window's width.
        popupWindow.setWidth(getResources().getInteger(R.integer.POPUP_WIDTH));

        // Container that fills the popup
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // set linearLayout's orientation, background, and weight sum.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.color.colorWhite);
        linearLayout.setWeightSum(11);

        // Create ListView
        ListView listView = new ListView(getActivity());

        // Set drawable, divider, and selector of list items
        listView.setBackgroundResource(R.color.colorWhite);
        listView.setDividerHeight(2);
        // An empty StateListDrawable draws nothing, so tapped rows show no selection highlight.
        listView.setSelector(new StateListDrawable());


        // LayoutInflater for creating the list item header
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        // Inflate the header layout to the LinearLayout
        linearLayout.addView(layoutInflater
                .inflate(R.layout.income_list_header, null, false));

        // Set adapter and the ListView layout
        listView.setAdapter(incomeTypeAdapter);

        // -1 is MATCH_PARENT for both width and height.
        listView.setLayoutParams(new AbsListView.LayoutParams(-1, -1));

        // Set multiple choice and ListView's item click listener
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // With items not focusable, row taps go to the list's item click listener rather than to
        // focusable children inside the row.
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(onIncomeItemClickListener());

        // Seeds the list's checked states from the flags set in onCreateView.
        for (int i = 0; i < this.incomeSources.size(); i++) {
            listView.setItemChecked(i, this.incomeSources.get(i).checked);
        }

        linearLayout.addView(listView);

        // Set focusable and outside touchable.
        popupWindow.setFocusable(true);
        // A touch outside the popup dismisses it, which runs the dismiss listener below.
        popupWindow.setOutsideTouchable(true);

        // Shadow
        popupWindow.setElevation(15);

        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        linearLayout.setLayoutParams(params);

        // The done button belongs to the inflated header, so it is found through the container.
        TextView doneButton = linearLayout.findViewById(R.id.incomeppp_ok);                //done overlay dialog button.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.w(TAG, "Should dismiss popup");

                // dismissPopup already hides the overlay. The lines that follow set the same
                // visibilities again.
                dismissPopup();

                RelativeLayout loadingPanel = getActivity().findViewById(R.id.loadingPanelonwhoami);
                ProgressBar progressBar = getActivity().findViewById(R.id.progressBaronwhoami);
                TextView loadingMessage = getActivity().findViewById(R.id.progressonwhoamI_message);

                loadingPanel.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadingMessage.setVisibility(View.VISIBLE);
            }
        });

        popupWindow.setContentView(linearLayout);

        // Handles closes that do not go through the done button, such as an outside touch. The
        // overlay is hidden and the progress bar and message are shown again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                RelativeLayout loadingPanel = getActivity().findViewById(R.id.loadingPanelonwhoami);
                ProgressBar progressBar = getActivity().findViewById(R.id.progressBaronwhoami);
                TextView loadingMessage = getActivity().findViewById(R.id.progressonwhoamI_message);

                loadingPanel.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadingMessage.setVisibility(View.VISIBLE);
            }
        });

        return popupWindow;
    }

    /**
     * Each tap flips one source's flag and then rebuilds the grid from every flag, so the grid
     * always matches incomeSources.
     */
    private AdapterView.OnItemClickListener onIncomeItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Log.w("ITEM", "Item checked");

                CheckBox checkedItem = v.findViewById(R.id.listItemChecked);
                // The row's CheckBox is toggled by hand, and its new state becomes the source of
                // truth for the flag.
                checkedItem.setChecked(!checkedItem.isChecked());

                // The header is added to the container, not as a list header view, so position
                // lines up directly with incomeSources.
                incomeSources.get(position).checked = checkedItem.isChecked();

                incomeAdapter.notifyDataSetChanged();

                int gridHeight = gridRowHeight;

                if(sourceOfFundsGrid != null){

                    Log.w("RAC", "IncomeView is not null - this should work");

                    StringBuilder stringBuilder = new StringBuilder();

                    // The list is rebuilt in enum order. The grid therefore follows the enum's
                    // order, not the order of the taps, and now shares TypeOfIncome objects with
                    // incomeSources.
                    selectedSources = new ArrayList<>();

                    for(int i = 0; i < incomeSources.size(); i++){

                        if(incomeSources.get(i).checked){

                            // Joins the checked names with commas for the log line. Two checked
                            // sources give "A,B" (using placeholder names), with no trailing
                            // comma.
                            if(stringBuilder.length() > 0){
                                stringBuilder.append(",");
                            }

                            stringBuilder.append(incomeSources.get(i).text);

                            selectedSources.add(incomeSources.get(i));

                        }
                    }
                    Log.d("RAC", "Values: " + stringBuilder);
                }

                // A fresh adapter over the new list replaces the old one on the grid. The grid's
                // layout height is not recalculated here.
                incomeAdapter = new IncomeGridAdapter(getActivity(), R.layout.income_grid_layout, selectedSources);
                incomeAdapter.notifyDataSetChanged();
                sourceOfFundsGrid.setAdapter(incomeAdapter);

                int count = sourceOfFundsGrid.getCount();

                Log.w("RAC", "Grid height: " + sourceOfFundsGrid.getMeasuredHeight());


            }
        };
    }

    /**
     * Does nothing when no popup has been built. Any exception from dismissing or from looking up
     * the activity's views is caught and dropped.
     */
    private void dismissPopup(){
        try{
            if (this.popupWindow != null){

                popupWindow.dismiss();

                RelativeLayout loadingPanel = getActivity().findViewById(R.id.loadingPanelonwhoami);
                ProgressBar progressBar = getActivity().findViewById(R.id.progressBaronwhoami);
                TextView loadingMessage = getActivity().findViewById(R.id.progressonwhoamI_message);

                loadingPanel.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadingMessage.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){}
    }

    /**
     * On focus gain, this builds and shows a brand-new popup and raises the overlay. On focus
     * loss, it hides the overlay and dismisses the popup held in popupWindow.
     */
    private View.OnFocusChangeListener showPopupOnFocus(){
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){

                    // A freshly built popup is never showing, so the check below always passes.
                    final PopupWindow sqPopupWindow = popupWindowIncomeSource();

                    if (!sqPopupWindow.isShowing()) {
                        sqPopupWindow.showAsDropDown(incomeSourceLabel, 0, 0, Gravity.CENTER);

                        RelativeLayout loadingPanel = getActivity().findViewById(R.id.loadingPanelonwhoami);
                        ProgressBar progressBar = getActivity().findViewById(R.id.progressBaronwhoami);
                        TextView loadingMessage = getActivity().findViewById(R.id.progressonwhoamI_message);

                        loadingPanel.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        loadingMessage.setVisibility(View.GONE);
                    }

                } else {
                    try {
                        RelativeLayout loadingPanel = getActivity().findViewById(R.id.loadingPanelonwhoami);
                        ProgressBar progressBar = getActivity().findViewById(R.id.progressBaronwhoami);
                        TextView loadingMessage = getActivity().findViewById(R.id.progressonwhoamI_message);

                        loadingPanel.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        loadingMessage.setVisibility(View.VISIBLE);

                        dismissPopup();
                    }catch (Exception e){}

                }
            }
        };
    }

    /**
     * Sizes the grid to one item's height times a row count based on five items per row. The
     * adapter must have at least one item, because item 0 is measured. With 12 items and a 100 px
     * item, integer division gives 12 / 5 + 1 = 3, so the height is 300 px.
     */
    private void setDynamicHeight(GridView mListView) {

        ListAdapter mListAdapter = mListView.getAdapter();
        if (mListAdapter == null) {
            return;
        }

        int height = 0;
        int items = mListAdapter.getCount();
        View listItem = mListAdapter.getView(0, null, mListView);

        listItem.measure(0, 0);
        height = listItem.getMeasuredHeight();


        // With five or fewer items the height stays at one item. Ten items give 10 / 5 + 1 = 3
        // rows.
        if(items > 5){
            height = height * ((items/5) +1);
        }

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = height;
        mListView.setLayoutParams(params);
    }

}
