/*
 * Collects a friend's name and cell number for the host AddFriendPromptActivity and drives that
 * activity's static confirmButton. The button is enabled only while the name is non-empty and the
 * number is longer than seven characters. The user can type both values or pick a phone contact;
 * the picked number is then rewritten into local South African form. A country spinner is built
 * with IDD 27 preselected, then hidden. onAttach must run before onCreateView, because the theme
 * and tint setup uses parentActivity.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.TypeOfCountry;

@SuppressWarnings("ConstantConditions")
public class AddFriendFragment extends Fragment {

    private SharedPreferences sharedPreferences;
    /**
     * Set in onAttach and used by the view callbacks and watchers; the cast requires the fragment
     * to be hosted by AddFriendPromptActivity.
     */
    private AddFriendPromptActivity parentActivity;
    final String TAG = "ADD_FRIEND_FRAGMENT";
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private TextView labelForCellNo;
    private int colorImgTint;
    private int colorFormImgTint;
    private Spinner cellCountry;
    private EditText cellphoneNumber;
    private EditText name;

    public AddFriendFragment() { }

    public static AddFriendFragment create(Bundle args) {
        AddFriendFragment fragment = new AddFriendFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Bundle args = getArguments();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Anything other than exactly "LIGHT" applies the dark theme and tints, including when the
        // preference is missing.
        String sharedPrefTheme = sharedPreferences.getString("theme", "DARK");
        if (sharedPrefTheme.equals("LIGHT")) {
            parentActivity.setTheme(R.style.AppTheme_Light);

            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            colorFormImgTint = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        } else {
            parentActivity.setTheme(R.style.AppTheme_Dark);

            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            colorFormImgTint = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrangeSemi);
        }

        // The layout resource ID comes from the arguments under "content_view", so create must
        // have been given a bundle containing it.
        return inflater.inflate(args.getInt(PARAM_CONTENT_VIEW), parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Locale currentLocale = Locale.getDefault();
        Locale SALocale = new Locale("en", "ZA");

        // Uses the en_ZA locale when the logged-in user's IDD is 27 and the device default
        // otherwise; with zero fraction digits and FLOOR rounding, an amount of 99.99 formats as
        // 99 whole units.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(AccountsActivity.loggedInUser.getIdd() == 27  ? SALocale : currentLocale);
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setRoundingMode(RoundingMode.FLOOR);

        labelForCellNo = view.findViewById(R.id.labelForCellNo);

        // The person icon is tinted with the theme colour and placed at the right end of the
        // cell-number label, which acts as the contact-picker button.
        Drawable rightIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_person_outline);
        DrawableCompat.wrap(rightIcon);
        DrawableCompat.setTint(rightIcon, colorImgTint);

        labelForCellNo.setCompoundDrawablesWithIntrinsicBounds(null, null, rightIcon, null);
        labelForCellNo.setBackgroundResource(R.drawable.appbar_icon_buttons);
        // Picks a single phone-number row rather than a whole contact, so the result URI can be
        // queried directly for the number and display name.
        labelForCellNo.setOnClickListener(clickedView -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

            // Launches only if some app handles the pick intent, so the tap does nothing rather
            // than throw when none does; 54321 is matched in onActivityResult.
            if(intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(intent, 54321);
            }
        });

        String[] countriesArr = getResources().getStringArray(R.array.countries);
        TypedArray flagsArr = getResources().obtainTypedArray(R.array.country_flags);
        String[] iddArr = getResources().getStringArray(R.array.country_idds);
        // zaIntdex stays 0 if no IDD of 27 is found, and the last match wins if several are.
        List<TypeOfCountry> countries = new ArrayList<>(); int zaIntdex = 0;

        // The three resource arrays are parallel and indexed by the country array, so the IDD
        // array needs at least as many entries, each parseable as an int; a missing flag resolves
        // to 0.
        for (int i = 0; i < countriesArr.length; i++) {
            TypeOfCountry country = new TypeOfCountry();
            country.setCountryText(countriesArr[i]);
            country.setFlagResourceID(flagsArr.getResourceId(i, 0));
            country.setIdd(Integer.parseInt(iddArr[i]));

            countries.add(country);

            if (country.getIdd() == 27) {
                zaIntdex = i;
            }
        }

        CountryFlagOnlyAdapter adapter = new CountryFlagOnlyAdapter(getContext(), R.layout.layout_country_spinner, countries);

        cellCountry = view.findViewById(R.id.cell_country);
        cellCountry.setAdapter(adapter);
        cellCountry.setSelection(zaIntdex);

        cellphoneNumber = view.findViewById(R.id.invite_friend_cellno);
        // The spinner is populated but hidden, and normalizeNumber always assumes country code 27
        // whatever is selected.
        cellCountry.setVisibility(View.GONE);

        name = view.findViewById(R.id.invite_friend_name);

        // Each watcher tests its own new text together with the other field's current text, so the
        // button state is correct whichever field was edited last.
        cellphoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.w("TEXTCHANGED", s.toString());
                // More than seven characters means at least eight: "0821234" keeps the button
                // disabled and "08212345" enables it.
                if (s.length() > 7 && name.getText().length() > 0) {
                    AddFriendPromptActivity.confirmButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                    AddFriendPromptActivity.confirmButton.setEnabled(true);
                } else {
                    AddFriendPromptActivity.confirmButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray));
                    AddFriendPromptActivity.confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.w("TEXTCHANGED", s.toString());
                if (s.length() > 0 && cellphoneNumber.getText().length() > 7) {
                    AddFriendPromptActivity.confirmButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                    AddFriendPromptActivity.confirmButton.setEnabled(true);
                } else {
                    AddFriendPromptActivity.confirmButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray));
                    AddFriendPromptActivity.confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        parentActivity = (AddFriendPromptActivity) context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the contact pick started from the label; other request codes and cancelled
        // picks fall through untouched.
        if (requestCode == 54321 && resultCode == Activity.RESULT_OK) {
            InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            Uri contactUri = data.getData();

            String[] projection = new String[] {
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME
            };

            if(contactUri != null) {
                // The projection asks only for the phone number and display name of the picked
                // row.
                Cursor cursor = parentActivity.getContentResolver().query(contactUri, projection, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    int cellIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    String cell = cursor.getString(cellIndex);
                    String contactName = cursor.getString(nameIndex);

                    // setText fires the number watcher while the name may still hold its old
                    // value, which is why the button state is re-checked below once both fields
                    // are filled.
                    cellphoneNumber.setText(normalizeNumber(cell));
                    cellphoneNumber.requestFocus();

                    name.setText(contactName);

                    // Repeats the watchers' rule after both fields are set, so the button reflects
                    // the picked contact.
                    if (name.length() > 0 && cellphoneNumber.getText().length() > 7) {
                        AddFriendPromptActivity.confirmButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                        AddFriendPromptActivity.confirmButton.setEnabled(true);
                    } else {
                        AddFriendPromptActivity.confirmButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray));
                        AddFriendPromptActivity.confirmButton.setEnabled(false);
                    }
                }

                // The cursor is closed whether or not it had a row.
                if (cursor != null) {
                    cursor.close();
                }

            }
        }
    }

    /**
     * Rewrites a number into local form with a leading 0 and no South African country code. For
     * example, "+27 (82) 123 4567" loses its spaces, brackets and plus to become "27821234567",
     * drops the leading "27" to give "821234567", and gains a "0" to give "0821234567".
     */
    private String normalizeNumber(String aNumber) {
        String selectedCountry = String.valueOf(27);
        String number = aNumber.replaceAll("[\\s()+]", "");

        number = number.startsWith("+") ? number.substring(1, number.length()) : number;

        // Only a leading "27" is removed, so a local number such as "0271234567" keeps its digits
        // unchanged.
        if (number.startsWith(selectedCountry)) {
            number = number.substring(selectedCountry.length(), number.length());
        }

        // A number that already starts with 0 is returned as is; an empty result becomes "0".
        return !number.startsWith("0") ? "0"+number : number;
    }
}
