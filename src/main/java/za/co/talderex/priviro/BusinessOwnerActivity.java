/*
 * Lets the user add or edit one business owner (name, phone with country dialing code, roles, and
 * authoriser, viewer and notification flags) and hands the result back to the calling activity.
 * onCreate copies any owner passed in for editing into the mainData bundle. onResume rebuilds the
 * country spinner and role list, then fills empty fields from mainData. The submit button runs
 * validateInput and returns a bundle under "data", while the delete menu item returns a
 * "delete_business_owner" result instead. The address-book button fills name and phone from a
 * picked contact through onActivityResult.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.talderex.priviro.types.TypeOfCountry;
import za.co.talderex.priviro.types.TypeOfOwnerRole;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRole;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;

public class BusinessOwnerActivity extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener {

    private OwnerRolesAdapter ownerRolesAdapter;
    private Intent intentData;
    private Menu thisMenu;
    /**
     * Set in onCreateOptionsMenu, so both are null until the menu has been created.
     */
    private MenuItem deleteOwner, hideKeyboard;
    /**
     * Page whose fields validateInput checks; only page 0 has checks, and this field starts at 0.
     */
    private int currentPage;
    private BusinessOwnerActivity thisActivity;
    private ListView ownerRoles;
    private TextInputEditText ownerName, ownerPhone, authAbove;
    private Spinner ownerPhoneCountry;
    private CheckBox isOwnerAuthorisor, isOwnerViewer, isNotifyRecipient;
    private LinearLayout authAboveLayout;
    private LinearLayout viewer_layout, autoriser_layout, notifyRecipient_layout;
    /**
     * Working copy of the owner's values, filled from the incoming owner in onCreate and by
     * validateInput. onResume reads it back to fill empty fields, and the delete dialog reads it
     * to build its result.
     */
    private Bundle mainData;
    private Button btn_Cancel;
    private Button btn_Submit;
    private ImageButton addressBook;
    private Context context;
    /**
     * Starts false and flips on each press of the keyboard menu item, which uses it to pick the
     * icon.
     */
    private boolean keyboardVisible;
    private LinearLayout role_layout, l_roles;
    private String typeOfBusiness;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_business_owner);
        thisActivity = this;
        context = this;
        intentData = getIntent();
        Toolbar toolbar = findViewById(R.id.business_owner_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        final Toolbar toolbarbottom = (Toolbar) findViewById(R.id.business_owner_toolbar_bottom);
        mainData = new Bundle();
        ownerRoles = findViewById(R.id.owner_roles);
        context = this;
        typeOfBusiness = getIntent().getStringExtra("typeOfBusiness");
        mainData.putString("typeOfBusiness", typeOfBusiness);
        ArrayList<TypeOfOwnerRole> ownerRolesInCurrentBusiness = new ArrayList<>();
        // Only an edit request carries an owner; for a new owner mainData holds nothing but
        // typeOfBusiness, so onResume leaves the fields blank. The action comparison ignores case.
        if(intentData.getAction().equalsIgnoreCase("edit_business_owner")) {
            OwnerRole or = (OwnerRole)intentData.getBundleExtra("owner").getSerializable("owner");
            ArrayList<OwnerRoleType> listOfRoles = (ArrayList<OwnerRoleType>)or.getOwnerRoleTypes();
            // Every role the owner already has is marked selected, so the list built in onResume
            // shows them checked; roles the owner lacks are not added at all.
            for (OwnerRoleType r : listOfRoles) {
                TypeOfOwnerRole ownerRole = new TypeOfOwnerRole();
                ownerRole.setRole(r.getText());
                ownerRole.setSelected(true);
                ownerRolesInCurrentBusiness.add(ownerRole);
            }
            mainData.putSerializable("ownerRoles",ownerRolesInCurrentBusiness);
            mainData.putString("ownerPreferredName",or.getPreferredName());
            mainData.putString("ownerName",or.getName());
            mainData.putString("ownerSurname",or.getSurname());
            mainData.putString("ownerPhone",or.getOwnerPhoneNumber());
            // The stored country code is a string; Integer.valueOf throws NumberFormatException if
            // it is blank or not a plain integer.
            mainData.putInt("ownerPhoneIDD",Integer.valueOf(or.getOwnerPhoneCountryCode()));
            mainData.putBoolean("ownerIsPrincipal", or.isMandatedOfficial());
            // -1 marks a missing position; the delete result passes it on as ownerPos.
            mainData.putInt("ownerPosition", intentData.getIntExtra("ownerPosition",-1));
        }
        Log.w("FROM BusinessOwnAct","Owner Roles size: " + ownerRolesInCurrentBusiness.size() );
        // Both buttons live in the bottom toolbar; their listeners are attached in onResume, which
        // runs after this.
        btn_Cancel = toolbarbottom.findViewById(R.id.business_owner_btn_cancel);
        btn_Submit = toolbarbottom.findViewById(R.id.business_owner_btn_save);
    }

    /**
     * Checks the required fields in order and stops at the first empty one, so the phone error
     * only appears once a name is given. Each passing value is copied into mainData, and the
     * selected country's dialing code is stored as ownerPhoneIDD.
     */
    private boolean validateInput() {
        NestedScrollView scroll_on_1 = findViewById(R.id.scroll_on_1);
        // Only page 0 has checks; any other page passes straight through to true.
        if (currentPage == 0) {
            // Views are looked up again on each call rather than relying on the fields set in
            // onResume.
            ownerName = findViewById(R.id.owner_name_input);
            ownerPhoneCountry = findViewById(R.id.ownerphone_country);
            ownerPhone = findViewById(R.id.owner_phone_input);

            isOwnerAuthorisor = findViewById(R.id.is_authorisor_checkbox);
            isOwnerViewer = findViewById(R.id.is_viewer_checkbox);
            isNotifyRecipient = findViewById(R.id.is_notify_recipient_checkbox);
            authAbove = findViewById(R.id.owner_authabove_input);
            authAboveLayout = findViewById(R.id.addowner_linlayout_5);
            TextInputLayout name_input_layout = findViewById(R.id.input_layout_owner_name);
            TextInputLayout owner_phone_input_layout = findViewById(R.id.input_layout_ownerCellNo);


            if (ownerName.getText().length() == 0) {
                name_input_layout.setError("Please supply input");
                name_input_layout.setErrorEnabled(true);
                ownerName.requestFocus();
                // The scroll is posted so it runs after the focus request has been handled, then
                // moves to the name field's top offset.
                scroll_on_1.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll_on_1.scrollTo(0, ownerName.getTop());
                    }
                });
                return false;
            } else {
                name_input_layout.setError("");
                name_input_layout.setErrorEnabled(false);
                mainData.putString("ownerName", ownerName.getText().toString());
            }
            if (ownerPhone.getText().length() == 0){
                owner_phone_input_layout.setError("Please supply input");
                owner_phone_input_layout.setErrorEnabled(true);
                ownerPhone.requestFocus();
                return false;
            }else{
                owner_phone_input_layout.setError("");
                owner_phone_input_layout.setErrorEnabled(false);
                mainData.putString("ownerPhone", ownerPhone.getText().toString());
            }
            int countryidd;
            // The cast relies on the spinner holding TypeOfCountry items, as the adapter set in
            // onResume supplies.
            TypeOfCountry selectedCountry = (TypeOfCountry)ownerPhoneCountry.getSelectedItem();
            countryidd = selectedCountry.getIdd();
            mainData.putInt("ownerPhoneIDD", countryidd);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Log.d("MenuItem", "" + menuItem.getItemId());
        if (menuItem.getItemId() == R.id.mnu_delete_owner) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
            // Cancel only closes the dialog; Yes returns the owner's stored values so the caller
            // can find and remove that owner.
            alertDialogBuilder.setCancelable(true)
                    .setMessage("This action will delete " + mainData.getString("ownerName") + " from the list. Confirm?")
                    .setTitle("Delete Business Owner?")
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intentdata = new Intent();
                            intentdata.setAction("delete_business_owner");
                            Bundle b = new Bundle();
                            // These come from mainData, that is the values loaded in onCreate or
                            // last validated, not from whatever is typed in the fields now.
                            b.putString("ownerName", mainData.getString("ownerName"));
                            b.putString("ownerPhone", mainData.getString("ownerPhone"));
                            // Falls back to 27 when no code was stored, and sends the code as a
                            // string.
                            b.putString("ownerPhoneIDD", String.valueOf(mainData.getInt("ownerPhoneIDD", 27)));
                            intentdata.putExtra("data", b).putExtra("ownerPos", mainData.getInt("ownerPosition", -1));
                            // When this activity is hosted inside a parent, the result must be set
                            // on the parent to reach the caller.
                            if (getParent() == null) {
                                setResult(RESULT_OK, intentdata);
                            } else {
                                getParent().setResult(RESULT_OK, intentdata);
                            }
                            BusinessOwnerActivity.this.finish();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }else if (menuItem.getItemId() == R.id.mnu_show_keyboard) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            findViewById(R.id.owner_name_input).requestFocus();
            // Toggles the soft keyboard for the name field's window; the flag below flips to match
            // and picks the icon, showing the show-keyboard icon when the flag says hidden.
            inputMethodManager.toggleSoftInputFromWindow(findViewById(R.id.owner_name_input).getWindowToken(), 0, 0);
            keyboardVisible ^= true;
            if (!keyboardVisible) {
                hideKeyboard.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_keyboard_show));
            }else {
                hideKeyboard.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_keyboard));
            }
            // Redraws the menu, which reruns onCreateOptionsMenu and fetches the items again.
            BusinessOwnerActivity.this.invalidateOptionsMenu();
        }
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.business_owner_menu, menu);
        Log.w("BOA", "Inside menu inflator");
        thisMenu = menu;
        deleteOwner = thisMenu.findItem(R.id.mnu_delete_owner);
        hideKeyboard = thisMenu.findItem(R.id.mnu_show_keyboard);
        // Deletion is offered only when editing an owner who is not the principal. The principal
        // flag is read from the intent extra, not from mainData. For example, action
        // "new_business_owner" hides delete whatever the flag says.
        if (getIntent().getAction().equals("new_business_owner") || getIntent().getBooleanExtra("ownerIsPrincipal", false)) {
            if (thisMenu != null){
                deleteOwner.setVisible(false);
            }else{
                Log.e("MENU", "ThisMenu is NULL.... but why?");
            }

        }else{
            deleteOwner.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("CONFIG", "Configuration changed " + newConfig.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<TypeOfOwnerRole> list1 = new ArrayList<>();
        // The submit label shows UPDATE when editing and ADD otherwise.
        if(getIntent().getAction().equalsIgnoreCase("edit_business_owner")) {
            OwnerRole or = (OwnerRole)getIntent().getBundleExtra("owner").getSerializable("owner");
            ArrayList<OwnerRoleType> listOfRoles = (ArrayList<OwnerRoleType>)or.getOwnerRoleTypes();
            btn_Submit.setText("UPDATE");
        }else {
            btn_Submit.setText("ADD");
        }

        List<TypeOfOwnerRole> ownerRolesInCurrentBusiness = new ArrayList<>();
        // Without saved roles, as for a new owner, the list starts empty.
        if (mainData.getSerializable("ownerRoles") != null) {
            ownerRolesInCurrentBusiness = (List<TypeOfOwnerRole>) mainData.getSerializable("ownerRoles");
        }

        ownerName = findViewById(R.id.owner_name_input);
        ownerPhoneCountry = findViewById(R.id.ownerphone_country);
        ownerPhone = findViewById(R.id.owner_phone_input);

        isOwnerAuthorisor = findViewById(R.id.is_authorisor_checkbox);
        isOwnerViewer = findViewById(R.id.is_viewer_checkbox);
        isNotifyRecipient = findViewById(R.id.is_notify_recipient_checkbox);
        authAbove = findViewById(R.id.owner_authabove_input);
        authAboveLayout = findViewById(R.id.addowner_linlayout_5);

        ownerPhoneCountry = findViewById(R.id.ownerphone_country);
        // The three resource arrays are parallel: entry i of each describes one country, so they
        // need the same length and order, and each code must parse as an integer.
        String[] s_countries = getResources().getStringArray(R.array.countries);
        TypedArray flags = getResources().obtainTypedArray(R.array.country_flags);
        String[] s_ccodes = getResources().getStringArray(R.array.country_idds);
        List<TypeOfCountry> listCountries = new ArrayList<TypeOfCountry>();
        for (int i = 0; i < s_countries.length; i++) {
            TypeOfCountry country = new TypeOfCountry();
            country.setCountryText(s_countries[i]);
            country.setIdd(Integer.valueOf(s_ccodes[i]));
            // -1 is the fallback when a flag entry is not a resource.
            country.setFlagResourceID(flags.getResourceId(i, -1));
            listCountries.add(country);
        }
        CountrySelectAdapter adapter3 = new CountrySelectAdapter(thisActivity, R.layout.country_spinner_layout, listCountries);
        ownerPhoneCountry.setAdapter(adapter3);
        if (mainData.get("ownerPhoneIDD") != null) {
            // The found index doubles as the spinner position because listCountries is built in
            // array order. A missing code gives -1.
            int pos = Arrays.asList(s_ccodes).indexOf(String.valueOf(mainData.getInt("ownerPhoneIDD", 27)));
            ownerPhoneCountry.setSelection(pos);
        }

        ownerRolesAdapter = new OwnerRolesAdapter(thisActivity, R.layout.income_list_layout, ownerRolesInCurrentBusiness);
        ownerRoles = findViewById(R.id.owner_roles);
        ownerRoles.setAdapter(ownerRolesAdapter);
        LinearLayout linearLayout = findViewById(R.id.owner_roles_listview_layout);

        // Sets the list's height to fit every row so it does not scroll on its own inside the
        // scroll view. It measures only the first row and assumes all rows have that height. For
        // example, rows of 48 px, a 2 px divider, 3 roles and 1 dp = 2 px give 48*3 + 2*3 + 2*3 =
        // 156 px.
        if(ownerRolesAdapter.getCount() > 0) {
            // Before the first layout pass this width may still be 0.
            int desiredWidth = ownerRoles.getMeasuredWidth();
            View listItem = ownerRolesAdapter.getView(0, null, ownerRoles);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            ViewGroup.LayoutParams params = ownerRoles.getLayoutParams();
            params.height = listItem.getMeasuredHeight() * (ownerRolesAdapter.getCount()) + ownerRoles.getDividerHeight() * (ownerRolesAdapter.getCount() );
            int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            params.height = params.height + (px2 * ownerRolesAdapter.getCount());
            Log.w("ContentValues", "Height: " + params.height);
            ownerRoles.setLayoutParams(params);
            ownerRoles.requestLayout();
        }

        ownerRoles.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox cb = view.findViewById(R.id.listItemChecked);
                // Toggles the model's selected flag first, then mirrors it onto the list's checked
                // state and the row checkbox, so submit can read selection from the adapter items.
                ownerRolesAdapter.getItem(position).setSelected(!ownerRolesAdapter.getItem(position).isSelected());
                ownerRoles.setItemChecked(position, ownerRolesAdapter.getItem(position).isSelected());
                cb.setChecked(ownerRolesAdapter.getItem(position).isSelected());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping a role also closes the keyboard that may be open for the name field.
                imm.hideSoftInputFromWindow(ownerName.getWindowToken(), 0);
            }
        });

        viewer_layout = findViewById(R.id.is_viewer_linlayout);
        autoriser_layout = findViewById(R.id.is_authorisor_linlayout);
        notifyRecipient_layout = findViewById(R.id.is_notify_recipient_linlayout);
        // Tapping anywhere on a flag row toggles its checkbox.
        viewer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOwnerViewer.setChecked(!isOwnerViewer.isChecked());
            }
        });
        autoriser_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOwnerAuthorisor.setChecked(!isOwnerAuthorisor.isChecked());
                // The limit field is shown only for authorisers and gets focus when it appears.
                authAboveLayout.setVisibility(isOwnerAuthorisor.isChecked() ? View.VISIBLE : View.GONE);
                if (isOwnerAuthorisor.isChecked()) {
                    authAbove.requestFocus();
                }
            }
        });
        notifyRecipient_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNotifyRecipient.setChecked(!isNotifyRecipient.isChecked());
            }
        });
        isOwnerAuthorisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A direct tap has already toggled the checkbox, so its current state is used as
                // is.
                authAboveLayout.setVisibility(((CheckBox) v).isChecked() ? View.VISIBLE : View.GONE);
                authAbove.requestFocus();
            }
        });
        // Fields are filled only while empty, so a resume does not overwrite what the user typed
        // or a contact just picked in onActivityResult.
        if (mainData.get("ownerName") != null && ownerName.getText().length() == 0) {
            ownerName.setText(mainData.getString("ownerName"));
        }
        if (mainData.get("ownerPhone") != null && ownerPhone.getText().length() == 0) {
            ownerPhone.setText(mainData.getString("ownerPhone"));
        }
        if (mainData.get("ownerIsAuthorisor") != null) {
            isOwnerAuthorisor.setChecked(mainData.getBoolean("ownerIsAuthorisor", false));
        }
        // Brings the limit field's visibility in line with the authoriser box after any restore.
        authAboveLayout.setVisibility(isOwnerAuthorisor.isChecked() ? View.VISIBLE : View.GONE);
        if (mainData.get("ownerAuthAbove") != null) {
            // The limit is shown in Double's string form, for example 5000.0.
            authAbove.setText(String.valueOf(mainData.getDouble("ownerAuthAbove", 0.00d)));
        }
        if (mainData.get("ownerIsViewer") != null) {
            isOwnerViewer.setChecked(mainData.getBoolean("ownerIsViewer", false));
        }
        if (mainData.get("ownerIsNotifier") != null) {
            isNotifyRecipient.setChecked(mainData.getBoolean("ownerIsNotifier", false));
        }
        addressBook = findViewById(R.id.launch_addressbook);
        if (getIntent().getBooleanExtra("ownerIsPrincipal", false)) {
            // INVISIBLE keeps the button's space in the layout while hiding it for the principal
            // owner.
            addressBook.setVisibility(View.INVISIBLE);
        }
        addressBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(thisActivity, ContactListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setAction("from_new_businessowner");
                // Any RESULT_OK reply is handled in onActivityResult, which does not check this
                // request code.
                startActivityForResult(intent, 54321);
            }
        });
        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessOwnerActivity.this.finish();
            }
        });
        btn_Submit.setOnClickListener(new View.OnClickListener() {
            // Builds the result bundle only after validateInput passes. The action echoes the
            // incoming one so the caller can tell an add from an edit.
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    Intent intentdata = new Intent();
                    Bundle b = new Bundle();
                    intentdata.setAction(getIntent().getAction());
                    b.putString("ownerName", ownerName.getText().toString());
                    b.putString("ownerPhone", ownerPhone.getText().toString());
                    // Always false from this screen.
                    b.putBoolean("mandatedOfficial", false);
                    // The code is read from the idd text view of the spinner's selected row and
                    // round-tripped through Integer, so "027" becomes "27" and non-numeric text
                    // throws.
                    b.putString("ownerPhoneIDD", String.valueOf(Integer.valueOf(((TextView) ownerPhoneCountry.getSelectedView().findViewById(R.id.idd)).getText().toString())));
                    ArrayList<TypeOfOwnerRole> ownerRoles = new ArrayList<>();
                    // Only roles still selected in the adapter are returned.
                    for (int i = 0; i < ownerRolesAdapter.getCount(); i++) {
                        if (ownerRolesAdapter.getItem(i).isSelected()) {
                            ownerRoles.add(ownerRolesAdapter.getItem(i));
                        }
                    }
                    b.putSerializable("ownerRoles", ownerRoles);
                    b.putBoolean("ownerIsAuthorisor", isOwnerAuthorisor.isChecked());
                    if (authAbove.getText().length() > 0) {
                        // A non-numeric limit throws NumberFormatException, while an empty one is
                        // sent as 0.0.
                        b.putDouble("authAbove", Double.valueOf(authAbove.getText().toString()));
                    } else {
                        b.putDouble("authAbove", 0.00d);
                    }
                    b.putBoolean("ownerIsNotifier", isNotifyRecipient.isChecked());
                    b.putBoolean("ownerIsViewer", isOwnerViewer.isChecked());
                    // The position is passed back only when the caller supplied one, so a new
                    // owner's bundle has no ownerPosition.
                    if(BusinessOwnerActivity.this.getIntent().hasExtra("ownerPosition")) {
                        b.putInt("ownerPosition", getIntent().getIntExtra("ownerPosition", -1));
                    }
                    intentdata.putExtra("data", b);
                    if (getParent() == null) {
                        setResult(RESULT_OK, intentdata);
                    } else {
                        getParent().setResult(RESULT_OK, intentdata);
                    }
                    BusinessOwnerActivity.this.finish();
                }
            }
        });
        // Recreates the menu so the delete item's visibility is worked out again.
        BusinessOwnerActivity.this.invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Takes a picked contact's name and number. onResume runs after this and fills only empty
        // fields, so the picked values are kept.
        if (resultCode == RESULT_OK) {
            String s_name = intent.getStringExtra("ContactName");
            Utils utils = new Utils(context);
            //set Name
            ownerName.setText(s_name);

            String s_number = intent.getStringExtra("ContactNumber");
            // For example, if Utils.getCountryIDD() returns 27, "+27821234567" becomes
            // "27821234567" here and then "0821234567" below. Numbers with another country code
            // keep that code, minus the plus.
            s_number = s_number.startsWith("+") ? s_number.substring(1) : s_number;
            // Replace the local country code prefix with a leading zero
            s_number = s_number.startsWith(String.valueOf(Utils.getCountryIDD())) ? "0" + s_number.substring(String.valueOf(Utils.getCountryIDD()).length()) : s_number;
            ownerPhone.setText(s_number);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ownerName.getWindowToken(), 0);
        }
    }
}
