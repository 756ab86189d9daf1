/*
 * Screen for inviting a staff member or friend, built as a form of spinners and text fields themed
 * from the saved preference. onCreate applies the theme before setting the layout, tints the
 * toolbar and dropdown icons, and fills the title, ID document, country code and nationality
 * spinners. Choosing a document type shows or hides the expiry date and passport fields. The
 * expiry field opens a date picker instead of a keyboard. The contact icons beside the two cell
 * number labels open the contacts picker, and onActivityResult writes the chosen number,
 * normalized to local form, into the matching field.
 */
package za.co.talderex.priviro;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.TypeOfCountry;
import za.co.torbeto.phoenix.common.global.customer.enums.IdDocType;
import za.co.torbeto.phoenix.common.global.general.enums.Title;

public class InviteFriends extends AppCompatActivity {

    private String TAG = "INVITE_FRIEND_STAFF";
    /**
     * Set at construction and set again at the start of onCreate; both hold this activity, which
     * the adapters and preference lookups use as their context.
     */
    private Context context = InviteFriends.this;
    private InviteFriends thisActivity;
    private SharedPreferences sharedPreferences;

    // Main
    private Spinner recipientGroup;
    private Spinner recipientList;
    private Spinner title;
    private Spinner documentType;
    private Spinner nationality;
    private Spinner cellCountry;
    private Spinner confirmCellCountry;
    private EditText cellNo;
    private EditText cellNoConfirm;
    private EditText expiryDate;
    private EditText passportNumber;
    private Button submit;
    private ImageButton navigate;
    private ProgressBar progressBar;

    private Spinner sendMoneyFrom;
    private DatePickerDialog expireDatePickerDialog;
    private RelativeLayout mask;

    private TextView expiryDateLabel;
    private TextView passportLabel;
    private TextView wagnbietjieTextView;


