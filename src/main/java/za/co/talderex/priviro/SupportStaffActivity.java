/*
 * Shows a form for adding or editing one support staff member: name, phone number with a country
 * dialling code, viewer and notifier flags, and a checklist of support functions with a free-text
 * "other" entry. onCreate copies the launching intent's extras into the mainData bundle when the
 * action is "edit_business_staff". The first onResume builds and prefills the form from that
 * bundle. A contact picked from the address book fills the name and phone through
 * onActivityResult. Save runs validateInput and returns the values in a result intent with the
 * caller's action. The delete menu item returns the original extras under "delete_business_staff".
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.talderex.priviro.enums.ZeroStaffFunctions;
import za.co.talderex.priviro.types.TypeOfCountry;
import za.co.talderex.priviro.types.TypeOfSupportFunction;

public class SupportStaffActivity extends AppCompatActivity {

    private Spinner staffPhoneCountry;
    private TextInputEditText staffName;
    private TextInputEditText staffPhone;
    private String typeOfBusiness;
    private CheckBox isViewer, isNotifier;
    private ImageButton addressBook;
    private Context context;
    /**
     * Values used to prefill the form; for a new staff member it holds only typeOfBusiness, so the
     * null checks in onResume leave the other fields empty.
     */
    private Bundle mainData;
    private LinearLayout mainForm, viewerLayout, notifierLayout;
    private ListView staffFunctions;
    private SupportFunctionAdapter staffFunctionsAdapter;
    private SupportStaffActivity thisActivity;
    /**
     * Tracks whether this screen last opened or closed the soft keyboard; onOptionsItemSelected
     * uses it to choose the keyboard menu icon.
     */
    private boolean keyboardVisible = false;
    /**
     * Set in onCreateOptionsMenu, so they are null until the menu has been created.
     */
    private MenuItem deleteStaff, hideKeyboard;
    private TextInputLayout otherFunctionLayout;
    private TextInputEditText functionOtherSpecify;
    private Button btn_Cancel, btn_Submit;
    private Menu thisMenu;
    private NestedScrollView scrollView;
    private String serial;
    private Intent intentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup ActionBar and navigation ...
        setContentView(R.layout.layout_support_staff);
        thisActivity = this;
        context = this;
        serial = new UniqueInstallID().id(thisActivity);
        intentData = getIntent();
        Toolbar myToolbar = (Toolbar) findViewById(R.id.support_staff_toolbar);
        this.setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        Toolbar myBottomToolbar = (Toolbar) findViewById(R.id.support_staff_toolbar_bottom);
        mainData = new Bundle();
        mainForm = (LinearLayout) findViewById(R.id.main_form);

        staffFunctions = (ListView) findViewById(R.id.staff_functions);

        context = this;

        typeOfBusiness = getIntent().getStringExtra("typeOfBusiness");

        mainData.putString("typeOfBusiness", typeOfBusiness);
        // this is only used when the action is EDIT!!
        if (intentData.getAction().equals("edit_business_staff")) {
            mainData.putStringArrayList("staffFunctions", intentData.getStringArrayListExtra("staffFunctions"));
            mainData.putString("staffName", intentData.getStringExtra("staffName"));
            mainData.putString("staffPhone", intentData.getStringExtra("staffPhone"));
            // Without these extras the dialling code defaults to 27 and both flags default to
            // false.
            mainData.putInt("staffPhoneIDD", intentData.getIntExtra("staffPhoneIDD", 27));
            mainData.putBoolean("staffIsViewer", intentData.getBooleanExtra("staffIsViewer", false));
            mainData.putBoolean("staffIsNotifier", intentData.getBooleanExtra("staffIsNotifier", false));
        }
        // Both buttons sit in the bottom toolbar; their labels and click listeners are only set in
        // onResume.
        btn_Cancel = (Button) myBottomToolbar.findViewById(R.id.support_staff_btn_cancel);
        btn_Submit = (Button) myBottomToolbar.findViewById(R.id.support_staff_btn_save);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("CONFIG", "Configuration changed " + newConfig.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the form is built and prefilled once; later resumes keep what the user has entered
        if (staffName != null) {
            return;
        }
        // Starts empty for a new staff member, so the size check below marks no function and the
        // unknown-name loop does nothing.
        ArrayList<String> alreadySelectedFunctions = new ArrayList<>();
        if (getIntent().getAction().equals("edit_business_staff")) {
            alreadySelectedFunctions = getIntent().getStringArrayListExtra("staffFunctions");
            btn_Submit.setText("UPDATE");
        } else {
            btn_Submit.setText("ADD");
        }
        List<TypeOfSupportFunction> availableFunctions = new ArrayList<>();
        for (ZeroStaffFunctions zsf : ZeroStaffFunctions.values()) {
            TypeOfSupportFunction f = new TypeOfSupportFunction();
            f.setFunction(zsf.toString());
            // contains is case-sensitive here, while the loop below compares ignoring case.
            if (alreadySelectedFunctions.size() > 0) {
                f.setSelected(alreadySelectedFunctions.contains(zsf.toString()));
            }
            availableFunctions.add(f);
        }
        // For each incoming name, match is reset and set back to true if any enum name equals it
        // ignoring case; a name that matches none ticks the "other" row and is placed in the
        // free-text field. If several names match nothing, the field ends up holding the last one.
        boolean match = true;
        // any selected function that is not one of the known functions is shown as "other"
        for (String f : alreadySelectedFunctions) {
            match = false;
            for (ZeroStaffFunctions e : ZeroStaffFunctions.values()) {
                if (e.toString().equalsIgnoreCase(f)) {
                    match = true;
                    break;
                }
            }
            functionOtherSpecify = (TextInputEditText) findViewById(R.id.other_function_input);
            otherFunctionLayout = (TextInputLayout) findViewById(R.id.input_layout_other_specify);
            // incoming function is not in list but must be in "other"
            if (!match) {
                // Every row whose function equals "other", ignoring case, is ticked.
                for (int i=0; i<availableFunctions.size(); i++){
                    if(availableFunctions.get(i).getFunction().equalsIgnoreCase("other")) {
                        availableFunctions.get(i).setSelected(true);
                    }
                }
                functionOtherSpecify.setText(f);
                otherFunctionLayout.setVisibility(View.VISIBLE);
            }
        }

        // Assigning staffName here is what makes the guard at the top of onResume skip every later
        // resume.
        staffName = (TextInputEditText) findViewById(R.id.staff_name_input);
        staffPhoneCountry = (Spinner) findViewById(R.id.staffphone_country);
        // The three resource arrays are read in parallel by index, so each must have at least as
        // many entries as countries. Each dialling code must parse as an integer, and a missing
        // flag gives the resource ID -1.
        String[] countries = getResources().getStringArray(R.array.countries);
        TypedArray countryImages = getResources().obtainTypedArray(R.array.country_flags);
        String[] country_idd = getResources().getStringArray(R.array.country_idds);
        List<TypeOfCountry> backingData = new ArrayList<TypeOfCountry>();
        for (int c = 0; c < countries.length; c++) {
            TypeOfCountry t = new TypeOfCountry();
            t.setCountryText(countries[c]);
            t.setIdd(Integer.valueOf(country_idd[c]));
            t.setFlagResourceID(countryImages.getResourceId(c, -1));
            backingData.add(t);
        }
        CountrySelectAdapter staffPhoneCountryAdapter = new CountrySelectAdapter(thisActivity, R.layout.country_spinner_layout, backingData);
        staffPhoneCountry.setAdapter(staffPhoneCountryAdapter);

        staffPhone = (TextInputEditText) findViewById(R.id.staff_phone_input);
        isNotifier = (CheckBox) findViewById(R.id.is_notify_recipient_checkbox);
        isViewer = (CheckBox) findViewById(R.id.is_viewer_checkbox);
        notifierLayout = (LinearLayout) findViewById(R.id.is_notify_recipient_linlayout);
        viewerLayout = (LinearLayout) findViewById(R.id.is_viewer_linlayout);
        // set the phone spinner correctly
        if (mainData.get("staffPhoneIDD") != null) {
            // The stored code is looked up in country_idds, whose indexes line up with the spinner
            // rows built above. Arrays.binarySearch needs that array to be in ascending order when
            // compared as strings.
            int pos = Arrays.binarySearch(country_idd, String.valueOf(mainData.getInt("staffPhoneIDD", 27)));
            staffPhoneCountry.setSelection(pos);
        }

        staffFunctionsAdapter = new SupportFunctionAdapter(context, R.layout.income_list_layout, availableFunctions);
        Log.e("SUPPORTSTAFF", "Count: " + staffFunctionsAdapter.getCount());
        staffFunctions.setAdapter(staffFunctionsAdapter);
        final LinearLayout form = (LinearLayout) findViewById(R.id.staff_functions_list_linear_layout);
        staffFunctions.setAdapter(staffFunctionsAdapter);
        // size the list to show all items, since it sits inside a scroll view
        if (staffFunctionsAdapter.getCount() > 0) {
            View item = staffFunctionsAdapter.getView(0, null, staffFunctions);
            // Measuring with 0, 0 is an unspecified measure spec, so the row reports its natural
            // height.
            item.measure(0, 0);
            int height = item.getMeasuredHeight();

            ViewGroup.LayoutParams params = staffFunctions.getLayoutParams();
            params.height = staffFunctionsAdapter.getCount() * height;
            staffFunctions.setLayoutParams(params);
        }
        functionOtherSpecify = (TextInputEditText) findViewById(R.id.other_function_input);
        otherFunctionLayout = (TextInputLayout) findViewById(R.id.input_layout_other_specify);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_on_1);
        // A tap flips the item's selected flag and mirrors it into the ListView check state and
        // the row's checkbox. It then finds the "Other" row (exact case here) and shows the
        // free-text field with keyboard and focus, or hides it.
        staffFunctions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CheckBox itemChecked = (CheckBox) view.findViewById(R.id.listItemChecked);
                staffFunctionsAdapter.getItem(position).setSelected(
                        !staffFunctionsAdapter.getItem(position).isSelected());
                staffFunctions.setItemChecked(position, staffFunctionsAdapter.getItem(position).isSelected());
                itemChecked.setChecked(staffFunctionsAdapter.getItem(position).isSelected());
                InputMethodManager keyboardToggler = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                for(int c=0; c< staffFunctionsAdapter.getCount(); c++){
                    if(staffFunctionsAdapter.getItem(c).getFunction().equals("Other")){
                        if(staffFunctionsAdapter.getItem(c).isSelected()){
                            otherFunctionLayout.setVisibility(View.VISIBLE);
                            keyboardToggler.toggleSoftInputFromWindow(functionOtherSpecify.getWindowToken(), 0, 0);
                            scrollView.fullScroll(View.FOCUS_FORWARD);
                            functionOtherSpecify.requestFocus();
                            keyboardVisible = true;
                        } else {
                            otherFunctionLayout.setVisibility(View.GONE);
                            // Unticking "Other" discards its text, so ticking it again starts with
                            // an empty field.
                            functionOtherSpecify.setText("");
                            keyboardToggler.hideSoftInputFromWindow(staffName.getWindowToken(), 0);
                            keyboardVisible = false;
                            form.requestLayout();
                        }
                    }
                }
            }
        });
        form.requestLayout();

        notifierLayout = (LinearLayout) findViewById(R.id.is_notify_recipient_linlayout);
        viewerLayout = (LinearLayout) findViewById(R.id.is_viewer_linlayout);
        // Tapping anywhere on the row layout flips its checkbox, not only the box itself.
        notifierLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNotifier.setChecked(!isNotifier.isChecked());
            }
        });
        viewerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isViewer.setChecked(!isViewer.isChecked());

            }
        });


        // These keys exist only when the action is "edit_business_staff", so a new form stays
        // blank.
        if (mainData.get("staffName") != null) {
            staffName.setText(mainData.getString("staffName"));
        }
        if (mainData.get("staffPhone") != null) {
            staffPhone.setText(mainData.getString("staffPhone"));
        }
        if (mainData.get("staffIsViewer") != null) {
            isViewer.setChecked(mainData.getBoolean("staffIsViewer", false));
        }
        if (mainData.get("staffIsNotifier") != null) {
            isNotifier.setChecked(mainData.getBoolean("staffIsNotifier", false));
        }

        addressBook = (ImageButton) findViewById(R.id.launch_addressbook);
        addressBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            // The picked contact comes back through onActivityResult, which fills the name and
            // phone fields.
            Intent addressBook = new Intent(context, ContactListActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            addressBook.setAction("from_new_businessstaff");
            startActivityForResult(addressBook, 54327);
            }
        });


        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is returned and the screen stays open while validateInput reports a
                // problem.
                if (validateInput()) {
                Intent intent = new Intent();
                intent.setAction(getIntent().getAction());
                intent.putExtra("staffName", staffName.getText().toString());
                intent.putExtra("staffPhone", staffPhone.getText().toString());
                intent.putExtra("staffIsViewer", isViewer.isChecked());
                intent.putExtra("staffIsNotifier", isNotifier.isChecked());
                // The dialling code is read back from the "idd" text of the selected spinner row
                // and parsed to an int, so the spinner's row layout must contain that view.
                intent.putExtra("staffPhoneIDD", Integer.valueOf(((TextView) staffPhoneCountry.getSelectedView().findViewById(R.id.idd)).getText().toString()).intValue());
                ArrayList<String> staffFunctionsSelected = new ArrayList<>();
                // For the ticked "other" row, the typed text is stored instead of the word
                // "other". When the form is edited again, that text matches no enum name, so
                // onResume ticks "other" and refills the field.
                for (int t = 0; t < staffFunctions.getCount(); t++) {
                    if (((TypeOfSupportFunction) staffFunctions.getItemAtPosition(t)).isSelected()) {
                        if(((TypeOfSupportFunction) staffFunctions.getItemAtPosition(t)).getFunction().equalsIgnoreCase("other")){
                            staffFunctionsSelected.add(functionOtherSpecify.getText().toString());
                        } else {
                staffFunctionsSelected.add(((TypeOfSupportFunction) staffFunctions.getItemAtPosition(t)).getFunction());
            }
                    }
                }
                intent.putStringArrayListExtra("staffFunctions", staffFunctionsSelected);
                // The position is passed back only if the caller sent one, so the caller can tell
                // which list entry to replace.
                if (getIntent().hasExtra("staffPosition")) {
                    intent.putExtra("staffPosition", getIntent().getIntExtra("staffPosition", -1));
                }
                // When this activity is embedded in a parent activity, the result must be set on
                // the parent.
                if (getParent() == null) {
                    setResult(RESULT_OK, intent);
                } else {
                    getParent().setResult(RESULT_OK, intent);
                }
                finish();
            }
            }
        });
        // Makes onCreateOptionsMenu run again and set the delete item's visibility for the current
        // action.
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result is treated as a picked contact.
        if (resultCode == RESULT_OK) {
            staffName.setText(data.getStringExtra("ContactName"));
            new Utils(context);
            String incomingNumber = data.getStringExtra("ContactNumber");
            if (incomingNumber.startsWith("+")) {
                incomingNumber = incomingNumber.substring(1);
            }
            // replace the local country code with a leading zero
            if (incomingNumber.startsWith(String.valueOf(Utils.getCountryIDD()))) {
                incomingNumber = "0" + incomingNumber.substring(String.valueOf(Utils.getCountryIDD()).length());
            }
            staffPhone.setText(incomingNumber);
            staffPhone.requestFocus();
            InputMethodManager keyboardToggler = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            keyboardToggler.hideSoftInputFromWindow(staffPhone.getWindowToken(),0);
            keyboardVisible = false;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("MenuItem", item.getItemId() + "");
        int itemId = item.getItemId();
        // Deletion waits for the dialog's "Yes". The result carries the values the screen was
        // opened with, not any edits. staffPosition is -1 when the caller sent none.
        if (itemId == R.id.mnu_delete_staff) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                builder.setCancelable(true)
                        .setMessage("This action will delete " + getIntent().getStringExtra("staffName") + " from the list. Confirm?")
                        .setTitle("Delete relationship banker?")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
// Dismiss the dialog
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.w("DELETE", "Delete relationship banker");
                                Intent intent = new Intent();
                                intent.setAction("delete_business_staff");
                                intent.putExtra("staffName", getIntent().getStringExtra("staffName"))
                                        .putExtra("staffPhone", getIntent().getStringExtra("staffPhone"))
                                        .putExtra("staffPhoneIDD", getIntent().getIntExtra("staffPhoneIDD", 27))
                                        .putStringArrayListExtra("staffFunctions", getIntent().getStringArrayListExtra("staffFunctions"))
                                        .putExtra("staffPosition", getIntent().getIntExtra("staffPosition", -1));
                                if (getParent() == null) {
                                    setResult(RESULT_OK, intent);
                                } else {
                                    getParent().setResult(RESULT_OK, intent);

                                }
                                finish();
                            }
                        });

                AlertDialog confirmUpdate = builder.create();
                confirmUpdate.show();

        } else if (itemId == R.id.mnu_show_keyboard) {

                // toggleSoftInputFromWindow flips the keyboard, so keyboardVisible is flipped with
                // it. The icon then shows the action the next tap will perform.
                InputMethodManager keyboardToggler = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                staffName.requestFocus();
                keyboardToggler.toggleSoftInputFromWindow(staffName.getWindowToken(), 0, 0);
                keyboardVisible = !keyboardVisible;
                if (!keyboardVisible) {
                    hideKeyboard.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_keyboard_show));
                } else {
                    hideKeyboard.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_keyboard));
                }

        }
        // Returns false for every item, including the two it handles.
        return false;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        keyboardVisible = false;
    }

    /**
     * Checks name, then phone, then the "other" text, and stops at the first empty one with an
     * error and focus on it. Each field that passes has its earlier error cleared.
     */
    private boolean validateInput() {
        TextInputLayout instaffName = (TextInputLayout) findViewById(R.id.input_layout_staff_name);
        TextInputLayout instaffPhone = (TextInputLayout) findViewById(R.id.input_layout_staffCellNo);
        if (staffName.getText().length() == 0) {
            instaffName.setError("Please supply input");
            instaffName.setErrorEnabled(true);
            staffName.requestFocus();
            return false;
        } else {
            instaffName.setError("");
            instaffName.setErrorEnabled(false);
        }
        if (staffPhone.getText().length()==0) {
            instaffPhone.setError("Please supply input");
            instaffPhone.setErrorEnabled(true);
            staffPhone.requestFocus();
            return false;
        } else {
            instaffPhone.setError("");
            instaffPhone.setErrorEnabled(false);
        }
        // Only the "other" row is checked here, and it fails only when it is ticked and its text
        // is empty.
        for (int t = 0; t < staffFunctions.getCount(); t++) {
            if(((TypeOfSupportFunction) staffFunctions.getItemAtPosition(t)).getFunction().equalsIgnoreCase("other")){
                if (((TypeOfSupportFunction) staffFunctions.getItemAtPosition(t)).isSelected() && functionOtherSpecify.getText().toString().length()==0) {
                    otherFunctionLayout.setError("Required!");
                    otherFunctionLayout.setErrorEnabled(true);
                    return false;
                } else {
                    otherFunctionLayout.setError("");
                    otherFunctionLayout.setErrorEnabled(false);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.support_staff_menu, menu);
        Log.w("BOA", "Inside menu inflator");
        thisMenu = menu;
        deleteStaff = menu.findItem(R.id.mnu_delete_staff);
        hideKeyboard = menu.findItem(R.id.mnu_show_keyboard);
        // The delete item is hidden only for "new_business_staff"; any other action shows it.
        if (getIntent().getAction().equals("new_business_staff")) {
            // for a new staff member there is nothing to delete
            if (thisMenu != null)
                deleteStaff.setVisible(false);
            else
                Log.e("MENU", "ThisMenu is NULL.... but why?");
        } else {
            // CHECK FOR BUTTON IDS - IF THIS IS A EDIT FORM, SHOW THE BUTTON, IF NOT IGNORE IT
            deleteStaff.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
