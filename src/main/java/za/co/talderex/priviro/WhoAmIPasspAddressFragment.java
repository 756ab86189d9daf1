/*
 * Collects a customer's residential address, recovery contact details, tax country and income
 * sources on one form, prefilled from the fragment arguments. The address can come from typed
 * suggestions, from a tap on the user's own location or on a marker on the embedded map, or from a
 * location broadcast. Map taps reverse-geocode on a worker thread and post the results back to the
 * address fields. The marker is redrawn through checkLocationandAddToMap, which needs both
 * resMapPosition and the asynchronously loaded googleMap. Income sources are picked in a
 * multi-select popup whose checked flags live in the shared incomes list and are mirrored into a
 * summary grid; onAttach must run before onCreateView, which uses parentActivity.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.TypeOfCountry;
import za.co.talderex.priviro.types.TypeOfIncome;
import za.co.torbeto.phoenix.common.external.enums.ResidentialOwnership;
import za.co.torbeto.phoenix.common.global.customer.enums.IncomeSourceType;

/**
 * Holds the form state shared between the map callbacks, the location receiver and the income
 * popup; resMapPosition is the single position any of them draws the marker at.
 */
public class WhoAmIPasspAddressFragment extends Fragment {
    final String TAG = "PASSP_ADDR_FRAG";
    private WhoAmIActivity parentActivity;
    /**
     * Point the marker is drawn at; set by the argument prefill, by map taps and by the location
     * broadcast, and read by checkLocationandAddToMap.
     */
    private LatLng resMapPosition;
    private LocationReceiver locationReceiver;
    /**
     * Action the local receiver filters on; a matching intent is only used when it carries both
     * latitude and longitude double extras.
     */
    private String BROADCAST_ACTION = "ZERO_LOCATION";

    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Static, so shared by every instance: thisFragment is the most recently attached instance and
     * data the arguments of the most recently created one.
     */
    private static WhoAmIPasspAddressFragment thisFragment = null;
    private static Bundle data;
    private PlacesClient placesClient;
    /**
     * Southwest and northeast corners of the rectangle handed to the place suggestion adapter.
     */
    private static final RectangularBounds BOUNDS_SOUTHERN_AFRICA = RectangularBounds.newInstance(
            new LatLng(-35.749314, 9.082195),
            new LatLng(-8.682687, 49.537096));
    private PlaceArrayAdapter resPlaceAdapter;
    private MapView mMapView;
    private GoogleMap googleMap;
    ImageView editSourceOfFunds;
    TextView editSourceOfFundsText;
    private EditText address1;
    private EditText address2;
    private EditText address3;
    private EditText address4;
    /**
     * Search box whose suggestions come from resPlaceAdapter and whose picks are handled by
     * autoCompleteClicked.
     */
    private AutoCompleteTextView findResAddress;
    private GridView incomeGrid;
    /**
     * selectedIncomes feeds the grid; incomes holds one entry per IncomeSourceType, and its
     * checked flags drive the popup's check marks.
     */
    private List<TypeOfIncome> selectedIncomes;
    private ArrayAdapter<TypeOfIncome> selectedIncomeAdapter;
    private List<TypeOfIncome> incomes;
    private PopupWindow popupWindow;
    private IncomeTypeAdapter incomeTypeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later read of the arguments goes through this static copy; the string keys read
        // with length() or split() (resStreet, resSuburb, recoveryPhone, incomeSource) and the
        // editableFields array must be present, since they are dereferenced without a null check.
        data = getArguments();
        Log.w("PASSP","Inside OnCreate");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The Places client is used by autoCompleteClicked to fetch details of a chosen
        // suggestion.
        Places.initialize(parentActivity, "YOUR_PLACES_API_KEY");
        placesClient = Places.createClient(parentActivity);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        int iconColor;
        int hintColor;

        // Any stored theme other than LIGHT, including no stored value, uses the dark palette.
        if (sharedPreferences.getString("theme","DARK").equals("LIGHT")) {
            iconColor = ContextCompat.getColor(getContext(), R.color.colorToolbarIconsLight);
            ContextCompat.getColor(getContext(), R.color.colorToolbarTextLight);
            hintColor = ContextCompat.getColor(getContext(), R.color.colorFormImagesLight);
        } else {
            iconColor = ContextCompat.getColor(getContext(), R.color.colorToolbarIconsDark);
            ContextCompat.getColor(getContext(), R.color.colorToolbarTextDark);
            hintColor = ContextCompat.getColor(getContext(), R.color.colorFormImagesDark);
        }

        View view = inflater.inflate(R.layout.fragment_whoami_idaddress, container, false);

        locationReceiver = new LocationReceiver();
        IntentFilter mStatusIntentFilter = new IntentFilter(BROADCAST_ACTION);

        LocalBroadcastManager.getInstance(parentActivity).registerReceiver(locationReceiver, mStatusIntentFilter);