    /**
     * Builds and wires the whole form; each listener here refers to views looked up earlier in
     * this method, so the findViewById calls must come before them.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = InviteFriends.this;

        thisActivity = InviteFriends.this;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(InviteFriends.this);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String themeStyle = sharedPreferences.getString("theme", "DARK");

        int colorToolbarIcons;
        int colorToolbarText;
        int colorToolbarBackground;
        int colorSpinnerArrow;
        int themeColor;

        // setTheme has to run before setContentView for the chosen style to apply to the inflated
        // views; only "LIGHT" selects the light style, and any other value selects the dark one.
        if(themeStyle.equals("LIGHT")){

            setTheme(R.style.AppTheme_Light);
            colorToolbarIcons = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorToolbarText = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            colorToolbarBackground = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorSpinnerArrow = ContextCompat.getColor(this, R.color.colorSpinnerArrowLight);
            themeColor = ContextCompat.getColor(this, R.color.colorPrimaryOrange);

        } else {

            setTheme(R.style.AppTheme_Dark);
            colorToolbarIcons = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorToolbarText = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            colorToolbarBackground = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorSpinnerArrow = ContextCompat.getColor(this, R.color.colorSpinnerArrowDark);
            themeColor = ContextCompat.getColor(this, R.color.colorPrimaryOrangeSemi);

        }

        setContentView(R.layout.layout_invite_friend_test);

        Toolbar toolbar = findViewById(R.id.generic_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Invite Staff or Friend");
        TextView pageInstruct = findViewById(R.id.page_instruct);
        submit = findViewById(R.id.toolbar_button1);
        navigate = findViewById(R.id.toolbar_button);

        title = findViewById(R.id.title);
        cellCountry = findViewById(R.id.phone_country);
        confirmCellCountry = findViewById(R.id.phone_country_confirm);
        documentType = findViewById(R.id.iddoctype);
        nationality = findViewById(R.id.countryofbirth);
        sendMoneyFrom = findViewById(R.id.sendmoney_from_account);
        recipientGroup = findViewById(R.id.recipient_group);
        recipientList = findViewById(R.id.recipient_list);
        cellNo = findViewById(R.id.cellno);
        cellNoConfirm = findViewById(R.id.cellno_confirm);
        expiryDateLabel = findViewById(R.id.label_for_expirydate);
        passportLabel = findViewById(R.id.label_for_passportnumber);
        expiryDate = findViewById(R.id.expirydate);
        passportNumber = findViewById(R.id.passportnumber);
        mask = findViewById(R.id.loadingPanelonInvite);
        wagnbietjieTextView = findViewById(R.id.progressoninvite_message);
        progressBar = findViewById(R.id.progressBaronInvite);
        TextView labelForCellNo = findViewById(R.id.labelForCellNo);
        TextView labelForCellNoConfirm = findViewById(R.id.labelForCellNoConfirm);

        Drawable arrowWhiteDropDownResource = ContextCompat.getDrawable(this, R.drawable.ic_dropdown_arrow_white);
        Drawable backDropWhiteResource = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        Drawable toolbarWhiteResource = ContextCompat.getDrawable(this, R.drawable.ic_arrow_forward_notail_white);
        Drawable contactsResource = ContextCompat.getDrawable(this, R.drawable.ic_person_outline);

        DrawableCompat.wrap(arrowWhiteDropDownResource);
        DrawableCompat.wrap(backDropWhiteResource);
        DrawableCompat.wrap(toolbarWhiteResource);
        DrawableCompat.wrap(contactsResource);

        // setTint changes the drawable objects themselves; the single arrow drawable is then set
        // on all six dropdown ImageViews, so they share one instance and one tint.
        DrawableCompat.setTint(backDropWhiteResource, colorToolbarIcons);
        DrawableCompat.setTint(toolbarWhiteResource, colorToolbarIcons);
        DrawableCompat.setTint(arrowWhiteDropDownResource, colorSpinnerArrow);
        DrawableCompat.setTint(contactsResource, themeColor);

        ImageView recipient_list_dropdown = findViewById(R.id.recipient_list_dd_arrow);
        ImageView recipient_group_dropdown = findViewById(R.id.recipient_group_dd_arrow);
        final ImageView title_dropdown = findViewById(R.id.title_dd_arrow);
        final ImageView document_type_dropdown = findViewById(R.id.iddoctype_dd_arrow);
        final ImageView noba_dropdown = findViewById(R.id.countryofbirth_dd_arrow);
        ImageView sendMoneyFrom_dropdown = findViewById(R.id.from_account_dd_arrow);

        title_dropdown.setImageDrawable(arrowWhiteDropDownResource);
        document_type_dropdown.setImageDrawable(arrowWhiteDropDownResource);
        noba_dropdown.setImageDrawable(arrowWhiteDropDownResource);
        sendMoneyFrom_dropdown.setImageDrawable(arrowWhiteDropDownResource);
        recipient_list_dropdown.setImageDrawable(arrowWhiteDropDownResource);
        recipient_group_dropdown.setImageDrawable(arrowWhiteDropDownResource);

        // The back icon is set on the action bar only after the toolbar becomes the support action
        // bar; before that, getSupportActionBar would return null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(backDropWhiteResource);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar's forward button stays hidden on this screen, although it still receives the
        // tinted icon.
        pageInstruct.setVisibility(View.GONE);
        navigate.setVisibility(View.GONE);
        navigate.setImageDrawable(toolbarWhiteResource);

        // The contacts icon is drawn at the end of each cell label, and the click listeners below
        // make the whole label open the contacts picker.
        labelForCellNo.setCompoundDrawablesWithIntrinsicBounds(null, null, contactsResource, null);
        labelForCellNoConfirm.setCompoundDrawablesWithIntrinsicBounds(null, null, contactsResource, null);


        //TITLE
        TitleArrayAdapter titles = new TitleArrayAdapter(context, R.layout.layout_custom_spinner,
                Arrays.asList(Title.values()));

        Spinner titleSpinner = findViewById(R.id.title);
        titleSpinner.setAdapter(titles);
        titleSpinner.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        // ID DOCUMENT TYPE
        ArrayAdapter<IdDocType> idDoctypes = new ArrayAdapter<>(context,
                R.layout.layout_custom_spinner, IdDocType.values());

        documentType.setAdapter(idDoctypes);
        documentType.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        // Finds the position of ID_BOOK in the enum's declaration order, which matches the adapter
        // order because the adapter was built from the same values() array.
        for(int i =0; i<IdDocType.values().length; i++) {
            if(IdDocType.values()[i].equals(IdDocType.ID_BOOK)) {
                documentType.setSelection(i, true);
                break;
            }
        }

        // Document Type Selected
        documentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The spinner position indexes IdDocType.values() directly, which works only
                    // because the adapter lists the enum values in that same order.
                    switch (IdDocType.values()[position]) {
                        // Licence and temporary document types show only the expiry date; a
                        // passport shows the expiry date and the passport number; every other type
                        // hides all four views.
                        case DRIVERS_LICENSE_BACK:
                        case DRIVERS_LICENSE_FRONT:
                        case TEMPORARY_DRIVERS_LICENSE:
                        case TEMPORARY_ID_DOCUMENT:
                            expiryDateLabel.setVisibility(View.VISIBLE);
                            passportLabel.setVisibility(View.GONE);
                            expiryDate.setVisibility(View.VISIBLE);
                            passportNumber.setVisibility(View.GONE);
                            break;
                        case PASSPORT:
                            expiryDateLabel.setVisibility(View.VISIBLE);
                            passportLabel.setVisibility(View.VISIBLE);
                            expiryDate.setVisibility(View.VISIBLE);
                            passportNumber.setVisibility(View.VISIBLE);
                            break;
                        default:
                            expiryDateLabel.setVisibility(View.GONE);
                            passportLabel.setVisibility(View.GONE);
                            expiryDate.setVisibility(View.GONE);
                            passportNumber.setVisibility(View.GONE);
                            break;
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Logs the item id of every selection at error level, whether or not the switch
                // above succeeded.
                Log.e(TAG, "Item selected: " + parent.getItemIdAtPosition(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final Calendar newCalendar = Calendar.getInstance();
        // The display pattern comes from a string resource, and Locale.US keeps digits and month
        // names the same on every device language.
        @SuppressLint("SimpleDateFormat")  final SimpleDateFormat dateFormatter = new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.US);

        // The picker opens on today's date. Its month argument is zero-based, the same as
        // Calendar.set expects, so it goes into newDate unchanged. Picking a date also clears any
        // error shown on the field.
        expireDatePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear,
                                                             dayOfMonth) -> {
            Calendar newDate = Calendar.getInstance();
            newDate.set(year, monthOfYear, dayOfMonth);
            expiryDate.setText(dateFormatter.format(newDate.getTime()));
            expiryDate.setError(null);
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH));

        expiryDate.setVisibility(View.GONE);
        // TYPE_NULL stops the soft keyboard from opening, so the date can only be entered through
        // the picker.
        expiryDate.setInputType(InputType.TYPE_NULL);

        expiryDate.setOnClickListener(view -> {
            expireDatePickerDialog.show();
        });

        // A tap that first gives the field focus may not fire the click listener, so gaining focus
        // opens the picker too.
        expiryDate.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                expireDatePickerDialog.show();
            }
        });

        // These start hidden to match the default ID_BOOK selection, which falls to the switch's
        // hide-all branch.
        passportNumber.setVisibility(View.GONE);
        passportLabel.setVisibility(View.GONE);
        expiryDateLabel.setVisibility(View.GONE);

        // Three parallel resource arrays read at the same index i: country name, flag drawable and
        // dialling code. countries decides the length, so the other two must have at least as many
        // entries.
        String[] countries = getResources().getStringArray(R.array.countries);

        TypedArray flags = getResources().obtainTypedArray(R.array.country_flags);

        String[] idd = getResources().getStringArray(R.array.country_idds);

        List<TypeOfCountry> list = new ArrayList<>();

        int countryPositionForSA=-1;

        for (int i = 0; i < countries.length; i++) {

            TypeOfCountry countryObj = new TypeOfCountry();
            countryObj.setCountryText(countries[i]);
            countryObj.setFlagResourceID(flags.getResourceId(i, 0));
            // Each IDD entry must parse as an integer, or Integer.valueOf throws
            // NumberFormatException and onCreate fails.
            countryObj.setIdd(Integer.valueOf(idd[i]));
            list.add(countryObj);

            // Keeps the index of the last entry whose code is 27; it stays -1 if none matches.
            if(countryObj.getIdd() == 27)
                countryPositionForSA = i;

        }

        CountryFlagOnlyAdapter countryAdapter = new CountryFlagOnlyAdapter(context,
                R.layout.layout_country_spinner, list);
        // Both country spinners share one adapter, so they list the same entries and start on the
        // same position.
        cellCountry.setAdapter(countryAdapter);
        confirmCellCountry.setAdapter(countryAdapter);
        cellCountry.setSelection(countryPositionForSA, true);
        confirmCellCountry.setSelection(countryPositionForSA, true);

        // Request code 201 sends the picked number to the first cell field; 202 below sends it to
        // the confirmation field, and onActivityResult tells them apart by these codes.
        labelForCellNo.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

            // startActivityForResult runs only if some app can handle the pick intent; otherwise
            // the tap does nothing.
            if (intent.resolveActivity(getPackageManager()) != null)
                startActivityForResult(intent, 201);
        });

        labelForCellNoConfirm.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

            if (intent.resolveActivity(getPackageManager()) != null)
                startActivityForResult(intent, 202);
        });

        // Nationalities come from the device's locales rather than the countries resource.
        // getDisplayCountry gives names in the default locale's language, blank names from locales
        // with no country are skipped, and the HashSet drops names repeated across locales before
        // sorting.
        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<String> countryZ = new ArrayList<>();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            if (country.trim().length()>0 && !list.contains(country)) {
                countryZ.add(country);
            }
        }
        HashSet<String> setZ = new HashSet<>();
        setZ.addAll(countryZ);
        countryZ.clear();
        countryZ.addAll(setZ);
        Collections.sort(countryZ);

        ArrayAdapter<String> countryArrayAdapter = new ArrayAdapter<>(this,
                R.layout.layout_custom_spinner, countryZ);

        nationality.setAdapter(countryArrayAdapter);
        nationality.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        // indexOf returns -1 when the English name "South Africa" is not in the list, as happens
        // when country names are shown in another language.
        nationality.setSelection(countryZ.indexOf("South Africa"));


    }

    public void onResume() {
        super.onResume();
    }

    /**
     * The default back handling runs first, then the press is logged.
     */
    public void onBackPressed () {
        super.onBackPressed();
        Log.w(TAG, "Back pressed");
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick leaves both fields as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);

