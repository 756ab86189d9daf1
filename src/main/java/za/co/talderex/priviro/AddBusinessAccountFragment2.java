/*
 * Collects a business's registered and physical addresses, each through a place-search box, four
 * text fields, an address-type spinner, a province spinner and a map. Every edit is written into
 * the ZeroAddBusinessRequest held by an activity-scoped SharedAddBusinessViewModel and published
 * with model.select. onCreateView binds the views and registers the location-permission launcher,
 * and onViewCreated wires the maps, adapters and listeners. onResume refills the widgets from the
 * request, geocodes missing coordinates and asks for permission when needed. A checkbox decides
 * whether the physical address is a hidden copy of the registered one, and
 * checkLocationandAddToMap pins whichever side's position was set just before the call.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;

import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.external.pojo.whoami.WhoAmIResponse;
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessAddressOwnership;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.general.enums.AddressCategory;

public class AddBusinessAccountFragment2 extends Fragment implements OnMapReadyCallback {

    private String                          TAG                     = "ADDBUSINESS_2";
    private String                          BROADCAST_ACTION        = "ZERO_LOCATION";
    /**
     * Working copy of the form data. The observer in onCreate replaces this reference whenever the
     * view model publishes, and each edit on this page writes into it and then hands it back
     * through model.select.
     */
    private ZeroAddBusinessRequest request;
    /**
     * Activity-scoped view model, so every page of the flow reads and writes the same request
     * object.
     */
    private SharedAddBusinessViewModel      model;
    /**
     * Host activity, cast in onCreate. The cast throws if the fragment is attached to any other
     * activity type.
     */
    private AddBusinessAccountActivity parentActivity;
    /**
     * Filled asynchronously by getMapAsync and null until then. checkLocationandAddToMap tests for
     * null and only logs when a map has not arrived yet.
     */
    private GoogleMap                       googleMapRegistered, googleMapPhysical;
    /**
     * One adapter feeds both search boxes. autoCompleteClicked reads the chosen suggestion back
     * from it by position.
     */
    private PlaceArrayAdapter placeAdapter;
    private FusedLocationProviderClient     mFusedLocationClient;
    private PlacesClient placesClient;
    /**
     * Rectangle from its south-west corner to its north-east corner. It is handed to the place
     * adapter and to both suburb adapters to limit their suggestions.
     */
    private static final RectangularBounds  BOUNDS_SOUTHERN_AFRICA = RectangularBounds.newInstance(new LatLng(-35.749314, 9.082195), new LatLng(-8.682687, 49.537096));
    /**
     * Kept as a field because the search-box watchers put this icon back each time a box is
     * emptied.
     */
    private Drawable                        searchIcon;
    /**
     * Bin icons that clear a whole address. clickOnDelete tells them apart by view id, and
     * FieldUpdated shows or hides them as fields fill or empty.
     */
    private ImageView deleteRegistered
            , deletePhysical;
    private AutoCompleteTextView registeredSearch;
    private AutoCompleteTextView physicalSearch;
    private Spinner ownership, registeredAddressType
            , physicalAddressType, registeredProvince
            , physicalProvince;

    private TextInputEditText registeredAddress1
            , registeredAddress2
            , registeredAddress4
            , physicalAddress1;

    private AutoCompleteTextView registeredAddress3;

    /**
     * Loaded from string-array resources in onCreateView. A position in these lists is the
     * matching spinner position, which every province and type lookup on this page relies on.
     */
    private List<String>                    addressTypes, provinceVals;

    private MapView                registeredMapView;
    private MapView physicalMapView;
    private CheckBox diffPhysAddress;
    private SharedPreferences sharedPreferences;
    /**
     * Tints chosen once per view creation from the "theme" preference and applied to icons in
     * onCreateView and to the dialog icons.
     */
    int colorDropDownArrowTint, formIconColorTint
            , colorToolbarIconTint, colorTitleTint
            , colorHintTint;
    private ImageView clearRegisteredSearch
            , clearPhysicalSearch;
    private TextView diffPhysAddressLabel
            , popupText
            , registeredAddressLabel
            , regAddressHelp;
    /**
     * The point that the next checkLocationandAddToMap call will pin on each map, so it is set
     * just before each such call. onResume resets a side to (0,0) when the request has no
     * coordinates for it, and the checkbox listener reads (0,0) as no position.
     */
    private LatLng registeredMapPosition
            , physicalMapPosition;

    private InputMethodManager imm;

    /**
     * Static handle used by toggleForm, toggleFormPhysical and the registered type listener to
     * reach the current view.
     */
    private static AddBusinessAccountFragment2 thisFragment = null;
    private static Bundle pageData = null;

    private RelativeLayout popupMask;

    private List<String> cardCollectionOptions = new ArrayList<>();

    private final int        PICK_CARD_DELIVERY = 10;
    /**
     * Read from the "serial" argument in onCreateView.
     */
    private String              serial;

    /**
     * Both location permissions. hasPermissions needs every one granted, and wasRefused looks each
     * name up as a key in the default shared preferences.
     */
    private String[]                        PERMISSIONS             = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Created in onCreateView. It is launched by onResume, by askPermissions and by the CONTINUE
     * button of the rationale dialog, and every result comes back into the one handler registered
     * there.
     */
    private ActivityResultLauncher<String[]> permissionsLauncher;
    private ActivityResultContracts.RequestMultiplePermissions permissionsContract;
    /**
     * True while a permission request started here is outstanding, so onResume does not start a
     * second one. It is set by onResume and askPermissions, and cleared in the all-granted branch
     * and by the Cancel and OK dialog buttons.
     */
    private boolean                         permissionsLaunched     = false;
    /**
     * Wrappers whose hints the address-type listeners rewrite for the chosen type, for example
     * "Farm name" on the first registered field.
     */
    private TextInputLayout regAddress1Layout
            , regAddress2Layout
            , regAddress4Layout
            , regAddress3Layout
            , physAddress1Layout;
    private TextInputLayout physAddress3Layout;
    private TextInputLayout physAddress2Layout;
    private TextInputLayout physAddress4Layout;
    private TextInputEditText physicalAddress4
            , physicalAddress2;
    private AutoCompleteTextView physicalAddress3;

    /**
     * The args and the new instance are kept in static fields. toggleForm and the type listener
     * reach their views through thisFragment, which onCreate points at the instance being
     * created, including one the system recreates.
     */
    public static AddBusinessAccountFragment2 create(Bundle args) {
        pageData = args;
        thisFragment = new AddBusinessAccountFragment2();
        thisFragment.setArguments(args);
        return thisFragment;
    }



    /**
     * MapView does not follow the fragment lifecycle by itself, so onDestroy, onLowMemory, onPause
     * and onResume each forward to both map views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        registeredMapView.onDestroy();
        physicalMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        registeredMapView.onLowMemory();
        physicalMapView.onLowMemory();
    }

    /**
     * Attaches to the shared view model and takes the current request. It runs before
     * onCreateView, which depends on parentActivity being set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points the static handle at this instance even when the system recreated the fragment
        // without going through create.
        thisFragment = this;
        // Only a request to the runtime, which may ignore it.
        System.gc();

        parentActivity = (AddBusinessAccountActivity) getActivity();
        // The provider is keyed on the activity, so every fragment of the flow gets the same
        // SharedAddBusinessViewModel instance.
        model = new ViewModelProvider(parentActivity).get(SharedAddBusinessViewModel.class);
        // The activity is the lifecycle owner, so this observer lives as long as the activity
        // rather than this fragment. Each published value simply replaces the local reference.
        model.getRequest().observe(parentActivity, updatedRequest -> request = updatedRequest);
        // Read at once as well, so request is set before the observer delivers anything.
        // onViewCreated dereferences request directly, so the view model must already hold a value
        // when this page is created.
        request = model.getRequest().getValue();
    }

    /**
     * Forwarded so both maps pause with the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        registeredMapView.onPause();
        physicalMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    /**
     * Shared by both bin icons. Nothing is cleared until the user confirms, and then the tapped
     * icon's id decides which address is wiped.
     */
    View.OnClickListener clickOnDelete = (view) -> {
        AlertDialog.Builder builder;

        // Any stored theme other than "LIGHT", including no stored value, gives the dark dialog
        // style.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT"))
            builder = new AlertDialog.Builder(parentActivity, R.style.AlertDialogStyle_Light);
        else
            builder = new AlertDialog.Builder(parentActivity, R.style.AlertDialogStyle_Dark);

        // Not cancellable, so the dialog closes only through Cancel or Yes.
        builder.setCancelable(false)
        .setMessage("Sure you want to clear address?")
        .setTitle("Clear address?")
        .setIcon(R.drawable.ic_question_amber)
        .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
        .setPositiveButton("Yes", (dialog, which) -> {
            // view is the tapped icon captured by the outer lambda, so its id still identifies the
            // side when the button is pressed later.
            int id = view.getId();
            if (id == deleteRegistered.getId()) {
                registeredSearch.setText("");
                registeredAddress1.setText("");
                registeredAddress2.setText("");
                registeredAddress3.setText("");
                registeredAddress4.setText("");
                // Position 0 is the placeholder entry. The province listener treats it as no
                // province and writes an empty string.
                registeredProvince.setSelection(0);
                // The request's text fields are blanked here as well. Latitude, longitude, address
                // type and search text in the request are left as they were.
                request.setRegisteredComplex("");
                request.setRegisteredStreet("");
                request.setRegisteredSuburb("");
                request.setRegisteredProvince("");
                request.setRegisteredAreaCode("");
                // Removes every marker from this map. The camera stays where it was.
                googleMapRegistered.clear();
            } else if (id == deletePhysical.getId()) {
                physicalSearch.setText("");
                physicalAddress1.setText("");
                physicalAddress2.setText("");
                physicalAddress3.setText("");
                physicalAddress4.setText("");
                physicalProvince.setSelection(0);
                request.setPhysicalComplex("");
                request.setPhysicalStreet("");
                request.setPhysicalSuburb("");
                request.setPhysicalProvince("");
                request.setPhysicalAreaCode("");
                googleMapPhysical.clear();
            }

            // Hides the icon that was tapped. FieldUpdated shows it again once a street or suburb
            // is typed while an address type is selected.
            view.setVisibility(View.GONE);
            model.select(request);
            // Drops the keyboard, using the tapped icon's window token.
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        });

        builder.create().show();
    };

    /**
     * Inflates the page, binds and tints its views, starts both map views and registers the
     * permission result handler. parentActivity must already be set by onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // Hides any open keyboard through the container's window token, so the page must be
        // inflated into a parent view. A null container would fail here.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);

        // Only the spinner-arrow, form-icon and toolbar tints differ between themes. The hint and
        // title tints use the light resources in both branches.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            colorDropDownArrowTint = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowLight);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesLight);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            colorHintTint = ContextCompat.getColor(parentActivity, R.color.colorEditTextHintLight);
            colorTitleTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesLight);
        } else {
            colorDropDownArrowTint = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowDark);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            colorHintTint = ContextCompat.getColor(parentActivity, R.color.colorEditTextHintLight);
            colorTitleTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesLight);
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_addbusiness_page_2, container, false);

        Drawable editIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_edit_pencil_outline);
        searchIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_search_magnifier);
        Drawable dropArrow = ContextCompat.getDrawable(parentActivity, R.drawable.ic_dropdown_arrow_white);
        Drawable clearIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_delete_wc_bin);
        Drawable helpIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_question_info);

        DrawableCompat.wrap(editIcon);
        DrawableCompat.wrap(searchIcon);
        DrawableCompat.wrap(dropArrow);
        DrawableCompat.wrap(clearIcon);
        DrawableCompat.wrap(helpIcon);

        // The same drawable objects are set on several views below, such as one clearIcon on both
        // bin icons and one dropArrow on all five spinner arrows, so each tint here covers every
        // use.
        DrawableCompat.setTint(editIcon, formIconColorTint);
        DrawableCompat.setTint(searchIcon, colorHintTint);
        DrawableCompat.setTint(dropArrow, colorDropDownArrowTint);
        DrawableCompat.setTint(clearIcon, formIconColorTint);
        DrawableCompat.setTint(helpIcon, colorHintTint);

        // Looked up in the activity's layout rather than this page's, because the mask and its
        // message live outside the fragment.
        popupMask = (RelativeLayout) parentActivity.findViewById(R.id.popup_mask);

        popupText = (TextView) parentActivity.findViewById(R.id.progressonaddbusiness_message);

        regAddressHelp = view.findViewById(R.id.reg_address_capture_title);

        registeredSearch = (AutoCompleteTextView) view.findViewById(R.id.search_registered_address);
        physicalSearch = (AutoCompleteTextView) view.findViewById(R.id.search_physical_address);
        clearRegisteredSearch = (ImageView) view.findViewById(R.id.clear_registered_search);
        clearPhysicalSearch = (ImageView) view.findViewById(R.id.clear_physical_search);
        registeredAddressType = (Spinner) view.findViewById(R.id.registeredAddressType);
        physicalAddressType = (Spinner) view.findViewById(R.id.physicalAddressType);
        registeredAddress1 = (TextInputEditText) view.findViewById(R.id.selected_registered_address_1);
        registeredAddress2 = (TextInputEditText) view.findViewById(R.id.selected_registered_address_2);
        registeredAddress3 = (AutoCompleteTextView) view.findViewById(R.id.selected_registered_address_3);
        registeredAddress4 = (TextInputEditText) view.findViewById(R.id.selected_registered_address_4);
        registeredProvince = (Spinner) view.findViewById(R.id.registered_province);

        regAddress1Layout = view.findViewById(R.id.reg_address_1_layout);
        regAddress2Layout = view.findViewById(R.id.reg_address_2_layout);
        regAddress3Layout = view.findViewById(R.id.reg_address_3_layout);
        regAddress4Layout = view.findViewById(R.id.reg_address_4_layout);
        physAddress1Layout = view.findViewById(R.id.phys_address_1_layout);
        physAddress2Layout = view.findViewById(R.id.phys_address_2_layout);
        physAddress3Layout = view.findViewById(R.id.phys_address_3_layout);
        physAddress4Layout = view.findViewById(R.id.phys_address_4_layout);

        physicalAddress1 = view.findViewById(R.id.selected_physical_address_1);
        physicalAddress2 = view.findViewById(R.id.selected_physical_address_2);
        physicalAddress3 = view.findViewById(R.id.selected_physical_address_3);
        physicalAddress4 = view.findViewById(R.id.selected_physical_address_4);

        physicalProvince = (Spinner) view.findViewById(R.id.physical_province);
        registeredMapView = (MapView) view.findViewById(R.id.registered_map);
        physicalMapView = (MapView) view.findViewById(R.id.physical_map);
        diffPhysAddress = (CheckBox) view.findViewById(R.id.physical_checkbox);
        ownership = (Spinner) view.findViewById(R.id.registeredOwnership);
        diffPhysAddressLabel = (TextView) view.findViewById(R.id.physical_check_title);
        hiddenPhysical = (ConstraintLayout) view.findViewById(R.id.physical_address_hider);
        registeredAddressLabel = (TextView) view.findViewById(R.id.bus_reg_address_label);
        deleteRegistered = (ImageView) view.findViewById(R.id.clear_registered_address);
        deletePhysical = (ImageView) view.findViewById(R.id.clear_physical_address);

        // Arrays.asList returns fixed-size lists over the resource arrays. The spinners below use
        // these lists as their data, so list index and spinner position are the same number.
        provinceVals = Arrays.asList(getResources().getStringArray(R.array.provinceVals));
        addressTypes = Arrays.asList(getResources().getStringArray(R.array.typeOfDelAddresses));

        deleteRegistered.setImageDrawable(clearIcon);
        deletePhysical.setImageDrawable(clearIcon);

        // One listener serves both icons and tells them apart by view id.
        deleteRegistered.setOnClickListener(clickOnDelete);
        deletePhysical.setOnClickListener(clickOnDelete);

        ((ImageView)view.findViewById(R.id.registeredOwnership_dd_arrow)).setImageDrawable(dropArrow);

        ((ImageView)view.findViewById(R.id.registeredAddressType_dd_arrow)).setImageDrawable(dropArrow);
        ((ImageView)view.findViewById(R.id.regprovince_dd_arrow)).setImageDrawable(dropArrow);

        ((ImageView)view.findViewById(R.id.physicalAddressType_dd_arrow)).setImageDrawable(dropArrow);
        ((ImageView)view.findViewById(R.id.physprovince_dd_arrow)).setImageDrawable(dropArrow);

        // The help icon sits at the end of the capture title; tapping the title opens the
        // capture-options dialog set up in onViewCreated.
        regAddressHelp.setCompoundDrawablesWithIntrinsicBounds(null, null, helpIcon, null);

        ((LinearLayout)view.findViewById(R.id.permissions_header)).setOnTouchListener((v, event) -> {
            // Each press on the permission banner asks for location again. Returning false leaves
            // the touch to the banner's other handlers.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                 v.performClick();
                askPermissions(permissionsLauncher);
            }
            return false;
        });

        // If MapView.onCreate throws, the call is retried once, 500 ms later, on the map view's
        // message queue.
        try {
            registeredMapView.onCreate(savedInstanceState);
        }
        catch (Exception e) {
            registeredMapView.postDelayed(()->registeredMapView.onCreate(savedInstanceState), 500);
        }

        try {
            physicalMapView.onCreate(savedInstanceState);
        }
        catch (Exception e) {
            physicalMapView.postDelayed(()->physicalMapView.onCreate(savedInstanceState), 500);
        }

        // The magnifier sits at the end of each search box until text is typed. The watchers in
        // onViewCreated swap it for the clear button.
        registeredSearch.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, searchIcon, null);
        physicalSearch.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, searchIcon, null);

        // getArguments must not be null. create always passes its Bundle, so a fragment built some
        // other way without arguments fails here.
        serial = getArguments().getString("serial");

        // Registered here, ahead of onResume, which is the first place the launcher is used.
        permissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // Receives a map from each requested permission to whether it was granted. The code takes
        // one of four paths: a rationale dialog offering to ask again, the granted layout, a log
        // line when wasRefused holds, or a decline notice.
        permissionsLauncher = registerForActivityResult(permissionsContract, result -> {
            Log.w("PERMISSIONS", "Launcher result on 282: " + result.toString());
            // A raw iterator, so each entry is cast back to Map.Entry<String, Boolean> below.
            Iterator it = result.entrySet().iterator();
            Boolean canReRequest = false;
            // Boxed false used only as the value to search for.
            // result.containsValue(containsFalse) is therefore true when at least one permission
            // was denied.
            Boolean containsFalse = false;
            while (it.hasNext()) {
                Map.Entry<String, Boolean> mapElement = (Map.Entry<String, Boolean>) it.next();

                Log.w("PERMISSIONS", mapElement.getKey() + ": " + mapElement.getValue());
                Log.i("PERMISSIONS", mapElement.getKey() + ": " + ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, mapElement.getKey()));
                // canReRequest turns true at the first permission that may still show a rationale,
                // and later entries cannot turn it back to false.
                if (!canReRequest)
                    canReRequest = ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, mapElement.getKey());
            }
            // Denied, a rationale is allowed, and no refusal key is stored. For example, fine
            // denied with a rationale allowed, coarse granted, and neither name present in
            // preferences leads to this dialog.
            if (result.containsValue(containsFalse) && canReRequest && !wasRefused(PERMISSIONS)) {
                //Rationale AlertDialog needed
                Log.e(TAG, "Permission not granted and canReRequest - relaunching permissionLauncher..");

                // The disclosure layout holds a WebView, so the explanation string resource can be
                // rendered as HTML.
                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);

                LayoutInflater factory = LayoutInflater.from(parentActivity);
                View view1 = factory.inflate(R.layout.layout_prominent_disclosure, null);

                WebView wv = (WebView) view1.findViewById(R.id.content);
                wv.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                // No base URL and no history URL. The string is rendered as text/html in UTF-8
                // over the transparent background set above.
                wv.loadDataWithBaseURL(null, parentActivity.getResources().getString(R.string.addbusiness_prominent_text), "text/html", "utf-8", null);

                Drawable locationIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
                DrawableCompat.wrap(locationIcon).setTint(ContextCompat.getColor(parentActivity, android.R.color.black));

                // Not cancellable, so the user must choose between CANCEL and CONTINUE.
                builder.setCancelable(false)
                        .setTitle("Location permission")
                        .setIcon(locationIcon)
                        .setView(view1)
                        .setNegativeButton("CANCEL", (dialog, which) -> {
                    dialog.dismiss();

                    // CANCEL shows the permission banner in place of the capture title and
                    // re-anchors the registered search box under the banner, so the box does not
                    // hang from a hidden view.
                    getView().findViewById(R.id.permissions_header).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.reg_address_capture_title).setVisibility(View.GONE);

                    // The current constraints are cloned, changed in one place and applied back,
                    // so every other constraint in main_content stays as it was.
                    ConstraintLayout cl = (ConstraintLayout) getView().findViewById(R.id.main_content);
                    ConstraintSet cs = new ConstraintSet();
                    cs.clone(cl);
                    cs.connect(R.id.search_registered_address, ConstraintSet.TOP, R.id.permissions_header, ConstraintSet.BOTTOM);
                    cs.applyTo(cl);

                    TextView textView = (TextView)getView().findViewById(R.id.permissions_notice);
                    Drawable warningIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
                    DrawableCompat.wrap(warningIcon);
                    DrawableCompat.setTint(warningIcon, formIconColorTint);
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, warningIcon, null);

                    // Cleared so the next onResume may ask the system for permission again.
                    permissionsLaunched = false;

                }).setPositiveButton("CONTINUE", (dialog, which) -> {
                    // CONTINUE relaunches the system request with the same permissions, and its
                    // answer comes back into this same handler.
                    dialog.cancel();
                    permissionsLauncher.launch(PERMISSIONS);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else if (!result.containsValue(containsFalse) && !result.isEmpty()) {
                Log.i("PERMISSIONS", "All granted - can start location");
                Log.i("PERMISSIONS", "All granted - can start location");

                result.forEach((s, aBoolean) -> {
                    if (!aBoolean) {
                        sharedPreferences.edit().remove(s).apply();
                    }
                });

                // The reverse of the denial layout: the banner is hidden, the capture title shown,
                // and the search box anchored under that title.
                getView().findViewById(R.id.permissions_header).setVisibility(View.GONE);
                getView().findViewById(R.id.reg_address_capture_title).setVisibility(View.VISIBLE);

                ConstraintLayout cl = (ConstraintLayout) getView().findViewById(R.id.main_content);
                ConstraintSet cs = new ConstraintSet();
                cs.clone(cl);
                cs.connect(R.id.search_registered_address, ConstraintSet.TOP, R.id.reg_address_capture_title, ConstraintSet.BOTTOM);
                cs.applyTo(cl);

                // Clears the pending flag so a later loss of permission can be asked for again
                // from onResume.
                permissionsLaunched = false;

            } else if (wasRefused(PERMISSIONS)) {
                // Reached when a preference key named after one of the permissions exists. It only
                // logs, and the layout stays as it was.
                Log.e(TAG, "Permission not granted - cannot relaunch..");

                Log.e(TAG, "Permission not granted - cannot relaunch..");
            } else {
                // Remaining case, for example a denial with no rationale allowed and no stored
                // refusal key. A notice with the decline text and a single OK button is shown.
                Log.w(TAG, "BOTTOM ELSE ");
                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);

                LayoutInflater factory = LayoutInflater.from(parentActivity);
                final View view1 = factory.inflate(R.layout.layout_prominent_disclosure, null);

                WebView wv = (WebView)view1.findViewById(R.id.content);
                wv.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                wv.loadDataWithBaseURL(null, getResources().getString(R.string.addbusiness_or_account_locationpermission_decline_alert_text_2), "text/html", "utf-8", null);

                // Tinted with the title colour. The OK button reuses this same drawable on the
                // banner's notice text.
                Drawable warningIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
                DrawableCompat.wrap(warningIcon);
                DrawableCompat.setTint(warningIcon, colorTitleTint);

                builder.setCancelable(false)
                        .setTitle("Location permission")
                        .setIcon(warningIcon)
                        .setView(view1)
                        .setNeutralButton("OK", (dialog, which) -> {
                    dialog.dismiss();

                    // OK switches to the banner layout, exactly as CANCEL does in the rationale
                    // dialog.
                    getView().findViewById(R.id.permissions_header).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.reg_address_capture_title).setVisibility(View.GONE);
                    ConstraintLayout cl = (ConstraintLayout) getView().findViewById(R.id.main_content);
                    ConstraintSet cs = new ConstraintSet();
                    cs.clone(cl);
                    cs.connect(R.id.search_registered_address, ConstraintSet.TOP, R.id.permissions_header, ConstraintSet.BOTTOM);
                    cs.applyTo(cl);

                    TextView textView = (TextView)getView().findViewById(R.id.permissions_notice);
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, warningIcon, null);

                    // Lets onResume launch the request again on a later resume.
                    permissionsLaunched = false;

                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        return view;
    }

    private ConstraintLayout hiddenPhysical;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The registered block starts collapsed, and the registered type listener expands it once
        // a real type is chosen. toggleForm reaches views through getView, which is available here
        // because onCreateView has returned.
        toggleForm(false);

        /*
            Initialise variables for use
         */
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(parentActivity);
        // Places must be initialised before createClient below.
        Places.initialize(parentActivity, "YOUR_PLACES_API_KEY");

        try {
            // A failure here is only printed, and setup carries on without maps.
            MapsInitializer.initialize(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        placesClient = Places.createClient(parentActivity);

        /*
        Set default different address check
         */
        Log.w(TAG, "Diff Physical? " + diffPhysAddress.isChecked());
        // When neither street is set, the checkbox starts checked, so the physical block begins
        // hidden as a copy. The checkbox listener is attached further down, so this setChecked
        // does not run the copy logic, and the flag is written to the request by hand.
        if (TextUtils.isEmpty(request.getRegisteredStreet()) && TextUtils.isEmpty(request.getPhysicalStreet())) {
            // Set Different Address to true
            Log.d(TAG,"Both is empty!!!!");
            diffPhysAddress.setChecked(true);
            request.setDifferentPhysical(true);
            model.select(request);
        }

         /*
        Google Maps
         */
        registeredMapView.getMapAsync(googleMap -> {
            // Stored for checkLocationandAddToMap. Until this callback runs, drawing on the
            // registered map is skipped with a log line.
            googleMapRegistered = googleMap;

            // Night styling only when the preference is "DARK" or missing. "LIGHT" keeps the
            // library's default style.
            if (sharedPreferences.getString("theme", "DARK").equals("DARK"))
                googleMapRegistered.setMapStyle(MapStyleOptions.loadRawResourceStyle(parentActivity, R.raw.map_nightmode));

            // Tapping the my-location dot takes the device position as the registered address. The
            // fields are blanked, the coordinates stored, and the geocoder's first reverse match
            // fills the street, suburb/city, postal code and province.
            googleMapRegistered.setOnMyLocationClickListener(location -> {

                registeredAddress1.setText("");
                registeredAddress2.setText("");
                registeredAddress3.setText("");
                registeredAddress4.setText("");

                registeredSearch.setText("");

                // Set before any lookup, so the pin drawn below lands on the tapped location and
                // not on the geocoded one.
                registeredMapPosition = new LatLng(location.getLatitude(), location.getLongitude());
                request.setRegisteredLatitude(location.getLatitude());
                request.setRegisteredLongitude(location.getLongitude());
                // When the checkbox is checked the physical address mirrors the registered one, so
                // the physical coordinates follow as well.
                if (diffPhysAddress.isChecked()) {
                    request.setPhysicalLatitude(location.getLatitude());
                    request.setPhysicalLongitude(location.getLongitude());
                }
                registeredSearch.requestFocus();
                // The synchronous getFromLocation call below runs on the main thread and returns
                // only when the lookup has finished.
                Geocoder decoder = new Geocoder(getContext(), Locale.getDefault());

                try {
                    // At most one result. An empty list makes get(0) throw, and the catch below
                    // prints the exception and leaves the fields blank.
                    List<Address> addresses = decoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(),
                            1
                    );
                    StringBuilder secondLine = new StringBuilder();
                    // A match is used only when both the house number and the street name are
                    // non-empty. For example, "12" and "Main Road" give the line "12 Main Road". A
                    // match without a house number shows the toast and leaves the fields blank.
                    if (addresses.get(0).getSubThoroughfare() != null && addresses.get(0).getThoroughfare() != null && addresses.get(0).getSubThoroughfare().length() > 0 && addresses.get(0).getThoroughfare().length() > 0) {
                        if (addresses.get(0).getSubThoroughfare() != null)
                            secondLine.append(addresses.get(0).getSubThoroughfare()).append(" ");
                        if (addresses.get(0).getThoroughfare() != null)
                            secondLine.append(addresses.get(0).getThoroughfare());

                        registeredAddress2.setText(secondLine);
                        // The pin is titled with the street line and placed at
                        // registeredMapPosition, which was set from the tap above.
                        checkLocationandAddToMap(secondLine.toString(), googleMapRegistered, registeredMapView);

                        // Sub-locality and locality joined by ", ". For example, "Suburb" and
                        // "City" give "Suburb, City", and a missing sub-locality leaves just
                        // "City".
                        StringBuilder thirdLine = new StringBuilder();
                        if (addresses.get(0).getSubLocality() != null)
                            thirdLine.append(addresses.get(0).getSubLocality()).append(", ");
                        if (addresses.get(0).getLocality() != null)
                            thirdLine.append(addresses.get(0).getLocality());

                        registeredAddress3.setText(thirdLine);

                        if (addresses.get(0).getPostalCode() != null)
                            registeredAddress4.setText(addresses.get(0).getPostalCode());

                        if (addresses.get(0).getAdminArea() != null) {
                            // Hyphens become spaces before a case-insensitive comparison with
                            // provinceVals, so a hyphenated geocoder name can match a spaced list
                            // entry. With no match the spinner keeps its current selection.
                            String provinceString = addresses.get(0).getAdminArea().replace("-", " ");
                            for (int i = 0; i < provinceVals.size(); i++) {
                                if (provinceString.equalsIgnoreCase(provinceVals.get(i))) {
                                    registeredProvince.setSelection(i);
                                    break;
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "Unable to decode location from map. Please enter manually.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each setText above has already passed through FieldUpdated, which published the
                // request. This call also publishes the new coordinates.
                model.select(request);
            });


            // Tapping a pin geocodes that pin's position the same way as the my-location dot.
            // Returning true consumes the click, so the map does not re-centre on the marker or
            // open its info window.
            googleMapRegistered.setOnMarkerClickListener(marker -> {
                registeredMapPosition = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                request.setRegisteredLatitude(marker.getPosition().latitude);
                request.setRegisteredLongitude(marker.getPosition().longitude);
                if (diffPhysAddress.isChecked()) {
                    request.setPhysicalLatitude(marker.getPosition().latitude);
                    request.setPhysicalLongitude(marker.getPosition().longitude);
                }
                registeredSearch.requestFocus();

                registeredSearch.requestFocus();

                registeredAddress1.setText("");
                registeredAddress2.setText("");
                registeredAddress3.setText("");
                registeredAddress4.setText("");

                registeredSearch.setText("");

                // Reverse-geocodes registeredMapPosition, which was set from the marker above,
                // with the same acceptance rules as the my-location handler.
                Geocoder decoder = new Geocoder(getContext(), Locale.getDefault());

                try {
                    List<Address> addresses = decoder.getFromLocation(
                            registeredMapPosition.latitude,
                            registeredMapPosition.longitude,
                            1
                    );
                    StringBuilder secondLine = new StringBuilder();
                    if (addresses.get(0).getSubThoroughfare() != null && addresses.get(0).getThoroughfare() != null && addresses.get(0).getSubThoroughfare().length() > 0 && addresses.get(0).getThoroughfare().length() > 0) {
                        if (addresses.get(0).getSubThoroughfare() != null)
                            secondLine.append(addresses.get(0).getSubThoroughfare()).append(" ");
                        if (addresses.get(0).getThoroughfare() != null)
                            secondLine.append(addresses.get(0).getThoroughfare());

                        registeredAddress2.setText(secondLine);
                        checkLocationandAddToMap(secondLine.toString(), googleMapRegistered, registeredMapView);

                        StringBuilder thirdLine = new StringBuilder();
                        if (addresses.get(0).getSubLocality() != null)
                            thirdLine.append(addresses.get(0).getSubLocality()).append(", ");
                        if (addresses.get(0).getLocality() != null)
                            thirdLine.append(addresses.get(0).getLocality());

                        registeredAddress3.setText(thirdLine);

                        if (addresses.get(0).getPostalCode() != null)
                            registeredAddress4.setText(addresses.get(0).getPostalCode());

                        if (addresses.get(0).getAdminArea() != null) {
                            String provinceString = addresses.get(0).getAdminArea().replace("-", " ");
                            for (int i = 0; i < provinceVals.size(); i++) {
                                if (provinceString.equalsIgnoreCase(provinceVals.get(i))) {
                                    registeredProvince.setSelection(i);
                                    break;
                                }
                            }
                        }

                        registeredSearch.setText("");
                    } else {
                        Toast.makeText(getContext(), "Unable to decode location from map. Please enter manually.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Consumes the click in both the success and the failure path.
                return true;
            });

            // Plain map taps do nothing. The address moves only through the my-location dot, a
            // pin, the search box or the typed fields.
            googleMapRegistered.setOnMapClickListener(latLng -> {});
        });

        // Same wiring as the registered map, but it writes only physical fields, and the
        // my-location handler never copies into the registered address.
        physicalMapView.getMapAsync(googleMap -> {
            googleMapPhysical = googleMap;

            if (sharedPreferences.getString("theme", "DARK").equals("DARK"))
                googleMapPhysical.setMapStyle(MapStyleOptions.loadRawResourceStyle(parentActivity, R.raw.map_nightmode));

            // The same steps as the registered handler, applied to the physical fields,
            // physicalMapPosition and googleMapPhysical.
            googleMapPhysical.setOnMyLocationClickListener(location -> {

                physicalAddress1.setText("");
                physicalAddress2.setText("");
                physicalAddress3.setText("");
                physicalAddress4.setText("");

                physicalSearch.setText("");

                physicalMapPosition = new LatLng(location.getLatitude(), location.getLongitude());

                request.setPhysicalLatitude(location.getLatitude());
                request.setPhysicalLongitude(location.getLongitude());

                physicalSearch.requestFocus();
                Geocoder decoder = new Geocoder(getContext(), Locale.getDefault());

                try {
                    List<Address> addresses = decoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(),
                            1
                    );

                    StringBuilder secondLine = new StringBuilder();
                    if (addresses.get(0).getSubThoroughfare() != null && addresses.get(0).getThoroughfare() != null && addresses.get(0).getSubThoroughfare().length() > 0 && addresses.get(0).getThoroughfare().length() > 0) {
                        if (addresses.get(0).getSubThoroughfare() != null)
                            secondLine.append(addresses.get(0).getSubThoroughfare()).append(" ");
                        if (addresses.get(0).getThoroughfare() != null)
                            secondLine.append(addresses.get(0).getThoroughfare());

                        physicalAddress2.setText(secondLine);
                        checkLocationandAddToMap(secondLine.toString(), googleMapPhysical, physicalMapView);

                        StringBuilder thirdLine = new StringBuilder();
                        if (addresses.get(0).getSubLocality() != null)
                            thirdLine.append(addresses.get(0).getSubLocality()).append(", ");
                        if (addresses.get(0).getLocality() != null)
                            thirdLine.append(addresses.get(0).getLocality());

                        physicalAddress3.setText(thirdLine);

                        if (addresses.get(0).getPostalCode() != null)
                            physicalAddress4.setText(addresses.get(0).getPostalCode());

                        if (addresses.get(0).getAdminArea() != null) {
                            String provinceString = addresses.get(0).getAdminArea().replace("-", " ");
                            for (int i = 0; i < provinceVals.size(); i++) {
                                if (provinceString.equalsIgnoreCase(provinceVals.get(i))) {
                                    physicalProvince.setSelection(i);
                                    break;
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "Unable to decode location from map. Please enter manually.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                model.select(request);

            });

            // Same pin handling as on the registered map, for the physical side only. Returning
            // true keeps the map's default marker behaviour from running.
            googleMapPhysical.setOnMarkerClickListener(marker -> {
                physicalMapPosition = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

                request.setPhysicalLatitude(marker.getPosition().latitude);
                request.setPhysicalLongitude(marker.getPosition().longitude);
                physicalSearch.requestFocus();

                physicalAddress1.setText("");
                physicalAddress2.setText("");
                physicalAddress3.setText("");
                physicalAddress4.setText("");

                physicalSearch.setText("");

                Geocoder decoder = new Geocoder(getContext(), Locale.getDefault());

                try {
                    List<Address> addresses = decoder.getFromLocation(
                            physicalMapPosition.latitude,
                            physicalMapPosition.longitude,
                            1
                    );
                    StringBuilder secondLine = new StringBuilder();
                    if (addresses.get(0).getSubThoroughfare() != null && addresses.get(0).getThoroughfare() != null && addresses.get(0).getSubThoroughfare().length() > 0 && addresses.get(0).getThoroughfare().length() > 0) {
                        if (addresses.get(0).getSubThoroughfare() != null)
                            secondLine.append(addresses.get(0).getSubThoroughfare()).append(" ");
                        if (addresses.get(0).getThoroughfare() != null)
                            secondLine.append(addresses.get(0).getThoroughfare());

                        physicalAddress2.setText(secondLine);
                        checkLocationandAddToMap(secondLine.toString(), googleMapPhysical, physicalMapView);

                        StringBuilder thirdLine = new StringBuilder();
                        if (addresses.get(0).getSubLocality() != null)
                            thirdLine.append(addresses.get(0).getSubLocality()).append(", ");
                        if (addresses.get(0).getLocality() != null)
                            thirdLine.append(addresses.get(0).getLocality());

                        physicalAddress3.setText(thirdLine);

                        if (addresses.get(0).getPostalCode() != null)
                            physicalAddress4.setText(addresses.get(0).getPostalCode());

                        if (addresses.get(0).getAdminArea() != null) {
                            String provinceString = addresses.get(0).getAdminArea().replace("-", " ");
                            for (int i = 0; i < provinceVals.size(); i++) {
                                if (provinceString.equalsIgnoreCase(provinceVals.get(i))) {
                                    physicalProvince.setSelection(i);
                                    break;
                                }
                            }
                        }

                        physicalSearch.setText("");
                    } else {
                        Toast.makeText(getContext(), "Unable to decode location from map. Please enter manually.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });

            // Plain taps on the physical map are ignored too.
            googleMapPhysical.setOnMapClickListener(latLng -> {});
        });

        /*
        Google Places AutoComplete
         */
        placeAdapter = new PlaceArrayAdapter(parentActivity, R.layout.layout_custom_2line_spinner, BOUNDS_SOUTHERN_AFRICA);
        // The adapter's suggestions are limited by BOUNDS_SOUTHERN_AFRICA, and the same list
        // layout is used for the drop-down.
        placeAdapter.setDropDownViewResource(R.layout.layout_custom_2line_spinner);

        // Suggestions start only after three characters have been typed.
        registeredSearch.setThreshold(3);
        physicalSearch.setThreshold(3);

        // Both boxes share one adapter, so the position passed to the item-click handler always
        // indexes the list that was just shown.
        registeredSearch.setAdapter(placeAdapter);
        physicalSearch.setAdapter(placeAdapter);

        registeredSearch.setDropDownBackgroundResource(R.drawable.spinner_popup_background);
        physicalSearch.setDropDownBackgroundResource(R.drawable.spinner_popup_background);

        // Each handler is built with its own box, so the shared code knows which address to fill.
        registeredSearch.setOnItemClickListener(autoCompleteClicked(registeredSearch));
        physicalSearch.setOnItemClickListener(autoCompleteClicked(physicalSearch));

        DrawableCompat.wrap(ContextCompat.getDrawable(parentActivity, R.drawable.background_multiple_inputtexts));

        /*
            Initialise EditTexts
         */

        registeredAddress1.addTextChangedListener(new FieldUpdated(registeredAddress1));
        // One FieldUpdated per field. Its afterTextChanged switches on the view id to pick the
        // request property, so every setText on these fields, including the ones the code makes
        // itself, also updates and publishes the request.
        registeredAddress2.addTextChangedListener(new FieldUpdated(registeredAddress2));
        registeredAddress3.addTextChangedListener(new FieldUpdated(registeredAddress3));
        registeredAddress4.addTextChangedListener(new FieldUpdated(registeredAddress4));

        physicalAddress1.addTextChangedListener(new FieldUpdated(physicalAddress1));
        physicalAddress2.addTextChangedListener(new FieldUpdated(physicalAddress2));
        physicalAddress3.addTextChangedListener(new FieldUpdated(physicalAddress3));
        physicalAddress4.addTextChangedListener(new FieldUpdated(physicalAddress4));

        // Sole owners see different wording on the address label and on the same-as checkbox,
        // while other business types keep the layout's text. getBusinessType must not be null
        // here.
        if (request.getBusinessType().equals(BusinessType.SOLE_OWNER)) {
            registeredAddressLabel.setText(getResources().getString(R.string.register_business_soleowner_registeredaddress_label));
            diffPhysAddress.setText(getResources().getString(R.string.register_business_soleowner_sameasregisteredcheck_label));
        }


        // Logging only. Walks the activity's static legalEntityAndFees and writes each customer
        // id, account type and fee to the log.
        for (LegalEntityAndFees fees: AddBusinessAccountActivity.legalEntityAndFees) {
            Log.e("FRAG2", fees.getCustomerId() + "");
            for (AccountTypeAndFee fee: fees.getAccountTypeAndFees()) {
                Log.w("FRAG2", fee.getAccountType() + "");
                for (TransactionFee transactionFee: fee.getFees()) {
                    Log.w("FRAG2", transactionFee.toString());
                }

            }
        }

        // The spinner lists BusinessAddressOwnership.values() in declaration order. onResume
        // relies on that order to select the stored ownership.
        BusinessAddressOwnershipAdapter ownershipAdapter = new BusinessAddressOwnershipAdapter(parentActivity, R.layout.layout_custom_spinner, BusinessAddressOwnership.values());
        ownership.setAdapter(ownershipAdapter);
        ownership.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        // A single ownership choice covers both addresses. A spinner also reports its first
        // selection once laid out, so the request receives an ownership text even before the user
        // touches it.
        ownership.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BusinessAddressOwnership addressOwnership = (BusinessAddressOwnership)parent.getSelectedItem();
                // The enum's display text, not its name, is what the request stores and what
                // onResume matches on.
                request.setPhysicalPropertyOwnership(addressOwnership.getText());
                request.setRegisteredPropertyOwnership(addressOwnership.getText());
                model.select(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // One adapter serves both province spinners, so both show the same provinceVals positions.
        ArrayAdapter<String> provinceAdapter = new CustomStringTypeAdapter(parentActivity, R.layout.layout_province_spinner, provinceVals);
        provinceAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
        registeredProvince.setAdapter(provinceAdapter);
        physicalProvince.setAdapter(provinceAdapter);

        registeredProvince.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        physicalProvince.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        // Position 0 is the placeholder and stores an empty province.
        registeredProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // For a real province, a four-digit postal code already in the field is stored
                    // as well. For example, "0181" is stored, while "181" or "01A1" is not,
                    // although the province is stored in every case.
                    if (registeredAddress4.getText().length() == 4 && TextUtils.isDigitsOnly(registeredAddress4.getText().toString())) {
                        request.setRegisteredAreaCode(registeredAddress4.getText().toString());
                        request.setRegisteredProvince((String) parent.getSelectedItem());
                    } else {
                        request.setRegisteredProvince((String) parent.getSelectedItem());
                    }
                } else {
                    request.setRegisteredProvince("");
                }
                model.select(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same rules as the registered province, applied to the physical postal code and province.
        physicalProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    if (physicalAddress4.getText().length() == 4 && TextUtils.isDigitsOnly(physicalAddress4.getText().toString())) {
                        request.setPhysicalAreaCode(physicalAddress4.getText().toString());
                        request.setPhysicalProvince((String) parent.getSelectedItem());
                    } else {
                        request.setPhysicalProvince((String) parent.getSelectedItem());
                    }
                } else {
                    request.setPhysicalProvince("");
                }
                model.select(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // One adapter serves both type spinners, whose text the listeners below compare against
        // fixed labels.
        ArrayAdapter<String> autoCompleteAdapter = new CustomStringTypeAdapter(parentActivity, R.layout.layout_custom_spinner, addressTypes);
        autoCompleteAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
        registeredAddressType.setAdapter(autoCompleteAdapter);
        registeredAddressType.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        physicalAddressType.setAdapter(autoCompleteAdapter);
        physicalAddressType.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        // Errors on the four fields are cleared and the street, suburb and postal hints are reset.
        // The spinner text is then compared case-insensitively: "Please select" collapses the form
        // and stores NONE, "House", "Office" and "Farm" expand it with a matching hint, and any
        // other text counts as COMPOUND.
        registeredAddressType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinnerParent, View view, int position, long id) {
                String value = (String)spinnerParent.getSelectedItem();
                Log.w(TAG, "Value: " + value);
                registeredAddress1.setError(null);
                registeredAddress2.setError(null);
                registeredAddress3.setError(null);
                registeredAddress4.setError(null);
                regAddress2Layout.setHint("Street/Road name & no");
                regAddress3Layout.setHint("Suburb/City");
                regAddress4Layout.setHint("Postal code");
                // A collapsed form keeps the field contents; only their visibility changes.
                if (value.equalsIgnoreCase("Please select")) {
                    toggleForm(false);
                    request.setRegisteredAddressTypeOf(AddressCategory.NONE);
                } else if (value.equalsIgnoreCase("House")) {
                    toggleForm(true);
                    // toggleForm(true) shows the physical block, and this line hides it again when
                    // the request's copy flag is set, since the physical address is then taken
                    // from the registered one.
                    thisFragment.getView().findViewById(R.id.physical_address_hider).setVisibility(request.isDifferentPhysical() ? View.GONE:View.VISIBLE);
                    regAddress1Layout.setHint("Estate name & no if applicable");
                    request.setRegisteredAddressTypeOf(AddressCategory.HOUSE);
                } else if (value.equalsIgnoreCase("Office")) {
                    toggleForm(true);
                    thisFragment.getView().findViewById(R.id.physical_address_hider).setVisibility(request.isDifferentPhysical() ? View.GONE:View.VISIBLE);
                    regAddress1Layout.setHint("Office name, floor & no");
                    request.setRegisteredAddressTypeOf(AddressCategory.OFFICE);
                } else if (value.equalsIgnoreCase("Farm")) {
                    toggleForm(true);
                    thisFragment.getView().findViewById(R.id.physical_address_hider).setVisibility(request.isDifferentPhysical() ? View.GONE:View.VISIBLE);
                    regAddress1Layout.setHint("Farm name");
                    request.setRegisteredAddressTypeOf(AddressCategory.FARM);
                } else {
                    // Any label other than the four above falls here and is stored as COMPOUND.
                    toggleForm(true);
                    thisFragment.getView().findViewById(R.id.physical_address_hider).setVisibility(request.isDifferentPhysical() ? View.GONE:View.VISIBLE);
                    regAddress1Layout.setHint("Unit no & Property name");
                    request.setRegisteredAddressTypeOf(AddressCategory.COMPOUND);
                }
                // Publishes the new type, together with any hint-driven state, after every
                // selection, including the spinner's first one.
                model.select(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });



        // Same text mapping for the physical side. It uses toggleFormPhysical, which leaves the
        // checkbox row and the physical container alone.
        physicalAddressType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinnerParent, View view, int position, long id) {
                String value = (String)spinnerParent.getSelectedItem();
                Log.w(TAG, "Value: " + value);
                physicalAddress1.setError(null);
                physicalAddress2.setError(null);
                physicalAddress3.setError(null);
                physicalAddress4.setError(null);
                // All four physical inputs are enabled again on every selection, whatever type is
                // chosen.
                physicalAddress1.setEnabled(true);
                physicalAddress2.setEnabled(true);
                physicalAddress3.setEnabled(true);
                physicalAddress4.setEnabled(true);
                physAddress2Layout.setHint("Street/Road name & no");
                physAddress3Layout.setHint("Suburb/City");
                physAddress4Layout.setHint("Postal code");
                if (value.equalsIgnoreCase("Please select")) {
                    toggleFormPhysical(false);
                    request.setPhysicalAddressTypeOf(AddressCategory.NONE);
                } else if (value.equalsIgnoreCase("House")) {
                    toggleFormPhysical(true);
                    physAddress1Layout.setHint("Estate name & no if applicable");
                    request.setPhysicalAddressTypeOf(AddressCategory.HOUSE);
                } else if (value.equalsIgnoreCase("Office")) {
                    toggleFormPhysical(true);
                    physAddress1Layout.setHint("Office name, floor & no");
                    request.setPhysicalAddressTypeOf(AddressCategory.OFFICE);
                } else if (value.equalsIgnoreCase("Farm")) {
                    toggleFormPhysical(true);
                    physAddress1Layout.setHint("Farm name");
                    request.setPhysicalAddressTypeOf(AddressCategory.FARM);
                } else {
                    toggleFormPhysical(true);
                    physAddress1Layout.setHint("Unit no & Property name");
                    request.setPhysicalAddressTypeOf(AddressCategory.COMPOUND);
                }
                model.select(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        /*
            Unchecked: show the physical address and clear values copied from the registered one.
            Checked: hide the physical address and copy the registered address into it.
         */
        diffPhysAddress.setOnCheckedChangeListener((compoundButton, aBoolean) -> {

            Log.e(TAG, "IsChecked? " + aBoolean);
            Log.e(TAG, "Inside Diff Physical!");

            // The flag is written before the fields change, so anything published during the steps
            // below already carries the new state.
            request.setDifferentPhysical(aBoolean);

            if (!aBoolean) {
                Log.e(TAG, "Wys!");
                hiddenPhysical.setVisibility(View.VISIBLE);
                // Each physical field is blanked only when Objects.equals reports it equal to its
                // registered counterpart, so physical text that differs is kept after unchecking.
                if (Objects.equals(physicalAddress1.getText(), registeredAddress1.getText())) {
                    physicalAddress1.setText("");
                    request.setPhysicalComplex("");
                }
                // A copied street also drops the copied coordinates and clears the physical map.
                if (Objects.equals(physicalAddress2.getText(), registeredAddress2.getText())) {
                    physicalAddress2.setText("");
                    request.setPhysicalStreet("");
                    request.setPhysicalLatitude(0.0);
                    request.setPhysicalLongitude(0.0);
                    googleMapPhysical.clear();
                }
                if (Objects.equals(physicalAddress3.getText(), registeredAddress3.getText())) {
                    physicalAddress3.setText("");
                    request.setPhysicalSuburb("");
                }
                // A copied postal code also clears the physical province in the request.
                if (Objects.equals(physicalAddress4.getText(), registeredAddress4.getText())) {
                    physicalAddress4.setText("");
                    request.setPhysicalAreaCode("");
                    request.setPhysicalProvince("");
                }
                // The search text is compared the same way and cleared in both the box and the
                // request.
                if (Objects.equals(physicalSearch.getText(), registeredSearch.getText())) {
                    physicalSearch.setText("");
                    request.setPhysicalSearch("");
                }
                // Spinners are compared by position. Equal positions reset the physical one to the
                // placeholder, and both sitting at 0 also counts as equal.
                if (physicalProvince.getSelectedItemPosition() == registeredProvince.getSelectedItemPosition()) {
                    physicalProvince.setSelection(0);
                    request.setPhysicalProvince("");
                    request.setPhysicalLatitude(0.0);
                    request.setPhysicalLongitude(0.0);
                }
                // A copied address type is reset to "Please select" and NONE.
                if (physicalAddressType.getSelectedItemPosition() == registeredAddressType.getSelectedItemPosition()) {
                    physicalAddressType.setSelection(0);
                    request.setPhysicalAddressTypeOf(AddressCategory.NONE);
                }
                model.select(request);
            } else {
                Log.e(TAG, "Steek weg!");
                hiddenPhysical.setVisibility(View.GONE);
                // Copying text into each physical field runs FieldUpdated, which writes complex,
                // street, suburb and a digits-only postal code into the request. A street longer
                // than four characters also starts a background geocode for the physical map.
                physicalAddress1.setText(registeredAddress1.getText());
                physicalAddress2.setText(registeredAddress2.getText());
                physicalAddress3.setText(registeredAddress3.getText());
                physicalAddress4.setText(registeredAddress4.getText());
                physicalSearch.setText(registeredSearch.getText());

                // Spinner positions are copied by index, which works because both spinners of each
                // kind share one adapter.
                physicalAddressType.setSelection(registeredAddressType.getSelectedItemPosition());
                physicalProvince.setSelection(registeredProvince.getSelectedItemPosition());

                // Copies the pin only when both coordinates are non-zero, since onResume stores
                // (0,0) for an unknown position.
                if (registeredMapPosition.latitude != 0.0 && registeredMapPosition.longitude != 0.0) {
                    physicalMapPosition = new LatLng(registeredMapPosition.latitude, registeredMapPosition.longitude);
                    // An empty title moves the physical camera to the copied point without adding
                    // a marker.
                    checkLocationandAddToMap("", googleMapPhysical, physicalMapView);

                    request.setPhysicalLatitude(physicalMapPosition.latitude);
                    request.setPhysicalLongitude(physicalMapPosition.longitude);
                }

                // Only non-empty values are written, so an empty registered field does not blank a
                // value already in the request.
                if (!TextUtils.isEmpty(physicalAddress1.getText().toString()))
                    request.setPhysicalComplex(physicalAddress1.getText().toString());
                if (!TextUtils.isEmpty(physicalAddress2.getText()))
                    request.setPhysicalStreet(physicalAddress2.getText().toString());
                if (!TextUtils.isEmpty(physicalAddress3.getText()))
                    request.setPhysicalSuburb(physicalAddress3.getText().toString());
                if (!TextUtils.isEmpty(physicalAddress4.getText()))
                    request.setPhysicalAreaCode(physicalAddress4.getText().toString());
                // Position 0 is the placeholder and is skipped.
                if (physicalProvince.getSelectedItemPosition() > 0)
                    request.setPhysicalProvince(physicalProvince.getSelectedItem().toString());
                if (physicalAddressType.getSelectedItemPosition() > 0)
                    request.setPhysicalAddressTypeOf(AddressCategory.fromString(physicalAddressType.getSelectedItem().toString()));
            }
            model.select(request);
        });

        /*
        Initialise watchers for autocompletes
         */
        registeredSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Swaps the trailing icon. For example, typing "1" removes the magnifier and shows
                // the clear button, and deleting back to "" restores the magnifier and hides the
                // button.
                if (s.toString().length() > 0) {
                    registeredSearch.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    clearRegisteredSearch.setVisibility(View.VISIBLE);
                } else {
                    registeredSearch.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, searchIcon, null);
                    clearRegisteredSearch.setVisibility(View.GONE);
                }
            }
        });

        physicalSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same icon swap for the physical search box.
                if (s.toString().length() > 0) {
                    physicalSearch.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    clearPhysicalSearch.setVisibility(View.VISIBLE);
                } else {
                    physicalSearch.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, searchIcon, null);
                    clearPhysicalSearch.setVisibility(View.GONE);
                }
            }
        });

        // Clear buttons empty only the search box. The address fields and the request keep their
        // values.
        clearRegisteredSearch.setOnClickListener(view1 -> registeredSearch.setText(""));
        clearPhysicalSearch.setOnClickListener(view1 -> physicalSearch.setText(""));

        // Opens the capture-options help with a black-tinted icon. The dialog closes only through
        // OK.
        regAddressHelp.setOnClickListener(view1 -> {
            Drawable myFabSrc = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
            DrawableCompat.wrap(myFabSrc).setTint(ContextCompat.getColor(parentActivity, R.color.colorBlack));

            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogHelpStyleNew);
            builder.setTitle("Capture options");

            builder .setCancelable(false)
                    .setView(R.layout.fragment_addresscapture_help)
                    .setIcon(myFabSrc)
                    .setNeutralButton("OK", (dialog, which) -> dialog.dismiss());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        });
    }

    /**
     * Resumes the maps, handles location permission, then refills every widget from the request,
     * fills in missing coordinates and publishes the result. The many delayed calls give
     * getMapAsync time to deliver the maps before pins are drawn.
     */
    @Override
    public void onResume() {
        super.onResume();

        registeredMapView.onResume();
        physicalMapView.onResume();

        /*
        Initialise variables with request values
         */
        Log.e(TAG, "IN RESUME IN RESUME IN RESUME IN RESUME IN RESUME IN RESUME IN RESUME IN RESUME IN RESUME ");

        // Three cases. With permission, the last known device location seeds any empty map.
        // Without it and with no request pending, the system dialog is launched. Otherwise the
        // banner is shown.
        if (hasPermissions(PERMISSIONS)) {
            // The listener is tied to the activity, so the Task API drops it when the activity
            // stops.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(parentActivity, location -> {
                // Removes any stored refusal key for both permissions, so wasRefused is false
                // again while permission is held.
                for (String s: PERMISSIONS)
                    sharedPreferences.edit().remove(s).apply();

                 // Got last known location. In some rare situations this can be null.
                if (location != null && registeredSearch.getText().toString().isEmpty() &&
                        registeredAddress2.getText().toString().isEmpty() &&
                        registeredAddress3.getText().toString().isEmpty() &&
                        registeredAddress4.getText().toString().isEmpty()) {
                    // Reached only when the registered search, street, suburb and postal fields
                    // are all empty (the complex field is not checked). The device position then
                    // becomes the pin, titled "You are here".
                    registeredMapPosition = new LatLng(location.getLatitude(), location.getLongitude());
                    checkLocationandAddToMap("You are here", googleMapRegistered, registeredMapView);
                }
                // Same test on the physical side. Its pin is drawn 250 ms later.
                if (location != null && physicalSearch.getText().toString().isEmpty() &&
                        physicalAddress2.getText().toString().isEmpty() &&
                        physicalAddress3.getText().toString().isEmpty() &&
                        physicalAddress4.getText().toString().isEmpty()) {
                    physicalMapPosition = new LatLng(location.getLatitude(), location.getLongitude());
                    physicalSearch.postDelayed(() -> {
                        checkLocationandAddToMap("You are here", googleMapPhysical, physicalMapView);
                    }, 250);
                }
                // Requests the map again to enable the my-location layer, which needs the
                // permission just confirmed, and to install the custom info window.
                registeredMapView.getMapAsync(googleMapRegistered -> {
                    this.googleMapRegistered = googleMapRegistered;
                    googleMapRegistered.setMyLocationEnabled(true);
                    this.googleMapRegistered.setInfoWindowAdapter(new MapCustomMarkerInfoAdapter(parentActivity));

                    // Stored coordinates take over from the device position. The pin is titled
                    // with the street or, failing that, with the search text before its first
                    // comma. For example, "12 Main Road, Suburb" gives "12 Main Road".
                    if (request.getRegisteredLatitude() != 0.0 && request.getRegisteredLongitude() != 0.0) {
                        registeredMapPosition = new LatLng(request.getRegisteredLatitude(), request.getRegisteredLongitude());
                        Log.e(TAG, "Setting up regMapPosition");
                        if (!registeredAddress2.getText().toString().isEmpty())
                            checkLocationandAddToMap(registeredAddress2.getText().toString(), this.googleMapRegistered, registeredMapView);
                        else if (!registeredSearch.getText().toString().isEmpty())
                            checkLocationandAddToMap(registeredSearch.getText().toString().split(",")[0].trim(), this.googleMapRegistered, registeredMapView);
                    }
                });
                // The physical side waits 1000 ms. Inside, each pin is posted another 1000 ms
                // later, and the complex field is tried before the street and the search text.
                physicalMapView.postDelayed(() -> {
                    physicalMapView.getMapAsync(googleMapPhysical -> {
                        this.googleMapPhysical = googleMapPhysical;
                        googleMapPhysical.setMyLocationEnabled(true);
                        this.googleMapPhysical.setInfoWindowAdapter(new MapCustomMarkerInfoAdapter(requireActivity()));
                    });
                    if (request.getPhysicalLatitude() != 0.0 && request.getPhysicalLongitude() != 0.0) {
                        physicalMapPosition = new LatLng(request.getPhysicalLatitude(), request.getPhysicalLongitude());
                        Log.e(TAG, "Setting up physicalMapPosition");
                        if (!physicalAddress1.getText().toString().isEmpty())
                            physicalAddress1.postDelayed(() -> checkLocationandAddToMap(physicalAddress1.getText().toString().split(",")[0].trim(), googleMapPhysical, physicalMapView), 1000);
                        else if (!physicalAddress2.getText().toString().isEmpty())
                            physicalAddress1.postDelayed(() -> {
                                checkLocationandAddToMap(physicalAddress2.getText().toString().split(",")[0].trim(), googleMapPhysical, physicalMapView);
                            }, 1000);
                        else if (!physicalSearch.getText().toString().isEmpty()) {
                            // Computed once here, so the delayed call pins the text as it was at
                            // this moment.
                            String s = physicalSearch.getText().toString().split(",")[0].trim();
                            Log.e(TAG, "Checking location: " + physicalSearch.getText().toString().split(",")[0].trim());
                            physicalAddress1.postDelayed(() -> checkLocationandAddToMap(s, googleMapPhysical, physicalMapView), 1000);
                        }
                    }
                },1000);
            });
        } else if (!hasPermissions(PERMISSIONS) && !permissionsLaunched) {
            // Marked pending before launching. The resume that follows the system dialog then
            // takes the third branch and does not launch again.
            permissionsLaunched = true;
            permissionsLauncher.launch(PERMISSIONS);
        } else {
            // Permission is missing and a request is already pending or was answered, so the
            // banner replaces the capture title.
            getView().findViewById(R.id.permissions_header).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.reg_address_capture_title).setVisibility(View.GONE);
            if (getArguments().containsKey("whoAmIResponse")) {
                WhoAmIResponse whoAmIResponse;
                // API 33 added the typed getSerializable, and older releases use the untyped call
                // with a cast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    whoAmIResponse = getArguments().getSerializable("whoAmIResponse", WhoAmIResponse.class);
                else
                    whoAmIResponse = (WhoAmIResponse) getArguments().getSerializable("whoAmIResponse");

                // Both maps are centred on the residential coordinates in the arguments. These
                // positions are replaced further down from the request's coordinates, or with
                // (0,0) when it has none.
                registeredMapPosition = new LatLng(whoAmIResponse.getWhoAmI().getResLatitude(), whoAmIResponse.getWhoAmI().getResLongitude());
                physicalMapPosition = new LatLng(whoAmIResponse.getWhoAmI().getResLatitude(), whoAmIResponse.getWhoAmI().getResLongitude());
                // Empty titles move the cameras without markers. A map that has not arrived yet
                // only logs.
                checkLocationandAddToMap("", googleMapPhysical, physicalMapView);
                checkLocationandAddToMap("", googleMapRegistered, registeredMapView);
            }
        }
        // The suburb adapters are detached while the fields are refilled, so these setText calls
        // do not start suggestion filtering. New adapters are attached at the end of this method.
        registeredAddress3.setAdapter(null);
        physicalAddress3.setAdapter(null);

        // The registered type is found by matching the enum's text against the spinner list. A
        // stored NONE or null selects the placeholder.
        if (request.getRegisteredAddressTypeOf() != null && !request.getRegisteredAddressTypeOf().equals(AddressCategory.NONE)) {
            for (int i = 0; i < addressTypes.size(); i++) {
                if (addressTypes.get(i).equals(request.getRegisteredAddressTypeOf().getText())) {
                    registeredAddressType.setSelection(i);
                    break;
                }
            }
        } else {
            registeredAddressType.setSelection(0);
        }

        if (request.getPhysicalAddressTypeOf() != null && !request.getPhysicalAddressTypeOf().equals(AddressCategory.NONE)) {
            // The position used is the category's ordinal, so the physical spinner entries must
            // follow AddressCategory's declaration order.
            physicalAddressType.setSelection(request.getPhysicalAddressTypeOf().ordinal());
        } else {
            physicalAddressType.setSelection(0);
        }

        registeredSearch.setText(request.getRegisteredSearch() != null ? request.getRegisteredSearch():"");
        physicalSearch.setText(request.getPhysicalSearch() != null ? request.getPhysicalSearch():"");

        // When the copy flag is clear, the physical inputs are made visible.
        if (!request.isDifferentPhysical())
            toggleFormPhysical(true);

        // With both coordinates set, the registered street is pinned 1000 ms later on the UI
        // thread. Otherwise the position becomes (0,0), which the checkbox listener reads as no
        // position.
        if (request.getRegisteredLatitude() != 0.0 && request.getRegisteredLongitude() != 0.0) {
            registeredMapPosition = new LatLng(request.getRegisteredLatitude(), request.getRegisteredLongitude());
            registeredSearch.postDelayed(() -> parentActivity.runOnUiThread(() -> {
                checkLocationandAddToMap(request.getRegisteredStreet(), googleMapRegistered, registeredMapView);
            }), 1000);
        } else {
            registeredMapPosition = new LatLng(0.0, 0.0);
        }
        // Same for the physical side, 1200 ms later.
        if (request.getPhysicalLatitude() != 0.0 && request.getPhysicalLongitude() != 0.0) {
            physicalMapPosition = new LatLng(request.getPhysicalLatitude(), request.getPhysicalLongitude());
            physicalSearch.postDelayed(() -> parentActivity.runOnUiThread(() -> {
                checkLocationandAddToMap(request.getPhysicalStreet(), googleMapPhysical, physicalMapView);
            }), 1200);
        } else {
            physicalMapPosition = new LatLng(0.0, 0.0);
        }

        // Only non-empty stored values are written back. Each setText runs FieldUpdated, which
        // stores the same value again and may start a geocode.
        if (!TextUtils.isEmpty(request.getRegisteredComplex()))
            registeredAddress1.setText(request.getRegisteredComplex());
        if (!TextUtils.isEmpty(request.getRegisteredStreet()))
            registeredAddress2.setText(request.getRegisteredStreet());
        if (!TextUtils.isEmpty(request.getRegisteredSuburb()))
            registeredAddress3.setText(request.getRegisteredSuburb());
        // Hyphens in the stored province are replaced by spaces, then an exact, case-sensitive
        // match selects the spinner entry.
        if (!TextUtils.isEmpty(request.getRegisteredProvince())) {
            request.setRegisteredProvince(request.getRegisteredProvince().replace("-", " "));
            for (int i = 0; i < provinceVals.size(); i++) {
                if (provinceVals.get(i).equals(request.getRegisteredProvince())) {
                    registeredProvince.setSelection(i);
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(request.getRegisteredAreaCode()))
            registeredAddress4.setText(request.getRegisteredAreaCode());
        // When a street and suburb are shown but a coordinate is zero, the address is
        // forward-geocoded synchronously on the main thread. The first hit's coordinates are
        // stored and published.
        if (!TextUtils.isEmpty(registeredAddress2.getText().toString())
            && !TextUtils.isEmpty(registeredAddress3.getText().toString())
            && (request.getRegisteredLatitude() == 0.0 || request.getRegisteredLongitude() == 0.0)) {
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(parentActivity, Locale.getDefault());

            // For example, "12 Main Road" and "Suburb" give the query "12 Main Road,Suburb".
            String addressQuery = String.format("%s,%s", registeredAddress2.getText().toString(), registeredAddress3.getText().toString());
            Log.e(TAG, addressQuery);
            if (addressQuery.length() > 1) {
                try {
                    addresses = geocoder.getFromLocationName(
                            addressQuery, // Here 1 represent max location result to returned
                            1);

                    if (!addresses.isEmpty()) {
                        request.setRegisteredLatitude(addresses.get(0).getLatitude());
                        request.setRegisteredLongitude(addresses.get(0).getLongitude());
                        registeredMapPosition = new LatLng(request.getRegisteredLatitude(), request.getRegisteredLongitude());
                        model.select(request);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (request.getRegisteredLatitude() != 0.0 && request.getRegisteredLongitude() != 0.0) {
            registeredMapPosition = new LatLng(request.getRegisteredLatitude(), request.getRegisteredLongitude());
        }

        Log.w("CHECK_CHECK", "Is it checked? " + request.isDifferentPhysical());
        // Null complexes become "", so the comparison below treats a missing complex as equal to
        // an empty one.
        request.setRegisteredComplex(request.getRegisteredComplex() == null ? "" : request.getRegisteredComplex());
        request.setPhysicalComplex(request.getPhysicalComplex() == null ? "" : request.getPhysicalComplex());

        // Runs only when street, suburb, province and postal code are filled on both sides. The
        // copy flag is then recomputed.
        if (!TextUtils.isEmpty(request.getRegisteredStreet())
                && !TextUtils.isEmpty(request.getPhysicalStreet())
                && !TextUtils.isEmpty(request.getRegisteredSuburb())
                && !TextUtils.isEmpty(request.getPhysicalSuburb())
                && !TextUtils.isEmpty(request.getRegisteredProvince())
                && !TextUtils.isEmpty(request.getPhysicalProvince())
                && !TextUtils.isEmpty(request.getRegisteredAreaCode())
                && !TextUtils.isEmpty(request.getPhysicalAreaCode())) {
            Log.w(TAG, "ARE we HERE???");
            Log.w("CHECK1", Objects.equals(request.getRegisteredComplex(), request.getPhysicalComplex()) + "");
            Log.w("CHECK2", Objects.equals(request.getRegisteredStreet(), request.getPhysicalStreet()) + "");
            Log.w("CHECK3", Objects.equals(request.getRegisteredSuburb(), request.getPhysicalSuburb()) + "");
            Log.w("CHECK4", Objects.equals(request.getRegisteredProvince(), request.getPhysicalProvince()) + "");
            Log.w("CHECK5", Objects.equals(request.getRegisteredAreaCode(), request.getPhysicalAreaCode()) + "");
            Log.w("CHECK6", Objects.equals(request.getRegisteredAddressTypeOf(), request.getPhysicalAddressTypeOf()) + "");
            // True only if complex, street, suburb, province, postal code and address type all
            // match. For example, complex "Unit 4" against "" gives false. The non-short-circuit &
            // evaluates all six comparisons.
            request.setDifferentPhysical(
                    Objects.equals(request.getRegisteredComplex(), request.getPhysicalComplex())
                    & Objects.equals(request.getRegisteredStreet(), request.getPhysicalStreet())
                    & Objects.equals(request.getRegisteredSuburb(), request.getPhysicalSuburb())
                    & Objects.equals(request.getRegisteredProvince(), request.getPhysicalProvince())
                    & Objects.equals(request.getRegisteredAreaCode(), request.getPhysicalAreaCode())
                    & Objects.equals(request.getRegisteredAddressTypeOf(), request.getPhysicalAddressTypeOf())
            );
        }
        Log.w("CHECK_CHECK", "Is it now checked? " + request.isDifferentPhysical());
        // setChecked runs the checkbox listener only when the state changes. That listener then
        // copies or clears the physical fields before they are refilled below.
        diffPhysAddress.setChecked(request.isDifferentPhysical());

        // Physical values are refilled after the checkbox, so stored physical text wins over
        // whatever the copy step wrote.
        if (!TextUtils.isEmpty(request.getPhysicalComplex()))
            physicalAddress1.setText(request.getPhysicalComplex());
        if (!TextUtils.isEmpty(request.getPhysicalStreet()))
            physicalAddress2.setText(request.getPhysicalStreet());
        if (!TextUtils.isEmpty(request.getPhysicalSuburb()))
            physicalAddress3.setText(request.getPhysicalSuburb());
        if (!TextUtils.isEmpty(request.getPhysicalProvince())) {
            request.setPhysicalProvince(request.getPhysicalProvince().replace("-", " "));
            for (int i = 0; i < provinceVals.size(); i++) {
                if (provinceVals.get(i).equals(request.getPhysicalProvince())) {
                    physicalProvince.setSelection(i);
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(request.getPhysicalAreaCode()))
            physicalAddress4.setText(request.getPhysicalAreaCode());
        // Same synchronous geocode for a physical address that has text but no coordinates.
        if (!TextUtils.isEmpty(physicalAddress2.getText().toString())
                && !TextUtils.isEmpty(physicalAddress3.getText().toString())
                && (request.getPhysicalLatitude() == 0.0 || request.getPhysicalLongitude() == 0.0)) {
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(parentActivity, Locale.getDefault());

            String addressQuery = String.format("%s,%s", physicalAddress2.getText().toString(), physicalAddress3.getText().toString());

            Log.e(TAG, addressQuery);
            if (addressQuery.length() > 1) {
                try {
                    addresses = geocoder.getFromLocationName(
                            addressQuery, // Here 1 represent max location result to returned
                            1);

                    if (!addresses.isEmpty()) {
                        request.setPhysicalLatitude(addresses.get(0).getLatitude());
                        request.setPhysicalLongitude(addresses.get(0).getLongitude());
                        physicalMapPosition = new LatLng(request.getPhysicalLatitude(), request.getPhysicalLongitude());
                        model.select(request);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (request.getPhysicalLatitude() != 0.0 || request.getPhysicalLongitude() != 0.0) {
            physicalMapPosition = new LatLng(request.getPhysicalLatitude(), request.getPhysicalLongitude());
        }

        // Immediate pins for any side with a street. A map that is not ready just logs, and the
        // delayed calls above draw later.
        if (registeredMapPosition != null && !TextUtils.isEmpty(registeredAddress2.getText().toString())) {
            checkLocationandAddToMap(registeredAddress2.getText().toString(), googleMapRegistered, registeredMapView);
        }
        if (physicalMapPosition != null && !TextUtils.isEmpty(physicalAddress2.getText().toString())) {
            checkLocationandAddToMap(physicalAddress2.getText().toString(), googleMapPhysical, physicalMapView);
        }

        // Selects the ownership entry whose text equals the stored value. Without a stored value
        // the first entry is selected.
        if (request.getRegisteredPropertyOwnership() != null) {
            for (int i = 0; i < BusinessAddressOwnership.values().length; i++) {
                if (BusinessAddressOwnership.values()[i].getText().equals(request.getRegisteredPropertyOwnership())) {
                    ownership.setSelection(i, true);
                    break;
                }
            }
        } else {
            ownership.setSelection(0, true);
        }

        // Publishes everything the refill and the geocoding changed.
        model.select(request);

        AddBusinessAccountActivity.updateIndicators(1);

        // Cursor at position 0, so a long search text shows its beginning.
        registeredSearch.setSelection(0);
        physicalSearch.setSelection(0);

        // Each suburb field gets its own adapter, attached only after the refill and with
        // suggestions from two characters.
        SuburbCityArrayAdapter registeredSuburbAdapter = new SuburbCityArrayAdapter(parentActivity, R.layout.layout_province_spinner, BOUNDS_SOUTHERN_AFRICA);
        SuburbCityArrayAdapter physicalSuburbAdapter = new SuburbCityArrayAdapter(parentActivity, R.layout.layout_province_spinner, BOUNDS_SOUTHERN_AFRICA);

        registeredSuburbAdapter.setDropDownViewResource(R.layout.layout_custom_2line_spinner);
        physicalSuburbAdapter.setDropDownViewResource(R.layout.layout_custom_2line_spinner);

        registeredAddress3.setAdapter(registeredSuburbAdapter);
        registeredAddress3.setDropDownBackgroundResource(R.drawable.spinner_popup_background);
        physicalAddress3.setAdapter(physicalSuburbAdapter);
        physicalAddress3.setDropDownBackgroundResource(R.drawable.spinner_popup_background);
        registeredAddress3.setThreshold(2);
        physicalAddress3.setThreshold(2);

        // The activity's loading mask is hidden 200 ms after this resume work has been queued.
        AddBusinessAccountActivity.loading_Mask.postDelayed(() -> AddBusinessAccountActivity.loading_Mask.setVisibility(View.GONE), 200);
    }

    /**
     * Shows or hides the whole registered block, plus the same-as checkbox row and the physical
     * container. The capture title also needs permission, and the clear-search icon also needs
     * text in the box. Views are reached through thisFragment.getView, so this must run while the
     * view exists.
     */
    private void toggleForm(boolean show) {
        thisFragment.getView().findViewById(R.id.reg_address_capture_title).setVisibility(show && hasPermissions(PERMISSIONS) ? View.VISIBLE : View.GONE);

        thisFragment.getView().findViewById(R.id.search_registered_address).setVisibility(show ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.clear_registered_search).setVisibility(show && registeredSearch.getText().length() > 0 ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.clear_registered_address).setVisibility(show ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.reg_address_1_cardview).setVisibility(show ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.reg_address_input_layout).setVisibility(show ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.physical_sameas_registered).setVisibility(show ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.physical_address_hider).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides only the physical inputs. The checkbox row and the physical_address_hider
     * container are left as they are.
     */
    private void toggleFormPhysical(boolean show) {
        thisFragment.getView().findViewById(R.id.search_physical_address).setVisibility(show ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.clear_physical_search).setVisibility(show && physicalSearch.getText().length() > 0 ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.clear_physical_address).setVisibility(show ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.phys_address_1_cardview).setVisibility(show ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.phys_address_input_layout).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the handler for a suggestion picked in either search box. It splits the suggestion
     * text to guess the complex and street fields locally, then fetches the place's details to
     * fill suburb, province, postal code and coordinates asynchronously.
     */
    private AdapterView.OnItemClickListener autoCompleteClicked(View view) {
        return (AdapterView.OnItemClickListener) (parent, view1, position, id) -> {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // The same shared adapter that showed the list is indexed by the clicked position.
            PlaceArrayAdapter.PlaceAutocomplete item = placeAdapter.getItem(position);
            String placeId = String.valueOf(item.placeId);
            Log.i("LOCATION", "Selected: " + item.description);

            if (item.description.toString().length() > 0) {
                // Example: "Unit 4, 12 Main Road, Suburb, City, South Africa" splits into five
                // parts. The last part equals "South Africa" and is dropped, leaving four.
                String[] split = item.description.toString().split(",");
                // A part counts as a street when its lower-cased text contains any entry of this
                // array, so only entries written in lower case can match.
                String[] streetTitles = getResources().getStringArray(R.array.common_street_titles);

                if (split[split.length - 1].trim().equals("South Africa"))
                    split = Arrays.copyOf(split, split.length - 1);

                // Rules in order: a street-like first part becomes the street; otherwise a
                // street-like second part becomes the street and the first part the complex;
                // otherwise three parts put the first into the street, and more than three fill
                // complex and street from the first two.
                if (view.getId() == registeredSearch.getId()) {
                    if (split.length > 0) {
                        boolean contains = false;
                        for (String title : streetTitles) {
                            if (split[0].trim().toLowerCase().contains(title)) {
                                registeredAddress2.setText(split[0].trim());
                                contains = true;
                                break;
                            }
                        }
                        // Example: in "Unit 4, 12 Main Road, Suburb, City", with "road" in the
                        // street titles, the second part matches, so the complex becomes "Unit 4"
                        // and the street "12 Main Road".
                        if (!contains) {
                            // The first part is not a street; check whether the second part is one
                            Log.e(TAG, split[split.length - 1]);
                            if (split.length > 1) {
                                for (String title : streetTitles) {
                                    if (split[1].trim().toLowerCase().contains(title)) {
                                        registeredAddress1.setText(split[0].trim());
                                        registeredAddress2.setText(split[1].trim());
                                        contains = true;
                                        break;
                                    }
                                }
                            }
                            // No street title found: with exactly three parts the first is taken
                            // as the street.
                            if (!contains && split.length == 3)
                                registeredAddress2.setText(split[0].trim());
                            else if (!contains && split.length > 3) {
                                registeredAddress1.setText(split[0].trim());
                                registeredAddress2.setText(split[1].trim());
                            } else if (!contains) {
                                //search again, data not filled in
                                split = registeredSearch.getText().toString().split(",");
                                // Fallback for one or two parts: the box's current text is split
                                // again with the same country trimming. Only exactly two parts
                                // lead to any change.
                                if (split[split.length - 1].trim().equals("South Africa"))
                                    split = Arrays.copyOf(split, split.length - 1);

                                // A street-like part replaces the whole search text. If neither
                                // part is street-like, the first part becomes the complex.
                                if (split.length == 2) {
                                    contains = false;
                                    for (String title : streetTitles) {
                                        if (split[0].trim().toLowerCase(Locale.ROOT).contains(title)) {
                                            registeredSearch.setText(split[0].trim());
                                            contains = true;
                                            break;
                                        }
                                    }
                                    if (!contains) {
                                        for (String title : streetTitles) {
                                            if (split[1].trim().toLowerCase(Locale.ROOT).contains(title)) {
                                                registeredSearch.setText(split[1].trim());
                                                contains = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!contains) {
                                        registeredAddress1.setText(split[0].trim());
                                    }
                                }
                            }
                        }
                    }
                } else if (view.getId() == physicalSearch.getId()) {
                    // Same parsing rules, filling the physical fields and the physical search box.
                    if (split.length > 0) {
                        boolean contains = false;
                        for (String title : streetTitles) {
                            if (split[0].trim().toLowerCase().contains(title)) {
                                physicalAddress2.setText(split[0].trim());
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) {
                            // The first part is not a street; check whether the second part is one
                            Log.e(TAG, split[split.length - 1]);
                            if (split.length > 1) {
                                for (String title : streetTitles) {
                                    if (split[1].trim().toLowerCase().contains(title)) {
                                        physicalAddress1.setText(split[0].trim());
                                        physicalAddress2.setText(split[1].trim());
                                        contains = true;
                                        break;
                                    }
                                }
                            }
                            if (!contains && split.length == 3) {
                                physicalAddress2.setText(split[0].trim());
                            }
                            else if (!contains && split.length > 3) {
                                physicalAddress1.setText(split[0].trim());
                                physicalAddress2.setText(split[1].trim());
                            } else if (!contains){
                                //search again, data not filled in
                                split = physicalSearch.getText().toString().split(",");

                                if (split[split.length - 1].trim().equals("South Africa"))
                                    split = Arrays.copyOf(split, split.length - 1);

                                if (split.length == 2) {
                                    contains = false;
                                    for (String title : streetTitles) {
                                        if (split[0].trim().toLowerCase(Locale.ROOT).contains(title)) {
                                            physicalSearch.setText(split[0].trim());
                                            contains = true;
                                            break;
                                        }
                                    }
                                    if (!contains) {
                                        for (String title : streetTitles) {
                                            if (split[1].trim().toLowerCase(Locale.ROOT).contains(title)) {
                                                physicalSearch.setText(split[1].trim());
                                                contains = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!contains) {
                                        physicalAddress1.setText(split[0].trim());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Issue a request to the Places Detail API to get the address components of this
            // place.
            placesClient.fetchPlace(FetchPlaceRequest.builder(placeId, Arrays.asList(Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.LAT_LNG, Place.Field.NAME)).build())
                    .addOnSuccessListener(response -> {
                // Runs after the local parsing, once the Places details arrive. It fills the
                // suburb/city, province and postal code and moves the pin to the place's own
                // coordinates.
                Place place = response.getPlace();

                String locality = "";

                // Example: a level-1 sub-locality "Suburb" followed by a locality "City" gives
                // "Suburb, City". If the locality comes first, the sub-locality that follows
                // overwrites it.
                for (final AddressComponent component : place.getAddressComponents().asList()) {
                    if (component.getTypes().contains("sublocality_level_1")) {
                        locality = component.getName();
                    }
                    if (component.getTypes().contains("locality") && locality.length() > 0 && !locality.equals(component.getName())) {
                        locality += ", " + component.getName();
                    } else if (component.getTypes().contains("locality")) {
                        locality = component.getName();
                    }
                    if (component.getTypes().contains("administrative_area_level_1")) {
                        String adminArea = component.getName();
                        // An exact, case-sensitive indexOf after hyphens become spaces. Index 0,
                        // the placeholder, and -1, no match, both leave the spinner unchanged.
                        int province = provinceVals.indexOf(adminArea.replace("-", " "));
                        if (province > 0) {
                            if (view.getId() == registeredSearch.getId())
                                registeredProvince.setSelection(province);
                            else if (view.getId() == physicalSearch.getId())
                                physicalProvince.setSelection(province);
                        }
                    }
                    // setText runs FieldUpdated, which stores the code only when it is all digits.
                    if (component.getTypes().contains("postal_code")) {
                        String areaCode = component.getName();
                        if (view.getId() == registeredSearch.getId())
                            registeredAddress4.setText(areaCode);
                        else if (view.getId() == physicalSearch.getId())
                            physicalAddress4.setText(areaCode);
                    }
                }

                // Coordinates come from the fetched place, not from a geocoder. The pin is titled
                // with the street field, already filled by the local parsing.
                if (view.getId() == registeredSearch.getId()) {
                    registeredMapPosition = place.getLatLng();
                    request.setRegisteredLatitude(registeredMapPosition.latitude);
                    request.setRegisteredLongitude(registeredMapPosition.longitude);
                    checkLocationandAddToMap(registeredAddress2.getText().toString(), googleMapRegistered, registeredMapView);

                    // Stored only after the details arrive, so the request keeps the box text as
                    // it reads at that moment.
                    request.setRegisteredSearch(registeredSearch.getText().toString());
                } else if (view.getId() == physicalSearch.getId()) {
                    physicalMapPosition = place.getLatLng();
                    request.setPhysicalLatitude(physicalMapPosition.latitude);
                    request.setPhysicalLongitude(physicalMapPosition.longitude);
                    checkLocationandAddToMap(physicalAddress2.getText().toString(), googleMapPhysical, physicalMapView);

                    request.setPhysicalSearch(physicalSearch.getText().toString());
                }

                // The suburb field and the request get the joined locality. A value longer than
                // four characters also starts FieldUpdated's suburb geocode.
                if (locality.length() > 0 && view.getId() == registeredSearch.getId()) {
                    registeredAddress3.setText(locality);
                    request.setRegisteredSuburb(locality);
                }
                else if (locality.length() > 0 && view.getId() == physicalSearch.getId()) {
                    physicalAddress3.setText(locality);
                    request.setPhysicalSuburb(locality);
                }
            }).addOnCanceledListener(() -> {}).addOnFailureListener(Throwable::printStackTrace);

            // Runs as soon as fetchPlace is issued, before its callback. The values the callback
            // writes reach the view model through FieldUpdated and later publications.
            model.select(request);
        };
    }


    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
    }

    /**
     * Picks the position by comparing mapView's id with the two page maps, so googleMap must
     * belong to the same side. With a map and a position present, it clears all markers, adds one
     * scaled pin when the title is non-empty, and animates to zoom 15 on the position.
     */
    private void checkLocationandAddToMap(String title, GoogleMap googleMap, MapView mapView) {
        // Kept only when mapView is neither page map, which none of the calls here pass.
        LatLng position = new LatLng(-23, 30);

        if (mapView.getId() == registeredMapView.getId()) {
            position = registeredMapPosition;
        } else if (mapView.getId() == physicalMapView.getId()) {
            position = physicalMapPosition;
        }

        // A null position, or a map not yet delivered by getMapAsync, ends in a log line with
        // nothing drawn.
        if (position != null && googleMap != null) {
            googleMap.getUiSettings().setCompassEnabled(false);

            // The my-location button is enabled only while permission is held.
            if (hasPermissions(PERMISSIONS))
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);

            googleMap.getUiSettings().setRotateGesturesEnabled(true);

            // Removes every earlier marker, so each map carries at most one pin after this call.
            googleMap.clear();

            int width, height, densityDPI = getResources().getDisplayMetrics().densityDpi;

            Log.w(TAG, "Density dpi: " + densityDPI);

            // Pin size in pixels by screen density: below 350 dpi it is 40 by 60, from 350 to 399
            // it is 30 by 47, and from 400 up it is 68 by 100. For example, a 420 dpi screen gets
            // 68 by 100.
            if (densityDPI < 350) {
                height = 60;
                width = 40;
            } else if (densityDPI < 400) {
                height = 47;
                width = 30;
            } else {
                height = 100;
                width = 68;
            }

            // An empty title moves the camera only, with no marker.
            if (!title.isEmpty()) {
                Drawable locationIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_mapmarker);
                // The cast requires ic_mapmarker to be a bitmap resource. A vector drawable would
                // throw ClassCastException here.
                BitmapDrawable bitmapDraw = (BitmapDrawable) locationIcon;
                Bitmap b = bitmapDraw.getBitmap();

                // filter false scales with nearest-neighbour sampling.
                Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);

                MarkerOptions markerOpt = new MarkerOptions();

                // Add a marker and move the camera
                Marker marker = googleMap.addMarker(markerOpt.position(position)
                        .title(title)
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));

                // Shows the title at once, through the custom info window when onResume has
                // installed one.
                marker.showInfoWindow();
            }
            // The camera animates to the position whether or not a marker was added.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(position).zoom(15f).build()));
        } else if (position == null) {
            Log.w("MAP", "Position is null");
        } else {
            Log.w(TAG, "Map is not ready...");
        }
    }

    /**
     * Launches the system request and marks it pending, so onResume takes its third branch until
     * an answer resets the flag.
     */
    private void askPermissions(ActivityResultLauncher<String[]> permissionLauncher) {
        Log.w("PERMISSIONS", "Launching askPermissions");
        permissionLauncher.launch(PERMISSIONS);
        permissionsLaunched = true;
    }

    /**
     * True only when no permission in the array is denied. An empty array gives true.
     */
    private boolean hasPermissions(@NonNull String[] permissions) {
        Log.w(TAG, "Checking permissions...");
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(parentActivity, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any permission may still show a rationale, and false for an empty array.
     */
    private boolean canReRequest(@NonNull String[] permissions) {
        Log.w(TAG, "Checking can ReRequest...");
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any permission name exists as a key in the default shared preferences, whatever
     * its value. onResume removes both keys whenever permission is held.
     */
    private boolean wasRefused(@NonNull String[] permissions) {
        for (String permission : permissions) {
            if (sharedPreferences.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * TextWatcher bound to one field. afterTextChanged copies the text into the matching request
     * property and toggles the bin icon. For street and suburb fields it also geocodes on a
     * background thread to move the pin. Every call ends with model.select.
     */
    private class FieldUpdated implements TextWatcher {

        /**
         * The field this watcher was created for. Its id selects the case in afterTextChanged.
         */
        private View activeView;

        FieldUpdated(View view) {
            activeView = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {

            // TextInputEditText extends AppCompatEditText and the suburb fields are
            // AutoCompleteTextViews, so all eight bound fields pass this check.
            if (activeView instanceof AppCompatEditText || activeView instanceof AutoCompleteTextView) {
                Log.w(TAG, "This is a AppCompatEditText or TextInputEditText");

                // A new geocoder on every change, captured by any background lookup started below.
                Geocoder geocoder = new Geocoder(parentActivity, Locale.getDefault());
                switch (activeView.getId()) {
                    case R.id.selected_registered_address_1:
                        request.setRegisteredComplex(s.toString());
                        registeredSearch.setError(null);
                        break;
                    case R.id.selected_registered_address_2:
                        request.setRegisteredStreet(s.toString());
                        Log.w(TAG, "Registered street updated!");
                        registeredSearch.setError(null);
                        // The bin icon shows when the field has text and an address type is
                        // chosen. It hides only when complex, suburb and postal fields are empty
                        // and the province is at 0. For example, clearing the street while a
                        // suburb remains keeps the icon.
                        if (s.length() > 0 && registeredAddressType.getSelectedItemPosition() > 0)
                            deleteRegistered.setVisibility(View.VISIBLE);
                        else if (TextUtils.isEmpty(registeredAddress1.getText().toString())
                                && TextUtils.isEmpty(registeredAddress3.getText().toString())
                                && TextUtils.isEmpty(registeredAddress4.getText().toString())
                                && registeredProvince.getSelectedItemPosition() == 0)
                            deleteRegistered.setVisibility(View.GONE);
                        // More than four characters starts a lookup on a new single-thread
                        // executor. The query "street, suburb" is read from the request when the
                        // task runs, for example "12 Main Road, Suburb".
                        if (s.length() > 4) {
                            Executors.newSingleThreadExecutor().execute(() -> {
                                String placeName = String.format("%s, %s", request.getRegisteredStreet(), request.getRegisteredSuburb());
                                try {
                                    // API 33 and later use the listener form, whose callback may
                                    // arrive off the main thread. Older releases block the
                                    // executor thread instead. Either way, the pin is drawn
                                    // through a post to the map view.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
                                            @Override
                                            public void onGeocode(List<Address> addresses) {
                                                for (Iterator<Address> iterator = addresses.iterator(); iterator.hasNext(); ) {
                                                    Address address = iterator.next();
                                                    Log.w(TAG, address.toString());
                                                    // Results whose country code is not "za", compared
                                                    // case-insensitively, are removed. Only the first
                                                    // remaining result is used.
                                                    if (!"za".equalsIgnoreCase(address.getCountryCode()))
                                                        iterator.remove();
                                                }

                                                if (!addresses.isEmpty()) {
                                                    Log.w(TAG, "NOT EMPTY on 1315");
                                                    // The position is written from the background thread
                                                    // and read when the posted runnable draws the pin.
                                                    // The pin is titled with the text before the first
                                                    // comma of the address line.
                                                    registeredMapPosition = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                                    registeredMapView.post(() -> {
                                                        checkLocationandAddToMap(addresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapRegistered, registeredMapView);
                                                    });
                                                }
                                            }
                                        };

                                        geocoder.getFromLocationName(placeName, 1, listener);
                                    } else {
                                        List<Address> addresses = geocoder.getFromLocationName(
                                                placeName,
                                                1);

                                        for (Iterator<Address> iterator = addresses.iterator(); iterator.hasNext(); ) {
                                            Address address = iterator.next();
                                            Log.w(TAG, address.toString());
                                            if (!"za".equalsIgnoreCase(address.getCountryCode()))
                                                iterator.remove();
                                        }

                                        if (!addresses.isEmpty()) {
                                            Log.w(TAG, "NOT EMPTY on 1089");
                                            registeredMapPosition = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                            registeredMapView.post(() -> {
                                                checkLocationandAddToMap(addresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapRegistered, registeredMapView);
                                            });
                                        }

                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                        break;
                    // Same lookup as the street. When the first match has coordinates, it also
                    // sets the province spinner and the postal code. With no match, a complex and
                    // a suburb longer than five characters, it retries with "complex, suburb".
                    case R.id.selected_registered_address_3:
                        request.setRegisteredSuburb(s.toString());
                        registeredSearch.setError(null);
                        // Here the test covers the complex, suburb and postal fields and the
                        // province, and the street field is not part of it.
                        if (s.length() > 0 && registeredAddressType.getSelectedItemPosition() > 0)
                            deleteRegistered.setVisibility(View.VISIBLE);
                        else if (TextUtils.isEmpty(registeredAddress1.getText().toString())
                                && TextUtils.isEmpty(registeredAddress3.getText().toString())
                                && TextUtils.isEmpty(registeredAddress4.getText().toString())
                                && registeredProvince.getSelectedItemPosition() == 0)
                            deleteRegistered.setVisibility(View.GONE);
                        if (s.length() > 4) {
                            Executors.newSingleThreadExecutor().execute(() -> {
                                String placeName = String.format("%s, %s", request.getRegisteredStreet(), request.getRegisteredSuburb());
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
                                            @Override
                                            public void onGeocode(List<Address> addresses) {
                                                for (Iterator<Address> iterator = addresses.iterator(); iterator.hasNext(); ) {
                                                    if (!"za".equalsIgnoreCase(iterator.next().getCountryCode()))
                                                        iterator.remove();
                                                }

                                                if (!addresses.isEmpty()) {
                                                    Log.w(TAG, "NOT EMPTY on 1363");
                                                    // Coordinates are checked first, because the pin,
                                                    // province and postal code are all applied inside
                                                    // the one posted runnable.
                                                    if (addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                                                        registeredMapPosition = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                                        registeredMapView.post(() -> {
                                                            checkLocationandAddToMap(addresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapRegistered, registeredMapView);
                                                            if (addresses.get(0).getAdminArea() != null && !addresses.get(0).getAdminArea().isEmpty()) {
                                                                addresses.get(0).setAdminArea(addresses.get(0).getAdminArea().replace("-", " "));
                                                                for (int i = 0; i < provinceVals.size(); i++) {
                                                                    Log.w(TAG, provinceVals.get(i));
                                                                    if (provinceVals.get(i).equalsIgnoreCase(addresses.get(0).getAdminArea())) {
                                                                        final int finalI = i;
                                                                        parentActivity.runOnUiThread(() -> registeredProvince.setSelection(finalI));
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (addresses.get(0).getPostalCode() != null && !addresses.get(0).getPostalCode().isEmpty()) {
                                                                // The postal code is set through a post.
                                                                // FieldUpdated then stores it when it is all digits.
                                                                registeredAddress4.post(() -> registeredAddress4.setText(addresses.get(0).getPostalCode()));
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    Log.w(TAG, "Addresses empty on 1393");
                                                    // For example, complex "Unit 4" with suburb
                                                    // "Sunnyside" gives the retry "Unit 4, Sunnyside". A
                                                    // suburb of five characters or fewer skips the
                                                    // retry.
                                                    if (!TextUtils.isEmpty(request.getRegisteredComplex())
                                                            && !TextUtils.isEmpty(request.getRegisteredSuburb())
                                                            && request.getRegisteredSuburb().length() > 5) {
                                                        String search = String.format("%s, %s", request.getRegisteredComplex(), request.getRegisteredSuburb());

                                                        try {
                                                            geocoder.getFromLocationName(
                                                                    search,
                                                                    1,
                                                                    new Geocoder.GeocodeListener() {
                                                                        @Override
                                                                        public void onGeocode(List<Address> addresses) {
                                                                            for (Iterator<Address> iterator = addresses.iterator(); iterator.hasNext(); ) {
                                                                                if (!"za".equalsIgnoreCase(iterator.next().getCountryCode()))
                                                                                    iterator.remove();
                                                                            }

                                                                            if (!addresses.isEmpty()) {
                                                                                Log.w(TAG, "NOT EMPTY on 1260");
                                                                                Log.w(TAG, addresses.get(0).getAddressLine(0));
                                                                                Log.w(TAG, addresses.get(0).getAdminArea());
                                                                                Log.w(TAG, addresses.get(0).getPostalCode());
                                                                                if (addresses.get(0).getAdminArea() != null && !addresses.get(0).getAdminArea().isEmpty()) {
                                                                                    addresses.get(0).setAdminArea(addresses.get(0).getAdminArea().replace("-", " "));
                                                                                    for (int i = 0; i < provinceVals.size(); i++) {
                                                                                        if (provinceVals.get(i).equalsIgnoreCase(addresses.get(0).getAdminArea())) {
                                                                                            final int finalI = i;
                                                                                            parentActivity.runOnUiThread(() -> registeredProvince.setSelection(finalI));
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                }
                                                                                if (addresses.get(0).getPostalCode() != null && !addresses.get(0).getPostalCode().isEmpty()) {
                                                                                    registeredAddress4.post(() -> registeredAddress4.setText(addresses.get(0).getPostalCode()));
                                                                                }
                                                                                // TODO CHECK IF THIS IS NECESSARY
                                                                                if (addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                                                                                    registeredMapPosition = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                                                                    registeredMapView.post(() -> {
                                                                                        checkLocationandAddToMap(addresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapRegistered, registeredMapView);
                                                                                    });
                                                                                }
                                                                            } else {
                                                                                Log.w(TAG, "Addresses empty on 1287");
                                                                            }
                                                                        }
                                                                    }
                                                            );
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        };

                                        // Starts the listener-based lookup. Results come back into
                                        // the listener above.
                                        geocoder.getFromLocationName(placeName, 1, listener);
                                    } else {
                                        // Before API 33 the blocking call runs here on the
                                        // executor thread, and the same filtering and fallback
                                        // follow.
                                        List<Address> addresses = geocoder.getFromLocationName(
                                                placeName,
                                                1);

                                        for (Iterator<Address> iterator = addresses.iterator(); iterator.hasNext(); ) {
                                            if (!"za".equalsIgnoreCase(iterator.next().getCountryCode()))
                                                iterator.remove();
                                        }

                                        if (!addresses.isEmpty()) {
                                            Log.w(TAG, "NOT EMPTY on 1448");
                                            if (addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                                                registeredMapPosition = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                                registeredMapView.post(() -> {
                                                    checkLocationandAddToMap(addresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapRegistered, registeredMapView);
                                                    if (addresses.get(0).getAdminArea() != null && !addresses.get(0).getAdminArea().isEmpty()) {
                                                        addresses.get(0).setAdminArea(addresses.get(0).getAdminArea().replace("-", " "));
                                                        for (int i = 0; i < provinceVals.size(); i++) {
                                                            Log.w(TAG, provinceVals.get(i));
                                                            if (provinceVals.get(i).equalsIgnoreCase(addresses.get(0).getAdminArea())) {
                                                                final int finalI = i;
                                                                parentActivity.runOnUiThread(() -> registeredProvince.setSelection(finalI));
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if (addresses.get(0).getPostalCode() != null && !addresses.get(0).getPostalCode().isEmpty()) {
                                                        registeredAddress4.post(() -> registeredAddress4.setText(addresses.get(0).getPostalCode()));
                                                    }
                                                });
                                            }
                                        } else {
                                            // Retry with "complex, suburb" under the same length
                                            // rule, done synchronously on this thread.
                                            Log.w(TAG, "Addresses empty on 1478");
                                            if (!TextUtils.isEmpty(request.getRegisteredComplex())
                                                    && !TextUtils.isEmpty(request.getRegisteredSuburb())
                                                    && request.getRegisteredSuburb().length() > 5) {
                                                String search = String.format("%s, %s", request.getRegisteredComplex(), request.getRegisteredSuburb());

                                                try {
                                                    List<Address> searchAddresses = geocoder.getFromLocationName(
                                                            search,
                                                            1);

                                                    for (Iterator<Address> iterator = searchAddresses.iterator(); iterator.hasNext(); ) {
                                                        if (!"za".equalsIgnoreCase(iterator.next().getCountryCode()))
                                                            iterator.remove();
                                                    }

                                                    if (!searchAddresses.isEmpty()) {
                                                        Log.w(TAG, "NOT EMPTY on 1260");
                                                        Log.w(TAG, searchAddresses.get(0).getAddressLine(0));
                                                        Log.w(TAG, searchAddresses.get(0).getAdminArea());
                                                        Log.w(TAG, searchAddresses.get(0).getPostalCode());
                                                        if (searchAddresses.get(0).getAdminArea() != null && !searchAddresses.get(0).getAdminArea().isEmpty()) {
                                                            searchAddresses.get(0).setAdminArea(searchAddresses.get(0).getAdminArea().replace("-", " "));
                                                            for (int i = 0; i < provinceVals.size(); i++) {
                                                                if (provinceVals.get(i).equalsIgnoreCase(searchAddresses.get(0).getAdminArea())) {
                                                                    final int finalI = i;
                                                                    parentActivity.runOnUiThread(() -> registeredProvince.setSelection(finalI));
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        if (searchAddresses.get(0).getPostalCode() != null && !searchAddresses.get(0).getPostalCode().isEmpty()) {
                                                            registeredAddress4.post(() -> registeredAddress4.setText(searchAddresses.get(0).getPostalCode()));
                                                        }
                                                        // TODO CHECK IF THIS IS NECESSARY
                                                        if (searchAddresses.get(0).hasLatitude() && searchAddresses.get(0).hasLongitude()) {
                                                            registeredMapPosition = new LatLng(searchAddresses.get(0).getLatitude(), searchAddresses.get(0).getLongitude());
                                                            registeredMapView.post(() -> {
                                                                checkLocationandAddToMap(searchAddresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapRegistered, registeredMapView);
                                                            });
                                                        }
                                                    } else {
                                                        Log.w(TAG, "Addresses empty on 1287");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                        break;
                    // The bin icon hides only when complex, street and suburb are empty and the
                    // province is at 0.
                    case R.id.selected_registered_address_4:
                        registeredSearch.setError(null);
                        if (s.length() > 0 && registeredAddressType.getSelectedItemPosition() > 0)
                            deleteRegistered.setVisibility(View.VISIBLE);
                        else if (TextUtils.isEmpty(registeredAddress1.getText()) && TextUtils.isEmpty(registeredAddress2.getText()) && TextUtils.isEmpty(registeredAddress3.getText()) && registeredProvince.getSelectedItemPosition() == 0)
                            deleteRegistered.setVisibility(View.GONE);
                        // Stored only when non-empty and all digits. For example, "0181" is
                        // stored, while "01 81" or "" store "".
                        if (s.length() > 0 && TextUtils.isDigitsOnly(s.toString())) {
                            request.setRegisteredAreaCode(s.toString());
                        } else {
                            request.setRegisteredAreaCode("");
                        }
                        break;
                    // The physical complex only updates the request and clears the physical search
                    // error.
                    case R.id.selected_physical_address_1:
                        request.setPhysicalComplex(s.toString());
                        physicalSearch.setError(null);
                        break;
                    // Same as the registered street, for the physical fields and map. The fallback
                    // retry is not part of this case.
                    case R.id.selected_physical_address_2:
                        request.setPhysicalStreet(s.toString());
                        physicalSearch.setError(null);
                        if (s.length() > 0 && physicalAddressType.getSelectedItemPosition() > 0)
                            deletePhysical.setVisibility(View.VISIBLE);
                        else if (TextUtils.isEmpty(physicalAddress1.getText().toString()) && TextUtils.isEmpty(physicalAddress3.getText().toString()) && TextUtils.isEmpty(physicalAddress4.getText().toString()) && physicalProvince.getSelectedItemPosition() == 0)
                            deletePhysical.setVisibility(View.GONE);

                        // More than four characters starts a geocode of "street, suburb" taken
                        // from the physical request fields.
                        if (s.length() > 4) {
                            Executors.newSingleThreadExecutor().execute(() -> {
                                String searchString = String.format("%s, %s", request.getPhysicalStreet(), request.getPhysicalSuburb());
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
                                            @Override
                                            public void onGeocode(List<Address> addresses) {
                                                for (Iterator<Address> iterator = addresses.iterator(); iterator.hasNext(); ) {
                                                    Address address = iterator.next();
                                                    Log.w(TAG, address.toString());
                                                    if (!"za".equalsIgnoreCase(address.getCountryCode()))
                                                        iterator.remove();
                                                }

                                                if (!addresses.isEmpty()) {
                                                    Log.w(TAG, "NOT EMPTY on 1574");
                                                    physicalMapPosition = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                                    physicalMapView.post(() -> {
                                                        checkLocationandAddToMap(addresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapPhysical, physicalMapView);
                                                    });
                                                }
                                            }
                                        };

                                        geocoder.getFromLocationName(searchString, 1, listener);
                                    } else {
                                        List<Address> addresses = geocoder.getFromLocationName(
                                                searchString,
                                                1);

                                        for (Iterator<Address> iterator = addresses.iterator(); iterator.hasNext(); ) {
                                            Address address = iterator.next();
                                            Log.w(TAG, address.toString());
                                            if (!"za".equalsIgnoreCase(address.getCountryCode()))
                                                iterator.remove();
                                        }

                                        if (!addresses.isEmpty()) {
                                            Log.w(TAG, "NOT EMPTY on 1338");
                                            physicalMapPosition = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                            physicalMapView.post(() -> {
                                                checkLocationandAddToMap(addresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapPhysical, physicalMapView);
                                            });
                                        }

                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                        break;
                    // Same as the registered suburb, for the physical fields, map, province and
                    // postal code, including the "complex, suburb" retry.
                    case R.id.selected_physical_address_3:
                        request.setPhysicalSuburb(s.toString());
                        physicalSearch.setError(null);
                        if (s.length() > 0 && physicalAddressType.getSelectedItemPosition() > 0)
                            deletePhysical.setVisibility(View.VISIBLE);
                        else if (TextUtils.isEmpty(physicalAddress1.getText().toString()) && TextUtils.isEmpty(physicalAddress3.getText().toString()) && TextUtils.isEmpty(physicalAddress4.getText().toString()) && physicalProvince.getSelectedItemPosition() == 0)
                            deletePhysical.setVisibility(View.GONE);

                        if (s.length() > 4) {
                            Executors.newSingleThreadExecutor().execute(() -> {
                                String searchString = String.format("%s, %s", request.getPhysicalStreet(), request.getPhysicalSuburb());
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
                                            @Override
                                            public void onGeocode(List<Address> addresses) {
                                                for (Iterator<Address> iterator = addresses.iterator(); iterator.hasNext(); ) {
                                                    if (!"za".equalsIgnoreCase(iterator.next().getCountryCode()))
                                                        iterator.remove();
                                                }

                                                if (!addresses.isEmpty()) {
                                                    Log.w(TAG, "NOT EMPTY on 1620");
                                                    if (addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                                                        physicalMapPosition = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                                        physicalMapView.post(() -> {
                                                            checkLocationandAddToMap(addresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapPhysical, physicalMapView);
                                                            if (addresses.get(0).getAdminArea() != null && !addresses.get(0).getAdminArea().isEmpty()) {
                                                                addresses.get(0).setAdminArea(addresses.get(0).getAdminArea().replace("-", " "));
                                                                for (int i = 0; i < provinceVals.size(); i++) {
                                                                    Log.w(TAG, provinceVals.get(i));
                                                                    if (provinceVals.get(i).equalsIgnoreCase(addresses.get(0).getAdminArea())) {
                                                                        final int finalI = i;
                                                                        parentActivity.runOnUiThread(() -> physicalProvince.setSelection(finalI));
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (addresses.get(0).getPostalCode() != null && !addresses.get(0).getPostalCode().isEmpty()) {
                                                                physicalAddress4.post(() -> physicalAddress4.setText(addresses.get(0).getPostalCode()));
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    Log.w(TAG, "Addresses empty on 1648");
                                                    if (!TextUtils.isEmpty(request.getPhysicalComplex())
                                                            && !TextUtils.isEmpty(request.getPhysicalSuburb())
                                                            && request.getPhysicalSuburb().length() > 5) {
                                                        String search = String.format("%s, %s", request.getPhysicalComplex(), request.getPhysicalSuburb());

                                                        try {
                                                            geocoder.getFromLocationName(
                                                                    search,
                                                                    1,
                                                                    new Geocoder.GeocodeListener() {
                                                                        @Override
                                                                        public void onGeocode(List<Address> addresses) {
                                                                            for (Iterator<Address> iterator = addresses.iterator(); iterator.hasNext(); ) {
                                                                                if (!"za".equalsIgnoreCase(iterator.next().getCountryCode()))
                                                                                    iterator.remove();
                                                                            }

                                                                            if (!addresses.isEmpty()) {
                                                                                Log.w(TAG, "NOT EMPTY on 1407");
                                                                                Log.w(TAG, addresses.get(0).getAddressLine(0));
                                                                                Log.w(TAG, addresses.get(0).getAdminArea());
                                                                                Log.w(TAG, addresses.get(0).getPostalCode());
                                                                                if (addresses.get(0).getAdminArea() != null && !addresses.get(0).getAdminArea().isEmpty()) {
                                                                                    addresses.get(0).setAdminArea(addresses.get(0).getAdminArea().replace("-", " "));
                                                                                    for (int i = 0; i < provinceVals.size(); i++) {
                                                                                        if (provinceVals.get(i).equalsIgnoreCase(addresses.get(0).getAdminArea())) {
                                                                                            final int finalI = i;
                                                                                            parentActivity.runOnUiThread(() -> physicalProvince.setSelection(finalI));
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                }
                                                                                if (addresses.get(0).getPostalCode() != null && !addresses.get(0).getPostalCode().isEmpty()) {
                                                                                    physicalAddress4.post(() -> physicalAddress4.setText(addresses.get(0).getPostalCode()));
                                                                                }
                                                                                // TODO CHECK IF THIS IS NECESSARY
                                                                                if (addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                                                                                    physicalMapPosition = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                                                                    physicalMapView.post(() -> {
                                                                                        checkLocationandAddToMap(addresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapPhysical, physicalMapView);
                                                                                    });
                                                                                }
                                                                            } else {
                                                                                Log.w(TAG, "Addresses empty on 1434");
                                                                            }
                                                                        }
                                                                    }
                                                            );
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        };

                                        geocoder.getFromLocationName(searchString, 1, listener);
                                    } else {
                                        List<Address> addresses = geocoder.getFromLocationName(
                                                searchString,
                                                1);

                                        for (Iterator<Address> iterator = addresses.iterator(); iterator.hasNext(); ) {
                                            if (!"za".equalsIgnoreCase(iterator.next().getCountryCode()))
                                                iterator.remove();
                                        }

                                        if (!addresses.isEmpty()) {
                                            Log.w(TAG, "NOT EMPTY on 1702");
                                            if (addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                                                physicalMapPosition = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                                physicalMapView.post(() -> {
                                                    checkLocationandAddToMap(addresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapPhysical, physicalMapView);
                                                    if (addresses.get(0).getAdminArea() != null && !addresses.get(0).getAdminArea().isEmpty()) {
                                                        addresses.get(0).setAdminArea(addresses.get(0).getAdminArea().replace("-", " "));
                                                        for (int i = 0; i < provinceVals.size(); i++) {
                                                            Log.w(TAG, provinceVals.get(i));
                                                            if (provinceVals.get(i).equalsIgnoreCase(addresses.get(0).getAdminArea())) {
                                                                final int finalI = i;
                                                                parentActivity.runOnUiThread(() -> physicalProvince.setSelection(finalI));
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if (addresses.get(0).getPostalCode() != null && !addresses.get(0).getPostalCode().isEmpty()) {
                                                        physicalAddress4.post(() -> physicalAddress4.setText(addresses.get(0).getPostalCode()));
                                                    }
                                                });
                                            }
                                        } else {
                                            Log.w(TAG, "Addresses empty on 1396");
                                            if (!TextUtils.isEmpty(request.getPhysicalComplex())
                                                    && !TextUtils.isEmpty(request.getPhysicalSuburb())
                                                    && request.getPhysicalSuburb().length() > 5) {
                                                String search = String.format("%s, %s", request.getPhysicalComplex(), request.getPhysicalSuburb());

                                                try {
                                                    List<Address> searchAddresses = geocoder.getFromLocationName(
                                                            search,
                                                            1);

                                                    for (Iterator<Address> iterator = searchAddresses.iterator(); iterator.hasNext(); ) {
                                                        if (!"za".equalsIgnoreCase(iterator.next().getCountryCode()))
                                                            iterator.remove();
                                                    }

                                                    if (!searchAddresses.isEmpty()) {
                                                        Log.w(TAG, "NOT EMPTY on 1407");
                                                        Log.w(TAG, searchAddresses.get(0).getAddressLine(0));
                                                        Log.w(TAG, searchAddresses.get(0).getAdminArea());
                                                        Log.w(TAG, searchAddresses.get(0).getPostalCode());
                                                        if (searchAddresses.get(0).getAdminArea() != null && !searchAddresses.get(0).getAdminArea().isEmpty()) {
                                                            searchAddresses.get(0).setAdminArea(searchAddresses.get(0).getAdminArea().replace("-", " "));
                                                            for (int i = 0; i < provinceVals.size(); i++) {
                                                                if (provinceVals.get(i).equalsIgnoreCase(searchAddresses.get(0).getAdminArea())) {
                                                                    final int finalI = i;
                                                                    parentActivity.runOnUiThread(() -> physicalProvince.setSelection(finalI));
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        if (searchAddresses.get(0).getPostalCode() != null && !searchAddresses.get(0).getPostalCode().isEmpty()) {
                                                            physicalAddress4.post(() -> physicalAddress4.setText(searchAddresses.get(0).getPostalCode()));
                                                        }
                                                        // TODO CHECK IF THIS IS NECESSARY
                                                        if (searchAddresses.get(0).hasLatitude() && searchAddresses.get(0).hasLongitude()) {
                                                            physicalMapPosition = new LatLng(searchAddresses.get(0).getLatitude(), searchAddresses.get(0).getLongitude());
                                                            physicalMapView.post(() -> {
                                                                checkLocationandAddToMap(searchAddresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapPhysical, physicalMapView);
                                                            });
                                                        }
                                                    } else {
                                                        Log.w(TAG, "Addresses empty on 1434");
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                        break;
                    // Same postal rules as the registered side, applied to the physical area code.
                    case R.id.selected_physical_address_4:
                        physicalSearch.setError(null);
                        if (s.length() > 0 && physicalAddressType.getSelectedItemPosition() > 0)
                            deletePhysical.setVisibility(View.VISIBLE);
                        else if (TextUtils.isEmpty(physicalAddress1.getText()) && TextUtils.isEmpty(physicalAddress2.getText()) && TextUtils.isEmpty(physicalAddress3.getText()) && physicalProvince.getSelectedItemPosition() == 0)
                            deletePhysical.setVisibility(View.GONE);
                        if (s.length() > 0 && TextUtils.isDigitsOnly(s.toString())) {
                            request.setPhysicalAreaCode(s.toString());
                        } else {
                            request.setPhysicalAreaCode("");
                        }
                        break;
                    // The text is parsed as a double and stored as a BigDecimal. Text that is not
                    // a number, such as "" or "12,", leaves the previous amount in place.
                    case R.id.input_transfer_amount:
                        try {
                            request.setTransferAmount(BigDecimal.valueOf(Double.parseDouble(s.toString())));
                        } catch (Exception e) {
                            //No issue. Entering amount
                        }
                        break;
                    default:
                        break;
                }
                // Every change to a bound field publishes the request, so the view model holds the
                // latest field text.
                model.select(request);
            }
        }
    }
}