        Drawable searchIconWrap = ContextCompat.getDrawable(getContext(), R.drawable.ic_search_magnifier);
        Drawable editPencilWrap = ContextCompat.getDrawable(getContext(), R.drawable.ic_edit_pencil_outline);
        Drawable dropdownArrow = ContextCompat.getDrawable(getContext(), R.drawable.ic_dropdown_arrow_white);
        Drawable infoIconWrap = ContextCompat.getDrawable(getContext(), R.drawable.ic_info_outline);
        Drawable personIconWrap = ContextCompat.getDrawable(getContext(), R.drawable.ic_outline_person);
        Drawable mailIconWrap = ContextCompat.getDrawable(getContext(), R.drawable.ic_addressbook_envelope);

        DrawableCompat.wrap(searchIconWrap);
        DrawableCompat.wrap(editPencilWrap);
        DrawableCompat.wrap(dropdownArrow);
        DrawableCompat.wrap(infoIconWrap);
        DrawableCompat.wrap(personIconWrap);
        DrawableCompat.wrap(mailIconWrap);

        // Search, info, person and mail icons take the icon colour; the pencil and dropdown arrow
        // take the hint colour.
        DrawableCompat.setTint(searchIconWrap, iconColor);
        DrawableCompat.setTint(editPencilWrap, hintColor);
        DrawableCompat.setTint(dropdownArrow, hintColor);
        DrawableCompat.setTint(infoIconWrap, iconColor);
        DrawableCompat.setTint(personIconWrap, iconColor);
        DrawableCompat.setTint(mailIconWrap, iconColor);

        findResAddress = view.findViewById(R.id.search_residential_address);