        // check whether the result is ok

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 201:
                    Uri contactData = intentData.getData();
                    String[] projection={ContactsContract.CommonDataKinds.Phone.NUMBER};
                    // The query asks only for the NUMBER column of the picked phone row and reads
                    // its first row; a null cursor or an empty result leaves the field unchanged.
                    Cursor c = getContentResolver().query(contactData, projection, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        @SuppressLint("Range") String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Focus moves to the filled field after the picked number is normalized
                        // and written.
                        cellNo.setText(normalizeNumber(number));
                        cellNo.requestFocus();
                    }
                    break;
                case 202:
                    Uri contactData1 = intentData.getData();
                    String[] projection1={ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Cursor c1 = getContentResolver().query(contactData1, projection1, null, null, null);
                    if (c1 != null && c1.moveToFirst()) {
                        @SuppressLint("Range") String number = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        cellNoConfirm.setText(normalizeNumber(number));
                        cellNoConfirm.requestFocus();
                    }
                    break;
            }
        }
    }
    /**
     * Saves the current time in the static lastUserActivity fields of AccountsActivity and
     * LocationService on every touch or key event in this screen.
     */
    public void onUserInteraction(){
        super.onUserInteraction();
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    /**
     * Turns a picked number into local form using the fixed code 27, whatever country the spinners
     * show. Example: "+27 82 123 4567" loses its spaces ("+27821234567"), the plus ("27821234567")
     * and the leading 27 ("821234567"), then gains a 0 to give "0821234567". "082 123 4567" only
     * loses its spaces and keeps its existing 0.
     */
    private String normalizeNumber(String number) {
        String countryCode = String.valueOf(27);
        number = number.replaceAll("\\s", "");
        if (number.startsWith("+")) {
            number = number.substring(1, number.length());
        }
        if (number.startsWith(countryCode)) {
            number = number.substring(countryCode.length(), number.length());
        }
        if (!number.startsWith("0")) {
            number = "0" + number;
        }
        return number;
    }

}