        findResAddress.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, searchIconWrap, null);
        // Suggestions only start after three typed characters.
        findResAddress.setThreshold(3);

        TextView labelCell = view.findViewById(R.id.labelForCellNo);
        TextView labelCellConfirm = view.findViewById(R.id.labelForCellNoConfirm);
        TextView labelEmail = view.findViewById(R.id.labelForEmail);

        labelCell.setCompoundDrawablesWithIntrinsicBounds(null, null, personIconWrap, null);
        labelCellConfirm.setCompoundDrawablesWithIntrinsicBounds(null, null, personIconWrap, null);
        labelEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, mailIconWrap, null);

        ImageView editAddress = view.findViewById(R.id.edit_residential_address);

        editSourceOfFunds = view.findViewById(R.id.taptoedit_funds);

        editAddress.setAlpha(0.8f);
        editSourceOfFunds.setAlpha(0.8f);

        editSourceOfFundsText = view.findViewById(R.id.taptoedit_text);

        editSourceOfFundsText.setText(R.string.registercustomer_sourceoffundshint);

        editSourceOfFunds.setImageDrawable(editPencilWrap);
        mMapView = view.findViewById(R.id.map);

        editSourceOfFundsText.setTextColor(hintColor);

        editAddress.setImageDrawable(editPencilWrap);

        // The MapView must be forwarded lifecycle calls by hand; it is created and resumed here,
        // then paused, resumed, destroyed and told of low memory in the matching fragment
        // callbacks.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        try {
            MapsInitializer.initialize(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        address1 = view.findViewById(R.id.selected_res_address_1);
        address2 = view.findViewById(R.id.selected_res_address_2);
        address3 = view.findViewById(R.id.selected_res_address_3);
        address4 = view.findViewById(R.id.selected_res_address_4);

        final RelativeLayout addressLayout = view.findViewById(R.id.edit_resaddress_relative);

        // googleMap stays null until this callback runs, so earlier calls to
        // checkLocationandAddToMap only log that the map is not ready.
        mMapView.getMapAsync(googleMap_ -> {

            this.googleMap = googleMap_;

            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_nightmode));

            if (!success) {
                Log.e("PASSP_ADDR_FRAG", "Style parsing failed.");
            }

            // The tap listeners are only attached when fine location is already granted; otherwise
            // checkLocationPermission starts a request and this map gets no listeners.
            if (checkLocationPermission() && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                googleMap.setMyLocationEnabled(true);
                googleMap.setInfoWindowAdapter(new MapCustomMarkerInfoAdapter(getActivity()));

                // A tap on the my-location dot takes that point as the residence: the fields are
                // locked, the pencil is shown so they can be unlocked, and the point is
                // reverse-geocoded.
                googleMap.setOnMyLocationClickListener(m -> {

                    resMapPosition = new LatLng(m.getLatitude(), m.getLongitude());

                    findResAddress.requestFocus();

                    addressLayout.setBackground(null);

                    address1.setEnabled(false);
                    address2.setEnabled(false);
                    address3.setEnabled(false);
                    address4.setEnabled(false);

                    editAddress.setVisibility(View.VISIBLE);

                    Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());

                    // getFromLocation blocks, so it runs on a new thread and the results are
                    // posted to addressLayout so the views are touched on the main thread. An
                    // empty result makes get(0) throw inside the posted block, where it is caught
                    // and the fields keep their old text.
                    new Thread(() -> {
                    try {
                            List<Address> addresses = gcd.getFromLocation(m.getLatitude(), m.getLongitude(), 1);

                            addressLayout.post(() -> {
                    try {

                            // The street line is "number street": subThoroughfare 12 and
                            // thoroughfare Main Road give "12 Main Road". A missing part is left
                            // out.
                            StringBuilder addressLine2Finally = new StringBuilder();

                        if (addresses.get(0).getSubThoroughfare() != null) {
                            addressLine2Finally.append(addresses.get(0).getSubThoroughfare()).append(" ");
                        }
                        if (addresses.get(0).getThoroughfare() != null) {
                            addressLine2Finally.append(addresses.get(0).getThoroughfare());
                        }

                        address2.setText(addressLine2Finally);

                        // Redraws the marker at resMapPosition with the street as its title, so
                        // the marker follows the newly picked point.
                        checkLocationandAddToMap(addressLine2Finally.toString());

                        // The suburb line joins sublocality and locality with a bare comma, for
                        // example "Northside,Riverton".
                        StringBuilder addressLine3Finally = new StringBuilder();

                        if (addresses.get(0).getSubLocality() != null) {
                            addressLine3Finally.append(addresses.get(0).getSubLocality()).append(",");
                        }
                        if (addresses.get(0).getLocality() != null) {
                            addressLine3Finally.append(addresses.get(0).getLocality());
                        }

                        address3.setText(addressLine3Finally);

                        StringBuilder addressLine4Finally = new StringBuilder();

                        // The area line is "postal code,admin area", for example "1234,Central";
                        // with no postal code only the admin area remains.
                        if (addresses.get(0).getPostalCode() != null) {
                            addressLine4Finally.append(addresses.get(0).getPostalCode()).append(",");
                        }
                        if (addresses.get(0).getAdminArea() != null) {
                            addressLine4Finally.append(addresses.get(0).getAdminArea());
                        }

                        address4.setText(addressLine4Finally);

                            Log.e("FEATURE_NAME", "" + addresses.get(0).getFeatureName());
                            Log.e("LOCATION_THROUGH", "" + addresses.get(0).getThoroughfare());
                            Log.e("SUB_THROUGHFARE", "" + addresses.get(0).getSubThoroughfare());
                            Log.e("LOCATION_LOC", "" + addresses.get(0).getLocality());
                            Log.e("LOCATION_SUBLOC", "" + addresses.get(0).getSubLocality());
                            Log.e("LOCATION_ADMIN", addresses.get(0).getAdminArea());
                            Log.e("LOCATION_SUBADMIN", addresses.get(0).getSubAdminArea());
                            Log.e("LOCATION_POSTALCODE", addresses.get(0).getPostalCode());
                            Log.e("LOCATION_FEATURE", "" + addresses.get(0).getFeatureName());
                            Log.e("LOCATION_COUNTRY", addresses.get(0).getCountryName());
                            Log.e("LOCATION_SUBTHROUGH", "" + addresses.get(0).getSubThoroughfare());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                            });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    }).start();
                });

                // Same flow as the my-location tap, but driven by a marker. tapped is a local
                // copy, so the worker thread geocodes the point taken at tap time even if
                // resMapPosition changes before the thread runs.
                googleMap.setOnMarkerClickListener(m -> {

                    resMapPosition = new LatLng(m.getPosition().latitude, m.getPosition().longitude);

                    findResAddress.requestFocus();

                    addressLayout.setBackground(null);

                    address1.setEnabled(false);
                    address2.setEnabled(false);
                    address3.setEnabled(false);
                    address4.setEnabled(false);

                    editAddress.setVisibility(View.VISIBLE);

                    Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
                    LatLng tapped = resMapPosition;

                    new Thread(() -> {
                    try {
                        List<Address> addresses = gcd.getFromLocation(tapped.latitude, tapped.longitude, 1);

                        addressLayout.post(() -> {
                    try {

                        StringBuilder addressLine2Finally = new StringBuilder();

                        if (addresses.get(0).getSubThoroughfare() != null) {
                            addressLine2Finally.append(addresses.get(0).getSubThoroughfare()).append(" ");
                        }
                        if (addresses.get(0).getThoroughfare() != null) {
                            addressLine2Finally.append(addresses.get(0).getThoroughfare());
                        }

                        address2.setText(addressLine2Finally);

                        checkLocationandAddToMap(addressLine2Finally.toString());

                        StringBuilder addressLine3Finally = new StringBuilder();

                        if (addresses.get(0).getSubLocality() != null) {
                            addressLine3Finally.append(addresses.get(0).getSubLocality()).append(",");
                        }
                        if (addresses.get(0).getLocality() != null) {
                            addressLine3Finally.append(addresses.get(0).getLocality());
                        }

                        address3.setText(addressLine3Finally);

                        StringBuilder addressLine4Finally = new StringBuilder();

                        if (addresses.get(0).getPostalCode() != null) {
                            addressLine4Finally.append(addresses.get(0).getPostalCode()).append(",");
                        }
                        if (addresses.get(0).getAdminArea() != null) {
                            addressLine4Finally.append(addresses.get(0).getAdminArea());
                        }

                        address4.setText(addressLine4Finally);

                        Log.e("FEATURE_NAME", "" + addresses.get(0).getFeatureName());
                        Log.e("LOCATION_THROUGH", "" + addresses.get(0).getThoroughfare());
                        Log.e("SUB_THROUGHFARE", "" + addresses.get(0).getSubThoroughfare());
                        Log.e("LOCATION_LOC", "" + addresses.get(0).getLocality());
                        Log.e("LOCATION_SUBLOC", "" + addresses.get(0).getSubLocality());
                        Log.e("LOCATION_ADMIN", addresses.get(0).getAdminArea());
                        Log.e("LOCATION_SUBADMIN", addresses.get(0).getSubAdminArea());
                        Log.e("LOCATION_POSTALCODE", addresses.get(0).getPostalCode());
                        Log.e("LOCATION_FEATURE", "" + addresses.get(0).getFeatureName());
                        Log.e("LOCATION_COUNTRY", addresses.get(0).getCountryName());
                        Log.e("LOCATION_SUBTHROUGH", "" + addresses.get(0).getSubThoroughfare());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    }).start();

                    // Returning true consumes the tap, so the map skips its default marker
                    // behaviour of centring the marker and opening its info window.
                    return true;
                });


                googleMap.setOnMapClickListener(latLng -> {
                });


            }

        });

        // Suggestions for the search box come from this adapter, which is given the southern
        // bounds rectangle.
        resPlaceAdapter = new PlaceArrayAdapter(parentActivity, R.layout.layout_custom_2line_spinner, BOUNDS_SOUTHERN_AFRICA);
        resPlaceAdapter.setDropDownViewResource(R.layout.layout_custom_2line_spinner);
        findResAddress.setAdapter(resPlaceAdapter);

        findResAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The search icon is shown only while the box is empty, so it does not sit over
                // typed text.
                if (s.toString().length() > 0) {
                    findResAddress.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                } else {
                    findResAddress.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, searchIconWrap, null);
                }

            }
        });

        Spinner residenceOwnership = view.findViewById(R.id.residence_ownership);
        ImageView residenceOwnershipArrow = view.findViewById(R.id.residence_ownership_dd_arrow);
        ImageView residenceTaxationCountry = view.findViewById(R.id.taxationCountry_dd_arrow);

        residenceOwnershipArrow.setImageDrawable(dropdownArrow);
        residenceTaxationCountry.setImageDrawable(dropdownArrow);

        // The ownership choices are the ResidentialOwnership values in declaration order, each
        // shown through its toString.
        residenceOwnership.setAdapter(new ArrayAdapter<>(getContext(), R.layout.layout_custom_spinner, ResidentialOwnership.values()));
        residenceOwnership.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        findResAddress.setOnItemClickListener(autoCompleteClicked());

        // Undoes the lock applied by a map pick: restores the bordered background, re-enables the
        // four fields, focuses the first one and hides the pencil until the next pick.
        editAddress.setOnClickListener(v -> {

            Drawable mDrawable = ContextCompat.getDrawable(getContext(), R.drawable.background_multiple_inputtexts);

            DrawableCompat.wrap(mDrawable);

            addressLayout.setBackground(mDrawable);

            address1.setEnabled(true);
            address2.setEnabled(true);
            address3.setEnabled(true);
            address4.setEnabled(true);

            address1.requestFocus();

            editAddress.setVisibility(View.GONE);

        });

        // A stored street comes with a stored position. registeredGPSLocation is split on the
        // comma as "lat,lng", so "-26.1,28.0" gives LatLng(-26.1, 28.0). onResume then tries to
        // draw it.
        if (data.getString("resStreet").length() > 0) {

            address2.setText(data.getString("resStreet"));

            String[] yourLatLng = data.getString("registeredGPSLocation").split(",");
            resMapPosition = new LatLng(Double.valueOf(yourLatLng[0]), Double.valueOf(yourLatLng[1]));

        }

        if (data.getString("resSuburb").length() > 0) {
            address3.setText(data.getString("resSuburb"));
        }

        // Area code and province are joined with ", ", as in "2000, Central", or the area code
        // stands alone when the province is empty; with no area code the field keeps its layout
        // text.
        if (!TextUtils.isEmpty(data.getString("resAreaCode"))) {
            if (data.getString("resProvince").length() > 0) {
                address4.setText(String.format("%s, %s", data.getString("resAreaCode"), data.getString("resProvince")));
            } else {
                address4.setText(String.format("%s", data.getString("resAreaCode")));
            }
        }

        ImageView infoIcon = view.findViewById(R.id.recovery_info_info);

        infoIcon.setImageDrawable(infoIconWrap);

        infoIcon.setOnClickListener(v -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom_Dark)
                    .setTitle("")
                    .setMessage("Data will be used for things like new phone setup, forgotten PIN recovery process, etc.")
                    .setPositiveButton("Ok", (dialog, which) -> {


                    });

            builder.create().show();

        });

        Spinner recoveryPhoneCountry = view.findViewById(R.id.recoveryphone_country);
        Spinner recoveryPhoneCountryConfirm = view.findViewById(R.id.recoveryphone_country_confirm);

        String[] countryNames = getResources().getStringArray(R.array.countries);
        // The three resource arrays are read in parallel by index, so they must have the same
        // length and order.
        TypedArray countryFlag = getResources().obtainTypedArray(R.array.country_flags);
        String[] countryIDDArray = getResources().getStringArray(R.array.country_idds);

        List<TypeOfCountry> countryList = new ArrayList<>();

        for (int i = 0; i < countryNames.length; i++) {
            TypeOfCountry typeOfCountry = new TypeOfCountry();
            typeOfCountry.setCountryText(countryNames[i]);
            typeOfCountry.setFlagResourceID(countryFlag.getResourceId(i, 0));
            typeOfCountry.setIdd(Integer.valueOf(countryIDDArray[i]));
            countryList.add(typeOfCountry);
        }

        CountryFlagOnlyAdapter countryFlagOnlyAdapter = new CountryFlagOnlyAdapter(getContext(), R.layout.layout_country_spinner, countryList);

        // The default is the first country; it changes only when a recovery phone is stored.
        int southAfricaIndex = 0;

        if (data.getString("recoveryPhone").length() > 0) {

            for (int i = 0; i < countryList.size(); i++) {
                // Compares the stored dialling code, or 27 when that key is absent, with each
                // entry's IDD. Setting i to the size ends the loop at the first match; with no
                // match the first entry stays selected.
                if (data.getInt("recoveryPhoneCountryCode", 27) == countryList.get(i).getIdd()) {
                    southAfricaIndex = i;
                    i = countryList.size();
                }
            }

            EditText recoveryPhone = view.findViewById(R.id.recovery_cellno);
            recoveryPhone.setText(data.getString("recoveryPhone"));

            EditText recoveryPhoneConfirm = view.findViewById(R.id.recovery_cellno_confirm);
            recoveryPhoneConfirm.setText(data.getString("recoveryPhone"));
        }

        // Both pickers share one adapter and start on the same country.
        recoveryPhoneCountry.setAdapter(countryFlagOnlyAdapter);
        recoveryPhoneCountry.setSelection(southAfricaIndex);

        recoveryPhoneCountryConfirm.setAdapter(countryFlagOnlyAdapter);
        recoveryPhoneCountryConfirm.setSelection(southAfricaIndex);

        EditText recoveryEmailAddress = view.findViewById(R.id.recovery_email_address);
        recoveryEmailAddress.setText(data.getString("recoveryEmail"));

        incomeGrid = view.findViewById(R.id.income_grid);

        EditText taxNumber = view.findViewById(R.id.sars_taxNumber);
        taxNumber.setText(data.getString("taxNumber"));

        selectedIncomes = new ArrayList<>();

        // The comma-separated incomeSource entries are shown in the grid already checked, and
        // blank entries are skipped, so "Salary,,Rental" gives two items.
        if (data.getString("incomeSource").length() > 0) {
            String incomeSource = data.getString("incomeSource");

            String[] incomes = incomeSource.split(",");

            for (String income : incomes) {
                if (income.trim().length() > 0) {
                    selectedIncomes.add(new TypeOfIncome(income, true));
                }
            }
        }

        // The grid shows selectedIncomes; clickOnIncome later replaces its content through this
        // adapter.
        selectedIncomeAdapter = new ArrayAdapter<>(getContext(), R.layout.income_grid_layout, selectedIncomes);

        incomeGrid.setAdapter(selectedIncomeAdapter);

        incomes = new ArrayList<>();

        List<String> storedIncomes = new ArrayList<>();
        // The trimmed stored names decide which popup entries begin checked: an IncomeSourceType
        // starts checked when its text exactly equals one of them.
        for (String stored : data.getString("incomeSource").split(",")) {
            storedIncomes.add(stored.trim());
        }

        for (IncomeSourceType incomeSource : IncomeSourceType.values()) {
            incomes.add(new TypeOfIncome(incomeSource.getText(), storedIncomes.contains(incomeSource.getText())));
        }

         // Must run after incomes is filled, because the popup's adapter and initial check marks
         // read that list.
         popupWindow = popupWindowRolesSource();

        // Opens the popup only when it is not already showing. It hides the keyboard and shows the
        // loading panel without its spinner or message, so the panel acts as a backdrop. A 1080 px
        // screen and an 800 px popup give a horizontal offset of 140; the negative offset of the
        // subtitle's height lifts the popup to the subtitle's top edge.
        editSourceOfFunds.setOnClickListener(v -> {
            if (!popupWindow.isShowing()) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

                RelativeLayout loadingPanel = getActivity().findViewById(R.id.loadingPanelonwhoami);
                ProgressBar progressBar = getActivity().findViewById(R.id.progressBaronwhoami);
                TextView progressMessage = getActivity().findViewById(R.id.progressonwhoamI_message);
                loadingPanel.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressMessage.setVisibility(View.GONE);

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int horizontalOffset = (displaymetrics.widthPixels - popupWindow.getWidth()) / 2;
                int verticalOffset = view.findViewById(R.id.top_subtitle).getHeight();

                popupWindow.showAsDropDown(view.findViewById(R.id.top_subtitle),horizontalOffset, -verticalOffset,Gravity.CENTER_HORIZONTAL);
            }
        });

        View recoveryPhoneLayout = view.findViewById(R.id.labelForCellNo);

        recoveryPhoneLayout.setOnClickListener(v -> {

            // The two contact pickers differ only in the intent action. Both use request code
            // 54321 and are started from the activity, so the result goes to the activity rather
            // than to this fragment.
            Intent contactsIntent = new Intent(getActivity(), ContactListActivity.class);
            contactsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contactsIntent.setAction("from_whoami_recoveryphone");
            getActivity().startActivityForResult(contactsIntent, 54321);
        });

        View recoveryPhoneLayoutConfirm = view.findViewById(R.id.labelForCellNoConfirm);

        recoveryPhoneLayoutConfirm.setOnClickListener(v -> {

            Intent contactsIntent = new Intent(getActivity(), ContactListActivity.class);
            contactsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contactsIntent.setAction("from_whoami_recoveryphone_confirm");
            getActivity().startActivityForResult(contactsIntent, 54321);
        });

        List<String> dropdownList = new ArrayList<>();
        String[] isoCountries = Locale.getISOCountries();

        Spinner taxationCountry = view.findViewById(R.id.taxationCountry);

        // Index of ZA in the getISOCountries order, used as the default; the names are display
        // names in the default locale.
        int south_africa_position = -1;

        for (int countryID = 0; countryID < isoCountries.length; countryID++) {

            Locale locale = new Locale("", isoCountries[countryID]);
            dropdownList.add(locale.getDisplayCountry());

            if (locale.getCountry().equalsIgnoreCase("ZA")) {
                south_africa_position = countryID;
            }
        }

        // The adapter lists the countries in the same order as isoCountries, so
        // south_africa_position indexes straight into it.
        ArrayAdapter<String> taxCountries = new ArrayAdapter<String>(getActivity(), R.layout.zero_spinner_item, dropdownList);
        taxCountries.setDropDownViewResource(R.layout.zero_spinner_dropdown_item);
        taxationCountry.setAdapter(taxCountries);
        taxationCountry.setSelection(south_africa_position);

        taxationCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int selectedItemPosition, long selectedId) {

                String selectedItem = (String) parent.getItemAtPosition(selectedItemPosition);

                // Any country other than South Africa, compared ignoring case, reveals the foreign
                // tax number field and its label.
                if (!selectedItem.equalsIgnoreCase("South Africa")) {

                    view.findViewById(R.id.foreignTaxNo).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.labelForForeignTaxNo).setVisibility(View.VISIBLE);

                } else {

                    view.findViewById(R.id.foreignTaxNo).setVisibility(View.GONE);
                    view.findViewById(R.id.labelForForeignTaxNo).setVisibility(View.GONE);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each entry is only printed, but the array must be present or the loop throws.
        String[] editableFields = data.getStringArray("editableFields");

        for (String editableField : editableFields) {
            System.out.println(editableField);
        }


        return view;
    }

    /**
     * Checks a 13-digit ID by its check digit. The digits at even positions are summed; the digits
     * at odd positions are joined, doubled and digit-summed; the last digit of the total is
     * subtracted from 10. For 900202123456x, the evens give 9+0+0+1+3+5=18, the odds 022246
     * doubled give 44492 with digit sum 23, the total is 41, and 10-1=9, so x must be 9. Malformed
     * input lands in the catch and returns false.
     */
    private boolean isValidIDNumber(String number, String dobFormat, boolean valWithBothDOBs, boolean is_foreigner) {

        try {
            if (!number.isEmpty()) {

                // Splits into single characters. The last character is the check digit, so the
                // loop stops one short of it.
                String[] list = number.trim().split("(?!^)");

                int evens = 0;
                String odds = "";

                for (int i = 0; i < (list.length - 1); i++) {
                    Log.i(TAG, "ID digit: " + list[i]);

                    if (i % 2 > 0) {
                        odds += list[i];
                    } else {
                        evens += Integer.parseInt(list[i]);
                    }

                }

                // parseInt drops any leading zero, which leaves the digit sum unchanged.
                String oddtimes2 = String.valueOf(Integer.parseInt(odds) * 2);

                String[] listTimes2 = oddtimes2.trim().split("(?!^)");

                int listTimes2sum = 0;

                for (String listTimes21 : listTimes2) {
                    listTimes2sum += Integer.parseInt(listTimes21);
                }

                String evensCheck = String.valueOf(listTimes2sum + evens);

                Log.e("IDCHECK", "evensCheck: " + evensCheck);

                // substring(1) keeps everything after the first digit of the total, which is its
                // last digit when the total has two digits. 10 minus 0 gives "10", which is
                // trimmed to "0" below.
                String lastDigit = String.valueOf(10 - (Integer.parseInt(evensCheck.substring(1))));

                if (lastDigit.length() == 2) {
                    lastDigit = lastDigit.substring(1);
                }

                Log.e("IDCHECK", "lastDigit: " + lastDigit);
                Log.e("IDCHECK", "compare with: " + list[list.length - 1]);

                boolean result = true;

                result &= lastDigit.equalsIgnoreCase(list[list.length - 1]);

                Log.e("IDCHECK", "dobi: " + number.substring(0, 6));
                // These positions and substrings are logged only and do not change result; an
                // input shorter than 11 characters throws here and returns false.
                Log.e("IDCHECK", "ZeroGender: " + (((Integer.parseInt(list[6]) < 5)) ? "Female" : "Male"));
                Log.e("IDCHECK", "seqNo: " + number.substring(7, 10));
                Log.e("IDCHECK", "saCit: " + (Integer.parseInt(list[10]) == 0));

                Log.e("IDCHECK", "Valid: " + result);

                String[] dobFormat_ = getResources().getString(R.string.date_format).split("[-/]");

                Log.e("PASSP_ADDR_FRAG", "dobFormat Length: " + dobFormat_.length);

                Log.e("IDCHECK", "Valid: " + result);

                return result;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a WhoAmIActivity; parentActivity then serves Places,
        // the broadcast manager and the adapters in onCreateView.
        parentActivity = (WhoAmIActivity) context;
        thisFragment = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Tries to draw the prefilled position with the stored street as its title; if the map
        // callback has not run yet, this only logs.
        checkLocationandAddToMap(data.getString("resStreet"));
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a recreated view does not leave a
        // receiver bound to the old views.
        LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(locationReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Replaces everything on the map with one marker at resMapPosition titled addressLine1, opens
     * its info window and animates the camera to zoom 15. The bitmap is scaled by density: below
     * 350 dpi it is 40x60 px, below 400 dpi 30x47 px, otherwise 68x100 px. So 320 dpi gets 40x60
     * and 480 dpi gets 68x100.
     */
    private void checkLocationandAddToMap(String addressLine1) {

        if (resMapPosition != null && googleMap != null) {

            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);

            // Clearing first removes the previous marker, so at most one is shown.
            googleMap.clear();

            int height = 100;
            int width = 68;

            // The cast requires ic_mapmarker to be a bitmap drawable.
            BitmapDrawable bitmapdraw = (BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_mapmarker);
            Bitmap b = bitmapdraw.getBitmap();

            int density = getResources().getDisplayMetrics().densityDpi;

            Log.w(TAG,"Density dpi: " + density);

            if (density < 350) {
                width = 40;
                height = 60;
            } else if (density < 400) {
                width = 30;
                height = 47;
            }

            Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);

            MarkerOptions marker = new MarkerOptions().position(
                    resMapPosition).title(addressLine1)
                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarker));

            googleMap.addMarker(marker).showInfoWindow();

            CameraPosition cameraPosition = new CameraPosition.Builder().target(resMapPosition).zoom(15).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        } else {

            if (resMapPosition == null) {
                Log.w("MAP", "Position is null");
            } else {
                Log.w(TAG, "Map is not ready...");
            }

        }
    }

    /**
     * For the picked suggestion, asks Places for the address, address components, coordinates and
     * name by its placeId.
     */
    private AdapterView.OnItemClickListener autoCompleteClicked() {

        return (parent, view, position, longid) -> {

            final PlaceArrayAdapter.PlaceAutocomplete item = resPlaceAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            Log.i("LOCATION", "Selected: " + item.description);

            FetchPlaceRequest placeRequest = FetchPlaceRequest
                    .builder(placeId, Arrays.asList(Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.LAT_LNG, Place.Field.NAME))
                    .build();
            placesClient.fetchPlace(placeRequest)
                    .addOnSuccessListener((response) -> {

                    })
                    .addOnCanceledListener(() -> {


                    })
                    .addOnFailureListener((exception) -> {
                    });
        };
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it asks for it, showing a
     * dialog first when the platform says a rationale is due, and returns false; the answer comes
     * back under request code 1.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle("")
                        .setMessage("")
                        .setPositiveButton("Ok", (dialog, which) -> {

                            //Prompt the user once explanation has been shown
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    1);
                        });

                builder.create().show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Re-checks the live permission before turning on the my-location layer, which
                    // requires it.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);
                    }
                }
                return;
            }
        }
    }

    private class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (checkLocationPermission() && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                if (intent.getAction().equalsIgnoreCase(BROADCAST_ACTION)) {
                    if (intent.hasExtra("latitude") && intent.hasExtra("longitude")) {

                        if (findResAddress.getText().length() == 0 &&
                                address2.getText().length() == 0 &&
                                address3.getText().length() == 0 &&
                                address4.getText().length() == 0) {

                            // The 0.0 defaults are never used, because hasExtra above already
                            // requires both extras.
                            resMapPosition = new LatLng(intent.getDoubleExtra("latitude", 0.0), intent.getDoubleExtra("longitude", 0.0));
                            checkLocationandAddToMap("You are here");

                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the income popup and also stores it in popupWindow: a header over a multi-choice list
     * of incomes, with each check mark seeded from that entry's checked flag.
     */
    private  PopupWindow popupWindowRolesSource() {

        // initialize a pop up window type
        popupWindow = new PopupWindow(getActivity());
        popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setWidth(getResources().getInteger(R.integer.BUSINESS_POPUP_WIDTH));

        // the drop down list is a list view
        incomeTypeAdapter = new IncomeTypeAdapter(getContext(), R.layout.item_popupwindow_list_with_check, incomes);

        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.color.colorFormBackgroundLighterDark);
        layout.setWeightSum(11f);

        ListView listView = new ListView(getContext());
        listView.setBackgroundResource(R.color.colorFormBackgroundLighterDark);
        listView.setDividerHeight(2);
        // An empty StateListDrawable removes the pressed highlight, so only the checkboxes show
        // selection.
        listView.setSelector(new StateListDrawable());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.income_list_header, null, false);

        layout.addView(header);

        // set our adapter and pass our pop up window contents
        listView.setAdapter(incomeTypeAdapter);

        listView.setLayoutParams(new AbsListView.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);

        layout.addView(listView);

        // Seeding from checked is what lets a rebuilt popup show the earlier choices.
        for (int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, ((TypeOfIncome) listView.getItemAtPosition(i)).checked);
        }
        // set the item click listener
        listView.setOnItemClickListener(clickOnIncome(listView));

        RelativeLayout loadingPanel = getActivity().findViewById(R.id.loadingPanelonwhoami);
        // The loading panel swallows every touch, so while it is visible the form behind the popup
        // cannot be used.
        loadingPanel.setOnTouchListener((v, event) -> {
            return true;
        });

        // some other visual settings
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setElevation(5.0f);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);

        TextView btnSubmit = layout.findViewById(R.id.submit_btn);
        // Submit closes and rebuilds the popup and hides the backdrop.
        btnSubmit.setOnClickListener(v -> {

            dismissPopup();

            loadingPanel.setVisibility(View.GONE);

        });

        // set the pop up window contents
        popupWindow.setContentView(layout);

        // Any dismissal hides the backdrop, so the form becomes usable again.
        popupWindow.setOnDismissListener(() -> loadingPanel.setVisibility(View.GONE));

        return popupWindow;
    }

    /**
     * Dismisses the popup, hides popup_mask and replaces popupWindow with a fresh one built from
     * the current incomes flags; any exception is swallowed.
     */
    private void dismissPopup() {
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
                RelativeLayout maskLayout = getActivity().findViewById(R.id.popup_mask);
                maskLayout.setVisibility(View.GONE);
                popupWindow = popupWindowRolesSource();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the list's click handler; viewGroup must be the ListView the handler is attached to.
     */
    private AdapterView.OnItemClickListener clickOnIncome(ViewGroup viewGroup) {

        AdapterView.OnItemClickListener listener = (AdapterView<?> parent, View view, int position, long id) -> {

            CheckBox checkBox = view.findViewById(R.id.listItemChecked);
            ListView listView = (ListView) viewGroup;
            // The list has already toggled its own checked state, so the row's checkbox copies it.
            checkBox.setChecked(listView.isItemChecked(position));
            selectedIncomes = new ArrayList<>();
            SparseBooleanArray chosen = listView.getCheckedItemPositions();

            // Rebuilds the selection from the checked positions and writes each flag back to
            // incomes, which keeps the popup and the grid in step.
            for (int i = 0; i < listView.getCount(); i++) {
                if (chosen.get(i)) {
                    selectedIncomes.add(incomes.get(i));
                    incomes.get(i).checked = true;
                } else {
                    incomes.get(i).checked = false;
                }
            }

            selectedIncomeAdapter.clear();
            selectedIncomeAdapter.addAll(selectedIncomes);
            selectedIncomeAdapter.notifyDataSetChanged();

            ViewGroup.LayoutParams params = incomeGrid.getLayoutParams();
            Resources r = getResources();

            // The grid height allows 20 dp per row of two: 3 picks give ceil(1.5)=2 rows, or 40
            // dp. With no picks the grid drops to 22 dp and the pencil and prompt return to full
            // strength; any pick dims them.
            if (selectedIncomes.size() > 0) {
                Log.e("ADAPTER", "Lines: " + selectedIncomes.size() + " / " + (float) Math.ceil((float) selectedIncomes.size() / 2));
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) Math.ceil((float) selectedIncomes.size() / 2) * 20, r.getDisplayMetrics());

                editSourceOfFunds.setAlpha(0.3f);
                editSourceOfFundsText.setText(R.string.registercustomer_taptoedittextdim);
                editSourceOfFundsText.setAlpha(0.3f);

            } else {
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, r.getDisplayMetrics());

                editSourceOfFunds.setAlpha(0.8f);
                editSourceOfFundsText.setText(R.string.registercustomer_sourceoffundshint);
                editSourceOfFundsText.setAlpha(0.8f);
            }
            incomeGrid.setLayoutParams(params);
            incomeGrid.requestLayout();
        };

        return listener;
    }
}
