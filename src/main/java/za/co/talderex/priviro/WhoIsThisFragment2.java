/*
 * Captures a business's registered address and an optional separate physical address for the
 * WhoIsThisActivity flow, using place search, two Google maps, reverse and forward geocoding, and
 * manual fields. Every edit goes into the shared ZWhoIsThisUpdateRequest held in a static field,
 * and model.select(request) publishes it back to the activity-scoped view model. onCreateView
 * finds views and registers the location-permission launcher, and onViewCreated wires the maps,
 * adapters and listeners. onResume then restores the form from the request, asks for location
 * permission if needed, and places map markers. FieldUpdated is the common path from the text
 * fields into the request, so any setText on an address field also updates the request and can
 * start a background geocode that moves a marker through checkLocationandAddToMap.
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
import androidx.annotation.Nullable;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import za.co.talderex.priviro.types.SharedWhoIsThisUpdateViewModel;
import za.co.talderex.priviro.types.ZWhoIsThisUpdateRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessAddressOwnership;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.general.enums.AddressCategory;

public class WhoIsThisFragment2 extends Fragment implements OnMapReadyCallback {

    /**
     * Southwest and northeast corners, as latitude and longitude, of the box that biases
     * suggestions in both place-search fields and both suburb fields. The box spans latitudes
     * -35.75 to -8.68 and longitudes 9.08 to 49.54.
     */
    private static final RectangularBounds BOUNDS_SOUTHERN_AFRICA = RectangularBounds.newInstance(
            new LatLng(-35.749314, 9.082195),
            new LatLng(-8.682687, 49.537096));
    /**
     * Set by create and onCreate. toggleForm, toggleFormPhysical and the address-type listener reach views
     * through it, so they act on the most recently created instance.
     */
    private static WhoIsThisFragment2 thisFragment;
    /**
     * Tag for most log calls here; the permission callback logs under "PERMISSIONS" instead.
     */
    private String TAG = "WHOISTHIS_2";
    /**
     * The page's working copy of the update request. onCreate seeds it from the view model, and
     * the observer replaces it whenever the view model publishes a new one. Listeners change it in
     * place and then call model.select(request) to publish the change.
     */
    private static ZWhoIsThisUpdateRequest request;
    /**
     * Holds the same bundle that create attaches as arguments; the code here reads only the
     * arguments copy, for the "serial" value.
     */
    private static Bundle pageData;
    /**
     * View model scoped to the activity, so every fragment built on that activity shares one
     * request. Because the field is static, each onCreate replaces it.
     */
    private static SharedWhoIsThisUpdateViewModel model;


    /**
     * Cast from getActivity in onCreate, so the host must be a WhoIsThisActivity or the cast
     * throws ClassCastException.
     */
    private WhoIsThisActivity parentActivity;
    private SharedPreferences sharedPreferences;
    /**
     * Tint colours chosen in onCreateView from the "theme" preference. The icon, dialog and
     * warning code reads them later, so they only hold real values once onCreateView has run.
     */
    int colorToolbarIconTint;
    int formIconColorTint;
    int colorDropDownArrowTint;
    int colorHintTint;
    int colorTitleTint;

    /**
     * Both are created together in onCreateView. The launcher is used by the permissions banner,
     * askPermissions, the CONTINUE button of the disclosure dialog and onResume, all of which run
     * after registration.
     */
    private ActivityResultContracts.RequestMultiplePermissions permissionsContract;
    private ActivityResultLauncher<String[]> permissionsLauncher;

    /**
     * Looked up in the activity's view tree, not in this fragment's layout, so these views belong
     * to the host screen.
     */
    private RelativeLayout popupMask;
    private TextView popupText;
    /**
     * Created in onViewCreated. onResume reads its last known location only while both location
     * permissions are held.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Where each map's marker goes. checkLocationandAddToMap reads these fields instead of taking
     * a position argument, so callers set the matching field first. A value of (0, 0) means no
     * position: onResume resets to it when the request has no coordinates, and the checkbox
     * handler skips copying when a coordinate is zero.
     */
    private LatLng registeredMapPosition, physicalMapPosition;
    private PlacesClient placesClient;

    /**
     * Autocomplete fields backed by placeAdapter; suggestions start after three characters, and
     * picking one is handled by autoCompleteClicked.
     */
    private AutoCompleteTextView registeredSearch, physicalSearch;
    private ImageView clearRegisteredSearch, clearPhysicalSearch;
    private Spinner registeredAddressType, physicalAddressType, ownership;
    /**
     * For each address, fields 1 to 4 hold complex or unit, street, suburb or city, and postal
     * code. FieldUpdated maps each field id to the request setter for that part.
     */
    private TextInputEditText registeredAddress1, registeredAddress2,  registeredAddress4, physicalAddress1, physicalAddress2, physicalAddress4;
    /**
     * The suburb/city fields are autocomplete views, so onResume can attach SuburbCityArrayAdapter
     * once their saved text is restored.
     */
    private AutoCompleteTextView registeredAddress3, physicalAddress3;
    private TextInputLayout regAddress1Layout, regAddress2Layout, regAddress3Layout, regAddress4Layout, physAddress1Layout, physAddress2Layout, physAddress3Layout, physAddress4Layout;
    /**
     * Container for the physical address block. The checkbox listener hides it when checked and
     * shows it when cleared.
     */
    private ConstraintLayout hiddenPhysical;
    private Spinner registeredProvince;
    private Spinner physicalProvince;

    private MapView registeredMapView;
    private GoogleMap googleMapRegistered;
    private MapView physicalMapView;
    private GoogleMap googleMapPhysical;

    /**
     * One adapter instance serves both search fields. autoCompleteClicked reads the picked entry
     * back from it by position.
     */
    private PlaceArrayAdapter placeAdapter;

    private CheckBox diffPhysAddress;
    private InputMethodManager imm;


    private Drawable searchIcon;
    private TextView diffPhysAddressLabel;
    private TextView registeredAddressLabel;
    private TextView regAddressHelp;
    private ImageView deleteRegistered;
    private ImageView deletePhysical;

    /**
     * Province labels from resources. Position 0 means nothing is selected: the province listeners
     * clear the request value for it, the delete and checkbox code reset to it, and place lookups
     * ignore a match at index 0.
     */
    private List<String> provinceVals;
    /**
     * Address type labels. The type listeners compare the selected label, ignoring case, with
     * "Please select", "House", "Office" and "Farm", and treat any other label as COMPOUND.
     */
    private List<String> addressTypes;
    /**
     * Read from the "serial" key of the arguments in onCreateView, so the arguments bundle must be
     * set before the view is created.
     */
    private String serial;

    private List<String> cardCollectionOptions = new ArrayList<>();


    /**
     * Factory: stores the bundle in the static pageData, builds the instance, records it as
     * thisFragment and attaches the bundle as arguments. onCreateView later reads "serial" from
     * those arguments.
     */
    public static WhoIsThisFragment2 create(Bundle pageData) {
        WhoIsThisFragment2.pageData = pageData;
        thisFragment = new WhoIsThisFragment2();
        thisFragment.setArguments(pageData);
        return thisFragment;
    }


    /**
     * A MapView needs its host's lifecycle calls passed on by hand. This method, onLowMemory,
     * onPause and onResume forward them to both maps, so both map views must have been found in
     * onCreateView before any of these run.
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

    @Override
    public void onCreate(@Nullable Bundle icicle) {
        super.onCreate(icicle);
        thisFragment = this;
        System.gc();

        parentActivity = (WhoIsThisActivity) getActivity();
        // The view model comes from the activity's provider, so this page and the activity's other
        // pages see the same request object.
        model = new ViewModelProvider(parentActivity).get(SharedWhoIsThisUpdateViewModel.class);

        // The observer is tied to the activity's lifecycle, so it keeps the static request up to
        // date for as long as the activity lives, not just this fragment. getValue is read right
        // after because LiveData delivers to an observer only once its owner is started, and the
        // request must be available at once.
        model.getRequest().observe(parentActivity, request -> {
            WhoIsThisFragment2.request = request;
        });
        request = model.getRequest().getValue();
    }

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        // Preferences are taken from parentActivity, which onCreate has already set, so this
        // method depends on onCreate running first.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        imm = (InputMethodManager)getActivity().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard still open from the previous page, using the container's window
        // token, so container must be non-null here.
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);

        // Only the exact value "LIGHT" picks the light tints. A missing preference defaults to
        // "DARK", and any other value also gets the dark set.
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

        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_addbusiness_page_2, container, false);

        Drawable idCard = ContextCompat.getDrawable(parentActivity, R.drawable.ic_edit_pencil_outline);
        searchIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_search_magnifier);
        Drawable arrowIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_dropdown_arrow_white);
        Drawable deleteIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_delete_wc_bin);
        Drawable helpIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_question_info);

            DrawableCompat.wrap(idCard);
            DrawableCompat.wrap(searchIcon);
            DrawableCompat.wrap(arrowIcon);
            DrawableCompat.wrap(deleteIcon);
            DrawableCompat.wrap(helpIcon);

            // Icons are tinted before they are placed in views. The edit and delete icons take the
            // form colour, search and help take the hint colour, and the dropdown arrow takes its
            // own colour.
            DrawableCompat.setTint(idCard, formIconColorTint);
            DrawableCompat.setTint(searchIcon, colorHintTint);
            DrawableCompat.setTint(arrowIcon, colorDropDownArrowTint);
            DrawableCompat.setTint(deleteIcon, formIconColorTint);
            DrawableCompat.setTint(helpIcon, colorHintTint);

            // These two views are looked up on the activity, not on the inflated layout.
            popupMask = parentActivity.findViewById(R.id.popup_mask);
            popupText = parentActivity.findViewById(R.id.progressonaddbusiness_message);

            regAddressHelp = layout.findViewById(R.id.reg_address_capture_title);
            registeredSearch = layout.findViewById(R.id.search_registered_address);
            physicalSearch = layout.findViewById(R.id.search_physical_address);
            clearRegisteredSearch = layout.findViewById(R.id.clear_registered_search);
            clearPhysicalSearch = layout.findViewById(R.id.clear_physical_search);

            registeredAddressType = layout.findViewById(R.id.registeredAddressType);
            physicalAddressType = layout.findViewById(R.id.physicalAddressType);

            registeredAddress1 = layout.findViewById(R.id.selected_registered_address_1);
            registeredAddress2 = layout.findViewById(R.id.selected_registered_address_2);
            registeredAddress3 = layout.findViewById(R.id.selected_registered_address_3);
            registeredAddress4 = layout.findViewById(R.id.selected_registered_address_4);
            registeredProvince = layout.findViewById(R.id.registered_province);

            regAddress1Layout = layout.findViewById(R.id.reg_address_1_layout);
            regAddress2Layout = layout.findViewById(R.id.reg_address_2_layout);
            regAddress3Layout = layout.findViewById(R.id.reg_address_3_layout);
            regAddress4Layout = layout.findViewById(R.id.reg_address_4_layout);

            physAddress1Layout = layout.findViewById(R.id.phys_address_1_layout);
            physAddress2Layout = layout.findViewById(R.id.phys_address_2_layout);
            physAddress3Layout = layout.findViewById(R.id.phys_address_3_layout);
            physAddress4Layout = layout.findViewById(R.id.phys_address_4_layout);

            physicalAddress1 = layout.findViewById(R.id.selected_physical_address_1);
            physicalAddress2 = layout.findViewById(R.id.selected_physical_address_2);
            physicalAddress3 = layout.findViewById(R.id.selected_physical_address_3);
            physicalAddress4 = layout.findViewById(R.id.selected_physical_address_4);
            physicalProvince = layout.findViewById(R.id.physical_province);

            registeredMapView = layout.findViewById(R.id.registered_map);
            physicalMapView = layout.findViewById(R.id.physical_map);

            diffPhysAddress = layout.findViewById(R.id.physical_checkbox);
            ownership = layout.findViewById(R.id.registeredOwnership);
            diffPhysAddressLabel = layout.findViewById(R.id.physical_check_title);

            hiddenPhysical = layout.findViewById(R.id.physical_address_hider);

            registeredAddressLabel = layout.findViewById(R.id.bus_reg_address_label);

            deleteRegistered = layout.findViewById(R.id.clear_registered_address);
            deletePhysical = layout.findViewById(R.id.clear_physical_address);

            // Arrays.asList returns fixed-size lists, so these can be indexed and searched but not
            // resized.
            provinceVals = Arrays.asList(getResources().getStringArray(R.array.provinceVals));
            addressTypes = Arrays.asList(getResources().getStringArray(R.array.typeOfDelAddresses));

            deleteRegistered.setImageDrawable(deleteIcon);
            deletePhysical.setImageDrawable(deleteIcon);

            // One listener serves both delete icons; it tells them apart by comparing the clicked
            // view's id with deleteRegistered's id.
            deleteRegistered.setOnClickListener(clickOnDelete);
            deletePhysical.setOnClickListener(clickOnDelete);

        ((ImageView) layout.findViewById(R.id.registeredOwnership_dd_arrow)).setImageDrawable(arrowIcon);
        ((ImageView) layout.findViewById(R.id.registeredAddressType_dd_arrow)).setImageDrawable(arrowIcon);
        ((ImageView) layout.findViewById(R.id.regprovince_dd_arrow)).setImageDrawable(arrowIcon);
        ((ImageView) layout.findViewById(R.id.physicalAddressType_dd_arrow)).setImageDrawable(arrowIcon);
        ((ImageView) layout.findViewById(R.id.physprovince_dd_arrow)).setImageDrawable(arrowIcon);

        regAddressHelp.setCompoundDrawablesWithIntrinsicBounds(null, null, helpIcon, null);

        LinearLayout permissionHeader = layout.findViewById(R.id.permissions_header);
        // Touching the banner starts the location request on ACTION_DOWN and sets
        // permissionsLaunched, so the onResume that follows the system dialog does not launch a
        // second request. The launcher field is assigned further down this method, but the lambda
        // reads it only when touched, which is after that assignment. Returning false leaves the
        // rest of the touch sequence unconsumed.
        permissionHeader.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // finger's down
                v.performClick();
                askPermissions(permissionsLauncher);
                permissionsLaunched = true;
            }
            return false;
        });

        // Gets the MapView from the XML layout and creates it
        try {
            // MapView.onCreate is tried right away. If it throws, the same call is retried once,
            // with the same saved state, 500 ms later on the view's message queue. The physical
            // map below works the same way.
            registeredMapView.onCreate(icicle);
        } catch (Exception e) {
            registeredMapView.postDelayed(() -> registeredMapView.onCreate(icicle), 500);
        }

        try {
            physicalMapView.onCreate(icicle);
        } catch (Exception e) {
            physicalMapView.postDelayed(() -> physicalMapView.onCreate(icicle), 500);
        }

        // The search icon sits at the end of each field while it is empty; the text watchers set
        // in onViewCreated swap it for the clear button once text is typed.
        registeredSearch.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, searchIcon, null);
        physicalSearch.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, searchIcon, null);
        serial = getArguments().getString("serial");

        // The launcher is registered during view creation, before the fragment is started, which
        // registerForActivityResult needs. The callback receives a map from each requested
        // permission to whether it was granted, and then takes one of four branches.
        permissionsLauncher = registerForActivityResult(permissionsContract = new ActivityResultContracts.RequestMultiplePermissions(), //Contract
            result -> {
                Log.w("PERMISSIONS", "Launcher result on 269: " + result.toString());
                // refused becomes true once any permission reports that a rationale may be shown,
                // meaning it was denied before but may still be asked for again. After that it
                // stays true for the rest of the loop.
                boolean refused = false;
                for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                    String k = entry.getKey(); //i.e. android.permission.ACCESS_COARSE_LOCATION
                    Boolean v = entry.getValue(); //i.e. false
                    Log.w("PERMISSIONS", k+": "+v);
                    Log.i("PERMISSIONS", k + ": " + ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, k));
                    if (!refused) {
                        refused = ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, k);
                    }
                }

                // First branch: something was denied, a rationale is allowed, and no refusal
                // record is stored. The disclosure dialog opens; CONTINUE relaunches the request
                // and CANCEL shows the permissions banner instead. Example: {FINE=false,
                // COARSE=false}, with a rationale allowed for FINE and neither key stored in
                // preferences, lands here.
                if (result.containsValue(false) && refused && !wasRefused(PERMISSIONS)) {
                    Log.e(TAG, "Permission not granted and canReRequest - relaunching permissionLauncher..");
                    AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                    View promDis = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);
                    WebView wv = promDis.findViewById(R.id.content);
                    wv.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                    // The disclosure text is an HTML string resource loaded into the WebView with
                    // no base URL, over a transparent background so the dialog's own colour shows
                    // through.
                    wv.loadDataWithBaseURL(null, parentActivity.getResources().getString(R.string.addbusiness_prominent_text), "text/html", "utf-8", null);
                    Drawable promptIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
                        DrawableCompat.wrap(promptIcon).setTint(ContextCompat.getColor(parentActivity, android.R.color.black));
                    builder.setCancelable(false)
                            .setTitle("Location permission")
                            .setIcon(promptIcon)
                            .setView(promDis)
                            .setNegativeButton("CANCEL", (dialog, arg1) -> {
                                // Cancel leaves location off. The banner replaces the capture
                                // title, the search field is attached below the banner so it stays
                                // under the visible header, the notice gets a tinted warning icon,
                                // and permissionsLaunched is cleared so the next onResume may ask
                                // again.
                                dialog.dismiss();
                                getView().findViewById(R.id.permissions_header).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.reg_address_capture_title).setVisibility(View.GONE);
                                ConstraintLayout cl = getView().findViewById(R.id.main_content);
                                ConstraintSet cs = new ConstraintSet();
                                cs.clone(cl);
                                cs.connect(R.id.search_registered_address,ConstraintSet.TOP,R.id.permissions_header,ConstraintSet.BOTTOM);
                                cs.applyTo(cl);

                                TextView warning = getView().findViewById(R.id.permissions_notice);
                                Drawable redIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
                                DrawableCompat.wrap(redIcon);
                                DrawableCompat.setTint(redIcon, formIconColorTint);
                                warning.setCompoundDrawablesWithIntrinsicBounds(null, null, redIcon, null);
                                permissionsLaunched = false;
                            })
                            .setPositiveButton("CONTINUE", (dialog, arg1) -> {
                                // CONTINUE sends the same two-permission request again. The result
                                // comes back into this same callback and is branched afresh.
                                dialog.cancel();
                                permissionsLauncher.launch(PERMISSIONS);
                            });
                    AlertDialog dig = builder.create();
                    dig.show();
                } else if (!result.containsValue(false) && !result.isEmpty()) {
                    Log.i("PERMISSIONS", "All granted - can start location");
                    Log.i("PERMISSIONS", "All granted - can start location");
                    //First time grant is granted!
                    result.forEach((k, v) -> {
                        if (!v) {
                            sharedPreferences.edit().remove(k).apply();
                        }
                    });
                    getView().findViewById(R.id.permissions_header).setVisibility(View.GONE);
                    getView().findViewById(R.id.reg_address_capture_title).setVisibility(View.VISIBLE);
                    ConstraintLayout cl = getView().findViewById(R.id.main_content);
                    ConstraintSet cs = new ConstraintSet();
                    cs.clone(cl);
                    cs.connect(R.id.search_registered_address,ConstraintSet.TOP,R.id.reg_address_capture_title,ConstraintSet.BOTTOM);
                    cs.applyTo(cl);
                    permissionsLaunched = false;
                } else if (wasRefused(PERMISSIONS)) {
                    Log.e(TAG, "Permission not granted - cannot relaunch..");
                    Log.e(TAG, "Permission not granted - cannot relaunch..");
                } else {
                    Log.w(TAG, "BOTTOM ELSE ");
                    AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                    View promDis = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);
                    WebView wv = promDis.findViewById(R.id.content);
                    wv.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                    wv.loadDataWithBaseURL(null, getResources().getString(R.string.addbusiness_or_account_locationpermission_decline_alert_text_2), "text/html", "utf-8", null);
                    Drawable errIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
                    DrawableCompat.wrap(errIcon);
                    DrawableCompat.setTint(errIcon, colorTitleTint);
                    builder.setCancelable(false)
                            .setTitle("Location permission")
                            .setIcon(errIcon)
                            .setView(promDis)
                            .setNeutralButton("OK", (dialog, arg1) -> {
                                dialog.dismiss();
                                getView().findViewById(R.id.permissions_header).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.reg_address_capture_title).setVisibility(View.GONE);
                                ConstraintLayout cl = getView().findViewById(R.id.main_content);
                                ConstraintSet cs = new ConstraintSet();
                                cs.clone(cl);
                                cs.connect(R.id.search_registered_address,ConstraintSet.TOP,R.id.permissions_header,ConstraintSet.BOTTOM);
                                cs.applyTo(cl);

                                TextView warning = getView().findViewById(R.id.permissions_notice);
                                warning.setCompoundDrawablesWithIntrinsicBounds(null, null, errIcon, null);
                                permissionsLaunched = false;
                            });
                    AlertDialog dig = builder.create();
                    dig.show();
                }
            });

        return layout;
    }

    /**
     * True while a permission request is in flight or its dialogs are open. onResume launches a
     * request only while this is false, which stops a request loop when the system dialog closes
     * and the fragment resumes. The dialog handlers and the all-granted branch clear it.
     */
    private boolean permissionsLaunched = false;


    @Override
    public void onViewCreated(@NonNull View layout, @Nullable Bundle icicle) {
        super.onViewCreated(layout, icicle);

        //Disable address capture when address type is not selected!
        toggleForm(false);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(parentActivity);

        // Places has to be initialized before Places.createClient is called a few steps below.
        Places.initialize(parentActivity, "YOUR_PLACES_API_KEY");
        try {
            MapsInitializer.initialize(getContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Create a new Places client instance.
        placesClient = Places.createClient(parentActivity);

        // Gets to GoogleMap from the MapView and does initialization stuff

        registeredMapView.getMapAsync(googlemap -> {
            // The registered map's listeners are set once the map is ready. A "DARK" theme, which
            // is also the default, gets the night style from a raw resource.
            googleMapRegistered = googlemap;
            if (sharedPreferences.getString("theme", "DARK").equals("DARK"))
                googleMapRegistered.setMapStyle(MapStyleOptions.loadRawResourceStyle(parentActivity, R.raw.map_nightmode));
            // Tapping the my-location dot takes that spot as the registered address. The fields
            // are cleared first, and the coordinates go into the request. While the checkbox is
            // checked they also go into the physical coordinates, since physical then mirrors
            // registered. The first reverse-geocode result then fills the fields.
            googleMapRegistered.setOnMyLocationClickListener(location -> {
                registeredAddress1.setText("");
                registeredAddress2.setText("");
                registeredAddress3.setText("");
                registeredAddress4.setText("");
                registeredSearch.setText("");
                registeredMapPosition = new LatLng(location.getLatitude(), location.getLongitude());
                request.getWhoIsThis().setRegisteredLatitude(location.getLatitude());
                request.getWhoIsThis().setRegisteredLongitude(location.getLongitude());
                if (diffPhysAddress.isChecked()) {
                    request.getWhoIsThis().setPhysicalLatitude(location.getLatitude());
                    request.getWhoIsThis().setPhysicalLongitude(location.getLongitude());
                }
                registeredSearch.requestFocus();
                // getFromLocation blocks until it resolves. If it returns no address, get(0)
                // throws and the catch only prints it, leaving the fields cleared, and
                // model.select below still runs.
                Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
                List<Address> addresses;
                try {
                    addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    StringBuilder sb = new StringBuilder();

                    // Fields are filled only when both house number and street name are non-empty.
                    // Example: number "12" and street "Main Road" give "12 Main Road" in field 2,
                    // and sublocality "Oak Park" with locality "Springfield" give "Oak Park,
                    // Springfield" in field 3. Without a number nothing is filled and a toast asks
                    // for manual entry.
                    if (addresses.get(0).getSubThoroughfare() != null && addresses.get(0).getThoroughfare() != null && addresses.get(0).getSubThoroughfare().length() > 0 && addresses.get(0).getThoroughfare().length() > 0) {
                        if (addresses.get(0).getSubThoroughfare() != null) {
                            sb.append(addresses.get(0).getSubThoroughfare() + " ");
                        }
                        if (addresses.get(0).getThoroughfare() != null) {
                            sb.append(addresses.get(0).getThoroughfare());
                        }
                        registeredAddress2.setText(sb);
                        // The setText above runs FieldUpdated, which stores the street in the
                        // request. The marker is then redrawn at registeredMapPosition with the
                        // street as its title.
                        checkLocationandAddToMap(sb.toString(), googleMapRegistered, registeredMapView);
                        sb = new StringBuilder();
                        if (addresses.get(0).getSubLocality() != null) {
                            sb.append(addresses.get(0).getSubLocality() + ", ");
                        }
                        if (addresses.get(0).getLocality() != null) {
                            sb.append(addresses.get(0).getLocality());
                        }
                        registeredAddress3.setText(sb);

                        if (addresses.get(0).getPostalCode() != null) {
                            registeredAddress4.setText(addresses.get(0).getPostalCode());
                        }
                        // Province match: hyphens in the admin area become spaces, and the first
                        // label that is equal ignoring case is selected. With no match the spinner
                        // keeps its value. Selecting runs the province listener, which writes the
                        // request.
                        if (addresses.get(0).getAdminArea() != null) {
                            String address = addresses.get(0).getAdminArea().replace("-", " ");
                            for (int i = 0; i < provinceVals.size(); i++) {
                                if (address.equalsIgnoreCase(provinceVals.get(i))) {
                                    registeredProvince.setSelection(i);
                                    break;
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "Unable to decode location from map. Please enter manually.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                model.select(request);
            });
            // A marker tap repeats the my-location steps using the tapped marker's position, and
            // also clears the search text after a successful fill. Returning true consumes the
            // event, so the map does not run its default centring and info window for that marker.
            // This handler makes no model.select call itself; changes made through setText reach
            // the model through FieldUpdated.
            googleMapRegistered.setOnMarkerClickListener(marker -> {
                registeredMapPosition = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                request.getWhoIsThis().setRegisteredLatitude(marker.getPosition().latitude);
                request.getWhoIsThis().setRegisteredLongitude(marker.getPosition().longitude);
                if (diffPhysAddress.isChecked()) {
                    request.getWhoIsThis().setPhysicalLatitude(marker.getPosition().latitude);
                    request.getWhoIsThis().setPhysicalLongitude(marker.getPosition().longitude);
                }
                registeredSearch.requestFocus();

                registeredSearch.requestFocus();

                registeredAddress1.setText("");
                registeredAddress2.setText("");
                registeredAddress3.setText("");
                registeredAddress4.setText("");
                registeredSearch.setText("");

                Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
                List<Address> addresses;
                try {
                    addresses = gcd.getFromLocation(registeredMapPosition.latitude, registeredMapPosition.longitude, 1);
                    StringBuilder sb = new StringBuilder();
                    if (addresses.get(0).getSubThoroughfare() != null && addresses.get(0).getThoroughfare() != null && addresses.get(0).getSubThoroughfare().length() > 0 && addresses.get(0).getThoroughfare().length() > 0) {
                        if (addresses.get(0).getSubThoroughfare() != null) {
                            sb.append(addresses.get(0).getSubThoroughfare() + " ");
                        }
                        if (addresses.get(0).getThoroughfare() != null) {
                            sb.append(addresses.get(0).getThoroughfare());
                        }
                        registeredAddress2.setText(sb);
                        checkLocationandAddToMap(sb.toString(), googleMapRegistered, registeredMapView);
                        sb = new StringBuilder();
                        if (addresses.get(0).getSubLocality() != null) {
                            sb.append(addresses.get(0).getSubLocality() + ", ");
                        }
                        if (addresses.get(0).getLocality() != null) {
                            sb.append(addresses.get(0).getLocality());
                        }
                        registeredAddress3.setText(sb);
                        if (addresses.get(0).getPostalCode() != null) {
                            registeredAddress4.setText(addresses.get(0).getPostalCode());
                        }
                        if (addresses.get(0).getAdminArea() != null) {
                            String address = addresses.get(0).getAdminArea().replace("-", " ");
                            for (int i = 0; i < provinceVals.size(); i++) {
                                if (address.equalsIgnoreCase(provinceVals.get(i))) {
                                    registeredProvince.setSelection(i);
                                    break;
                                }
                            }
                        }
                        registeredSearch.setText("");
                    } else {
                        Toast.makeText(getContext(), "Unable to decode location from map. Please enter manually.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            });

            // An empty click listener, so tapping the map itself changes nothing.
            googleMapRegistered.setOnMapClickListener(latLng -> {
            });
        });

        physicalMapView.getMapAsync(googlemap -> {
            // Same wiring for the physical map, writing only physical fields and physical
            // coordinates; nothing is copied back to the registered address.
            googleMapPhysical = googlemap;
            if (sharedPreferences.getString("theme", "DARK").equals("DARK"))
                googleMapPhysical.setMapStyle(MapStyleOptions.loadRawResourceStyle(parentActivity, R.raw.map_nightmode));

            googleMapPhysical.setOnMyLocationClickListener(location -> {
                physicalAddress1.setText("");
                physicalAddress2.setText("");
                physicalAddress3.setText("");
                physicalAddress4.setText("");
                physicalSearch.setText("");
                physicalMapPosition = new LatLng(location.getLatitude(), location.getLongitude());
                request.getWhoIsThis().setPhysicalLatitude(location.getLatitude());
                request.getWhoIsThis().setPhysicalLongitude(location.getLongitude());

                physicalSearch.requestFocus();
                Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
                List<Address> addresses;
                try {
                    addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    StringBuilder sb = new StringBuilder();
                    if (addresses.get(0).getSubThoroughfare() != null && addresses.get(0).getThoroughfare() != null && addresses.get(0).getSubThoroughfare().length() > 0 && addresses.get(0).getThoroughfare().length() > 0) {
                        if (addresses.get(0).getSubThoroughfare() != null) {
                            sb.append(addresses.get(0).getSubThoroughfare() + " ");
                        }
                        if (addresses.get(0).getThoroughfare() != null) {
                            sb.append(addresses.get(0).getThoroughfare());
                        }
                        physicalAddress2.setText(sb);
                        checkLocationandAddToMap(sb.toString(), googleMapPhysical, physicalMapView);
                        sb = new StringBuilder();
                        if (addresses.get(0).getSubLocality() != null) {
                            sb.append(addresses.get(0).getSubLocality() + ", ");
                        }
                        if (addresses.get(0).getLocality() != null) {
                            sb.append(addresses.get(0).getLocality());
                        }

                        physicalAddress3.setText(sb);
                        if (addresses.get(0).getPostalCode() != null) {
                            physicalAddress4.setText(addresses.get(0).getPostalCode());
                        }
                        if (addresses.get(0).getAdminArea() != null) {
                            String address = addresses.get(0).getAdminArea().replace("-", " ");
                            for (int i = 0; i < provinceVals.size(); i++) {
                                if (address.equalsIgnoreCase(provinceVals.get(i))) {
                                    physicalProvince.setSelection(i);
                                    break;
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "Unable to decode location from map. Please enter manually.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                model.select(request);
            });

            googleMapPhysical.setOnMarkerClickListener(marker -> {
                physicalMapPosition = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                request.getWhoIsThis().setPhysicalLatitude(marker.getPosition().latitude);
                request.getWhoIsThis().setPhysicalLongitude(marker.getPosition().longitude);
                physicalSearch.requestFocus();

                physicalAddress1.setText("");
                physicalAddress2.setText("");
                physicalAddress3.setText("");
                physicalAddress4.setText("");
                physicalSearch.setText("");

                Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
                List<Address> addresses;
                try {
                    addresses = gcd.getFromLocation(physicalMapPosition.latitude, physicalMapPosition.longitude, 1);
                    StringBuilder sb = new StringBuilder();
                    if (addresses.get(0).getSubThoroughfare() != null && addresses.get(0).getThoroughfare() != null && addresses.get(0).getSubThoroughfare().length() > 0 && addresses.get(0).getThoroughfare().length() > 0) {
                        if (addresses.get(0).getSubThoroughfare() != null) {
                            sb.append(addresses.get(0).getSubThoroughfare() + " ");
                        }
                        if (addresses.get(0).getThoroughfare() != null) {
                            sb.append(addresses.get(0).getThoroughfare());
                        }
                        physicalAddress2.setText(sb);
                        checkLocationandAddToMap(sb.toString(), googleMapPhysical, physicalMapView);
                        sb = new StringBuilder();
                        if (addresses.get(0).getSubLocality() != null) {
                            sb.append(addresses.get(0).getSubLocality() + ", ");
                        }
                        if (addresses.get(0).getLocality() != null) {
                            sb.append(addresses.get(0).getLocality());
                        }
                        physicalAddress3.setText(sb);
                        if (addresses.get(0).getPostalCode() != null) {
                            physicalAddress4.setText(addresses.get(0).getPostalCode());
                        }

                        if (addresses.get(0).getAdminArea() != null) {
                            String address = addresses.get(0).getAdminArea().replace("-", " ");
                            for (int i = 0; i < provinceVals.size(); i++) {
                                if (address.equalsIgnoreCase(provinceVals.get(i))) {
                                    physicalProvince.setSelection(i);
                                    break;
                                }
                            }
                        }
                        physicalSearch.setText("");
                    } else {
                        Toast.makeText(getContext(), "Unable to decode location from map. Please enter manually.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            });

            googleMapPhysical.setOnMapClickListener(latLng -> {
            });
        });

        // The two-line layout is used both for the closed item and for each dropdown row.
        placeAdapter = new PlaceArrayAdapter(parentActivity, R.layout.layout_custom_2line_spinner, BOUNDS_SOUTHERN_AFRICA);
        placeAdapter.setDropDownViewResource(R.layout.layout_custom_2line_spinner);

        registeredSearch.setThreshold(3);
        // Suggestions start after three typed characters in either field.
        physicalSearch.setThreshold(3);
        registeredSearch.setAdapter(placeAdapter);
        physicalSearch.setAdapter(placeAdapter);
        registeredSearch.setDropDownBackgroundResource(R.drawable.spinner_popup_background);
        physicalSearch.setDropDownBackgroundResource(R.drawable.spinner_popup_background);

        // Set up the on item click listener for the auto complete text view
        registeredSearch.setOnItemClickListener(autoCompleteClicked(registeredSearch));
        // The factory builds a separate closure for each field that remembers which field it
        // serves, so one method handles both.
        physicalSearch.setOnItemClickListener(autoCompleteClicked(physicalSearch));

        Drawable multiTextBackground = ContextCompat.getDrawable(parentActivity, R.drawable.background_multiple_inputtexts);
        DrawableCompat.wrap(multiTextBackground);

        // One FieldUpdated per address field. It is the path that copies text into the request, so
        // any setText on these fields elsewhere also updates the request and calls model.select.
        registeredAddress1.addTextChangedListener(new FieldUpdated(registeredAddress1));
        registeredAddress2.addTextChangedListener(new FieldUpdated(registeredAddress2));
        registeredAddress3.addTextChangedListener(new FieldUpdated(registeredAddress3));
        registeredAddress4.addTextChangedListener(new FieldUpdated(registeredAddress4));

        physicalAddress1.addTextChangedListener(new FieldUpdated(physicalAddress1));
        physicalAddress2.addTextChangedListener(new FieldUpdated(physicalAddress2));
        physicalAddress3.addTextChangedListener(new FieldUpdated(physicalAddress3));
        physicalAddress4.addTextChangedListener(new FieldUpdated(physicalAddress4));

        // Sole owners get different wording for the address label and the checkbox. equals is
        // called on the stored business type, so the request must carry one before this page is
        // shown.
        if (request.getWhoIsThis().getBusinessType().equals(BusinessType.SOLE_OWNER)) {
            registeredAddressLabel.setText(getResources().getString(R.string.register_business_soleowner_registeredaddress_label));
            diffPhysAddress.setText(getResources().getString(R.string.register_business_soleowner_sameasregisteredcheck_label));
        }

        BusinessAddressOwnershipAdapter ownershipAdapter = new BusinessAddressOwnershipAdapter(parentActivity, R.layout.layout_custom_spinner, BusinessAddressOwnership.values());
        ownership.setAdapter(ownershipAdapter);
        ownership.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        ownership.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // One ownership choice is written to both the registered and the physical
                // ownership, as its text value, and then published.
                BusinessAddressOwnership ownership = (BusinessAddressOwnership) adapterView.getSelectedItem();
                request.getWhoIsThis().setPhysicalPropertyOwnership(ownership.getText());
                request.getWhoIsThis().setRegisteredPropertyOwnership(ownership.getText());
                model.select(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Both province spinners share one adapter over provinceVals, so their positions line up
        // and the checkbox code can copy one position to the other.
        ArrayAdapter<String> provinceAdapter = new CustomStringTypeAdapter(parentActivity, R.layout.layout_province_spinner, provinceVals);
        provinceAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
        registeredProvince.setAdapter(provinceAdapter);
        physicalProvince.setAdapter(provinceAdapter);
        registeredProvince.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        physicalProvince.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        // Position 0 clears the registered province. Any other position stores the label, and also
        // stores field 4 as the area code when it is exactly four digits. "1234" is stored here;
        // "123" or "12a4" is not, so the area code stays as FieldUpdated last set it.
        registeredProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    if (registeredAddress4.getText().length() == 4 && TextUtils.isDigitsOnly(registeredAddress4.getText().toString())) {
                        request.getWhoIsThis().setRegisteredAreaCode(registeredAddress4.getText().toString());
                        request.getWhoIsThis().setRegisteredProvince((String) adapterView.getSelectedItem());
                    } else {
                        request.getWhoIsThis().setRegisteredProvince((String) adapterView.getSelectedItem());
                    }
                } else {
                    request.getWhoIsThis().setRegisteredProvince("");
                }
                model.select(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Same rule for the physical province and physical postal code.
        physicalProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    if (physicalAddress4.getText().length() == 4 && TextUtils.isDigitsOnly(physicalAddress4.getText().toString())) {
                        request.getWhoIsThis().setPhysicalAreaCode(physicalAddress4.getText().toString());
                        request.getWhoIsThis().setPhysicalProvince((String) adapterView.getSelectedItem());
                    } else {
                        request.getWhoIsThis().setPhysicalProvince((String) adapterView.getSelectedItem());
                    }
                } else {
                    request.getWhoIsThis().setPhysicalProvince("");
                }
                model.select(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Both type spinners share one adapter over addressTypes.
        ArrayAdapter<String> addressTypeAdapter = new CustomStringTypeAdapter(parentActivity, R.layout.layout_custom_spinner, addressTypes);
        addressTypeAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
        registeredAddressType.setAdapter(addressTypeAdapter);
        registeredAddressType.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        physicalAddressType.setAdapter(addressTypeAdapter);
        physicalAddressType.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        // Each pick clears old errors and resets the hints of fields 2 to 4, then maps the label
        // to an AddressCategory and a field-1 hint. "Please select" hides the registered capture.
        // Any other label shows it and sets the physical block to GONE when
        // request.isDifferentPhysical() is true, or VISIBLE when false. Example: "office" in any
        // case gives OFFICE and the office-name hint.
        registeredAddressType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String value = (String) adapterView.getSelectedItem();
                Log.w(TAG, "Value: "+ value);

                registeredAddress1.setError(null);
                registeredAddress2.setError(null);
                registeredAddress3.setError(null);
                registeredAddress4.setError(null);

                regAddress2Layout.setHint("Street/Road name & no");
                regAddress3Layout.setHint("Suburb/City");
                regAddress4Layout.setHint("Postal code");

                if (value.equalsIgnoreCase("Please select")) {
                    toggleForm(false);
                    request.getWhoIsThis().setRegisteredAddressTypeOf(AddressCategory.NONE);
                } else if (value.equalsIgnoreCase("House")) {
                    toggleForm(true);
                    thisFragment.getView().findViewById(R.id.physical_address_hider).setVisibility(request.isDifferentPhysical() ? View.GONE : View.VISIBLE);
                    regAddress1Layout.setHint("Estate name & no if applicable");
                    request.getWhoIsThis().setRegisteredAddressTypeOf(AddressCategory.HOUSE);
                } else if (value.equalsIgnoreCase("Office")) {
                    toggleForm(true);
                    thisFragment.getView().findViewById(R.id.physical_address_hider).setVisibility(request.isDifferentPhysical() ? View.GONE : View.VISIBLE);
                    regAddress1Layout.setHint("Office name, floor & no");
                    request.getWhoIsThis().setRegisteredAddressTypeOf(AddressCategory.OFFICE);
                } else if (value.equalsIgnoreCase("Farm")) {
                    toggleForm(true);
                    thisFragment.getView().findViewById(R.id.physical_address_hider).setVisibility(request.isDifferentPhysical() ? View.GONE : View.VISIBLE);
                    regAddress1Layout.setHint("Farm name");
                    request.getWhoIsThis().setRegisteredAddressTypeOf(AddressCategory.FARM);
                } else {
                    toggleForm(true);
                    thisFragment.getView().findViewById(R.id.physical_address_hider).setVisibility(request.isDifferentPhysical() ? View.GONE : View.VISIBLE);
                    regAddress1Layout.setHint("Unit no & Property name");
                    request.getWhoIsThis().setRegisteredAddressTypeOf(AddressCategory.COMPOUND);
                }
                model.select(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The physical version also enables all four physical fields. It toggles only the physical
        // capture views through toggleFormPhysical and leaves the container's visibility alone.
        physicalAddressType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String value = (String) adapterView.getSelectedItem();
                Log.w(TAG, "Value: "+ value);

                physicalAddress1.setError(null);
                physicalAddress2.setError(null);
                physicalAddress3.setError(null);
                physicalAddress4.setError(null);
                physicalAddress1.setEnabled(true);
                physicalAddress2.setEnabled(true);
                physicalAddress3.setEnabled(true);
                physicalAddress4.setEnabled(true);

                physAddress2Layout.setHint("Street/Road name & no");
                physAddress3Layout.setHint("Suburb/City");
                physAddress4Layout.setHint("Postal code");

                if (value.equalsIgnoreCase("Please select")) {
                    toggleFormPhysical(false);
                    request.getWhoIsThis().setPhysicalAddressTypeOf(AddressCategory.NONE);
                } else if (value.equalsIgnoreCase("House")) {
                    toggleFormPhysical(true);
                    physAddress1Layout.setHint("Estate name & no if applicable");
                    request.getWhoIsThis().setPhysicalAddressTypeOf(AddressCategory.HOUSE);
                } else if (value.equalsIgnoreCase("Office")) {
                    toggleFormPhysical(true);
                    physAddress1Layout.setHint("Office name, floor & no");
                    request.getWhoIsThis().setPhysicalAddressTypeOf(AddressCategory.OFFICE);
                } else if (value.equalsIgnoreCase("Farm")) {
                    toggleFormPhysical(true);
                    physAddress1Layout.setHint("Farm name");
                    request.getWhoIsThis().setPhysicalAddressTypeOf(AddressCategory.FARM);
                } else {
                    toggleFormPhysical(true);
                    physAddress1Layout.setHint("Unit no & Property name");
                    request.getWhoIsThis().setPhysicalAddressTypeOf(AddressCategory.COMPOUND);
                }
                model.select(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The checkbox writes its checked state through request.setDifferentPhysical. Checked
        // hides the physical block and fills it from the registered address. Cleared shows the
        // block and wipes each physical value that still equals its registered counterpart, so
        // copied values do not linger while values the user typed separately stay.
        diffPhysAddress.setOnCheckedChangeListener((checkBox, isChecked) -> {
            Log.e(TAG, "IsChecked? "+isChecked);
            Log.e(TAG, "Inside Diff Physical!");
            request.setDifferentPhysical(isChecked);
            if (!isChecked) {
                Log.e(TAG, "Wys!");
                hiddenPhysical.setVisibility(View.VISIBLE);
                // Clearing the street also zeroes the physical coordinates and clears the physical
                // map, since its marker came from that street. Clearing the postal code also
                // clears the physical province. A matching province position resets to 0 and
                // zeroes the coordinates as well.
                if (Objects.equals(physicalAddress1.getText(), registeredAddress1.getText())) {
                    physicalAddress1.setText("");
                    request.getWhoIsThis().setPhysicalComplex("");
                }
                if (Objects.equals(physicalAddress2.getText(), registeredAddress2.getText())) {
                    physicalAddress2.setText("");
                    request.getWhoIsThis().setPhysicalStreet("");
                    request.getWhoIsThis().setPhysicalLatitude(0.0);
                    request.getWhoIsThis().setPhysicalLongitude(0.0);
                    googleMapPhysical.clear();
                }
                if (Objects.equals(physicalAddress3.getText(), registeredAddress3.getText())) {
                    physicalAddress3.setText("");
                    request.getWhoIsThis().setPhysicalSuburb("");
                }
                if (Objects.equals(physicalAddress4.getText(), registeredAddress4.getText())) {
                    physicalAddress4.setText("");
                    request.getWhoIsThis().setPhysicalAreaCode("");
                    request.getWhoIsThis().setPhysicalProvince("");
                }
                if (Objects.equals(physicalSearch.getText(), registeredSearch.getText())) {
                    physicalSearch.setText("");
                    request.setPhysicalSearch("");
                }
                if (physicalProvince.getSelectedItemPosition() == registeredProvince.getSelectedItemPosition()) {
                    physicalProvince.setSelection(0);
                    request.getWhoIsThis().setPhysicalProvince("");
                    request.getWhoIsThis().setPhysicalLatitude(0.0);
                    request.getWhoIsThis().setPhysicalLongitude(0.0);
                }
                model.select(request);
                //Turn on physical fields!
            } else {
                Log.e(TAG, "Steek weg!");
                hiddenPhysical.setVisibility(View.GONE);
                // These setText calls run FieldUpdated for each physical field, which writes them
                // into the request and may start geocoding. The spinner selections run their
                // listeners and set the physical type and province. The explicit setters below
                // write the non-empty values again.
                physicalAddress1.setText(registeredAddress1.getText());
                physicalAddress2.setText(registeredAddress2.getText());
                physicalAddress3.setText(registeredAddress3.getText());
                physicalAddress4.setText(registeredAddress4.getText());
                physicalSearch.setText(registeredSearch.getText());
                physicalAddressType.setSelection(registeredAddressType.getSelectedItemPosition());
                physicalProvince.setSelection(registeredProvince.getSelectedItemPosition());

                // registeredMapPosition is read here without a null check. onResume always assigns
                // it, to the saved coordinates or to (0, 0), before this listener can run.
                if (registeredMapPosition.latitude != 0.0 && registeredMapPosition.longitude != 0.0) {
                    physicalMapPosition = new LatLng(registeredMapPosition.latitude, registeredMapPosition.longitude);
                    checkLocationandAddToMap("", googleMapPhysical, physicalMapView);
                    request.getWhoIsThis().setPhysicalLatitude(physicalMapPosition.latitude);
                    request.getWhoIsThis().setPhysicalLongitude(physicalMapPosition.longitude);
                }

                // Only non-empty values and a real province position are copied, so an empty
                // registered field does not overwrite what the request already holds.
                if (!TextUtils.isEmpty(physicalAddress1.getText().toString()))
                    request.getWhoIsThis().setPhysicalComplex(physicalAddress1.getText().toString());
                if (!TextUtils.isEmpty(physicalAddress2.getText()))
                    request.getWhoIsThis().setPhysicalStreet(physicalAddress2.getText().toString());
                if (!TextUtils.isEmpty(physicalAddress3.getText()))
                    request.getWhoIsThis().setPhysicalSuburb(physicalAddress3.getText().toString());
                if (!TextUtils.isEmpty(physicalAddress4.getText()))
                    request.getWhoIsThis().setPhysicalAreaCode(physicalAddress4.getText().toString());
                if (physicalProvince.getSelectedItemPosition() > 0)
                    request.getWhoIsThis().setPhysicalProvince(physicalProvince.getSelectedItem().toString());
            }
            model.select(request);

        });

        // Shows the search icon while the field is empty and switches to the separate clear button
        // once any text is present; the physical field's watcher below does the same.
        registeredSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //Decide if the drawable should show on the registered/physical search fields (displaying "search" option) or if to show the clear "X" button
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
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //Decide if the drawable should show on the registered/physical search fields (displaying "search" option) or if to show the clear "X" button
                if (s.toString().length() > 0) {
                    physicalSearch.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    clearPhysicalSearch.setVisibility(View.VISIBLE);
                } else {
                    physicalSearch.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, searchIcon, null);
                    clearPhysicalSearch.setVisibility(View.GONE);
                }
            }
        });

        // Clearing empties only the search text. The address fields and the request stay as they
        // are, and the watcher switches the icon back.
        clearRegisteredSearch.setOnClickListener(v1 -> registeredSearch.setText(""));

        clearPhysicalSearch.setOnClickListener(v1 -> physicalSearch.setText(""));

        // The help dialog shows a fixed layout, cannot be cancelled by tapping outside, and closes
        // only with OK.
        regAddressHelp.setOnClickListener((v1 -> {
            Drawable icon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
            DrawableCompat.wrap(icon).setTint(ContextCompat.getColor(parentActivity, R.color.colorBlack));
            AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogHelpStyleNew);
            builder.setTitle("Capture options");
            builder
                    .setCancelable(false)
                    .setView(R.layout.fragment_addresscapture_help)
                    .setIcon(icon)
                    .setNeutralButton("OK",
                            (dialog, id) -> {
                                dialog.dismiss();
                            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        registeredMapView.onResume();
        physicalMapView.onResume();
        Log.e(TAG, "IN RESUME IN RESUME IN RESUME IN RESUME IN RESUME IN RESUME IN RESUME IN RESUME IN RESUME ");
        // With both location permissions held, the last known location is fetched asynchronously.
        // It places a "You are here" marker on each map whose address is still blank, turns on the
        // my-location layer, which needs the permission, and redraws saved markers.
        // setMyLocationEnabled is called only on this path.
        if (hasPermissions(PERMISSIONS)) {
            // Check for location
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(parentActivity, location -> {
                        //Remove record of Permissions
                        for (String s : PERMISSIONS) {
                            // A grant removes any refusal record kept under the permission names,
                            // so wasRefused becomes false again.
                            sharedPreferences.edit().remove(s).apply();
                        }

                        // location is null when the device has no recent fix, and then no default
                        // marker is placed. The physical marker is drawn 250 ms later.
                        if (location != null && registeredSearch.getText().toString().isEmpty() && registeredAddress2.getText().toString().isEmpty() && registeredAddress3.getText().toString().isEmpty() && registeredAddress4.getText().toString().isEmpty()) {
                            registeredMapPosition = new LatLng(location.getLatitude(), location.getLongitude());
                            checkLocationandAddToMap("You are here", googleMapRegistered, registeredMapView);
                        }

                        if (location != null && physicalSearch.getText().toString().isEmpty() && physicalAddress2.getText().toString().isEmpty() && physicalAddress3.getText().toString().isEmpty() && physicalAddress4.getText().toString().isEmpty()) {
                            physicalMapPosition = new LatLng(location.getLatitude(), location.getLongitude());
                            physicalSearch.postDelayed(() -> checkLocationandAddToMap("You are here", googleMapPhysical, physicalMapView), 250);
                        }

                        // Redraws saved registered coordinates with a title taken from the street,
                        // or else from the first comma part of the search text. Example: search
                        // text "10 Long Street, City" gives the title "10 Long Street".
                        registeredMapView.getMapAsync(googlemap -> {
                            googleMapRegistered = googlemap;
                            googleMapRegistered.setMyLocationEnabled(true);
                            googleMapRegistered.setInfoWindowAdapter(new MapCustomMarkerInfoAdapter(parentActivity));
                            if (request.getWhoIsThis().getRegisteredLatitude() != 0.0 && request.getWhoIsThis().getRegisteredLongitude() != 0.0) {
                                registeredMapPosition = new LatLng(request.getWhoIsThis().getRegisteredLatitude(), request.getWhoIsThis().getRegisteredLongitude());
                                Log.e(TAG, "Setting up regMapPosition");
                                if (!registeredAddress2.getText().toString().isEmpty()) {
                                    checkLocationandAddToMap(registeredAddress2.getText().toString(), googleMapRegistered, registeredMapView);
                                } else if (!registeredSearch.getText().toString().isEmpty()) {
                                    checkLocationandAddToMap(registeredSearch.getText().toString().split(",")[0].trim(), googleMapRegistered, registeredMapView);
                                }
                            }
                        });

                        // Physical map work waits 1000 ms. The coordinate check runs straight
                        // after getMapAsync is requested, not inside its callback, so drawing
                        // relies on googleMapPhysical already being set. Each draw waits another
                        // 1000 ms, and takes its title from field 1, then field 2, then the search
                        // text's first comma part, whichever is first non-empty.
                        physicalMapView.postDelayed(() -> {
                            physicalMapView.getMapAsync(googlemap -> {
                                googleMapPhysical = googlemap;
                                googleMapPhysical.setMyLocationEnabled(true);
                                googleMapPhysical.setInfoWindowAdapter(new MapCustomMarkerInfoAdapter(requireActivity()));
                            });
                            if (request.getWhoIsThis().getPhysicalLatitude() != 0.0 && request.getWhoIsThis().getPhysicalLongitude() != 0.0) {
                               physicalMapPosition = new LatLng(request.getWhoIsThis().getPhysicalLatitude(), request.getWhoIsThis().getPhysicalLongitude());
                                Log.e(TAG, "Setting up physicalMapPosition");
                                if (!physicalAddress1.getText().toString().isEmpty()) {
                                    physicalAddress1.postDelayed(() -> checkLocationandAddToMap(physicalAddress1.getText().toString().split(",")[0].trim(), googleMapPhysical, physicalMapView), 1000);
                                } else if (!physicalAddress2.getText().toString().isEmpty()) {
                                    physicalAddress1.postDelayed(() -> checkLocationandAddToMap(physicalAddress2.getText().toString().split(",")[0].trim(), googleMapPhysical, physicalMapView), 1000);
                                } else if (!physicalSearch.getText().toString().isEmpty()) {
                                    String[] split = physicalSearch.getText().toString().split(",");
                                    Log.e(TAG, "Checking location: "+split[0].trim());
                                    physicalAddress1.postDelayed(() -> checkLocationandAddToMap(split[0].trim(), googleMapPhysical, physicalMapView), 1000);
                                }
                            }
                        }, 1000);
                    });
        } else {
           // Without permission the request is launched once. While one is pending or its dialogs
           // are open, the banner is shown instead, and saved registered coordinates are still
           // loaded for the marker.
           if (!hasPermissions(PERMISSIONS) && !permissionsLaunched) {
               permissionsLaunched = true;
               permissionsLauncher.launch(PERMISSIONS);
           } else {
               getView().findViewById(R.id.permissions_header).setVisibility(View.VISIBLE);
               getView().findViewById(R.id.reg_address_capture_title).setVisibility(View.GONE);
               if (request.getWhoIsThis().getRegisteredLatitude() != 0.0 && request.getWhoIsThis().getRegisteredLongitude() != 0.0) {
                   registeredMapPosition = new LatLng(request.getWhoIsThis().getRegisteredLatitude(), request.getWhoIsThis().getRegisteredLongitude());
               }
           }
        }

        // The suburb adapters are detached while saved text is written back below, so setText on
        // fields 3 cannot open a suggestion list; they are attached again at the end.
        registeredAddress3.setAdapter(null);
        physicalAddress3.setAdapter(null);

        // The registered type is restored by matching each label against the enum's getText, and
        // the type listener then applies visibility and hints.
        if (request.getWhoIsThis().getRegisteredAddressTypeOf() != null && !request.getWhoIsThis().getRegisteredAddressTypeOf().equals(AddressCategory.NONE)) {
            for (int i = 0; i < addressTypes.size(); i++) {
                if (addressTypes.get(i).equals(request.getWhoIsThis().getRegisteredAddressTypeOf().getText())) {
                    registeredAddressType.setSelection(i);
                    break;
                }
            }
        } else {
            registeredAddressType.setSelection(0);
        }

        if (request.getWhoIsThis().getPhysicalAddressTypeOf() != null && !request.getWhoIsThis().getPhysicalAddressTypeOf().equals(AddressCategory.NONE)) {
            // The physical type uses the enum ordinal directly as the spinner position, so this
            // only lines up while the array's order matches AddressCategory's declaration order.
            physicalAddressType.setSelection(request.getWhoIsThis().getPhysicalAddressTypeOf().ordinal());
        } else {
            physicalAddressType.setSelection(0);
        }

        // Restoring the search text also runs its watcher, so the clear button appears when text
        // was saved.
        registeredSearch.setText(request.getRegisteredSearch() != null ? request.getRegisteredSearch() : "");

        physicalSearch.setText(request.getPhysicalSearch() != null ? request.getPhysicalSearch() : "");

        // When request.isDifferentPhysical() is false, the physical capture views are shown.
        if (!request.isDifferentPhysical()) {
            toggleFormPhysical(true);
        }

        // Markers for saved coordinates are drawn after 1000 ms (registered) and 1200 ms
        // (physical), giving getMapAsync time to deliver the maps. If a map is still null then,
        // checkLocationandAddToMap only logs.
        if (request.getWhoIsThis().getRegisteredLatitude() != 0.0 && request.getWhoIsThis().getRegisteredLongitude() != 0.0) {
            registeredMapPosition = new LatLng(request.getWhoIsThis().getRegisteredLatitude(), request.getWhoIsThis().getRegisteredLongitude());
            registeredSearch.postDelayed(() -> parentActivity.runOnUiThread(() -> checkLocationandAddToMap(request.getWhoIsThis().getRegisteredStreet(), googleMapRegistered, registeredMapView)), 1000);
        } else {
            registeredMapPosition = new LatLng(0.0, 0.0);
        }

        if (request.getWhoIsThis().getPhysicalLatitude() != 0.0 && request.getWhoIsThis().getPhysicalLongitude() != 0.0) {
            physicalMapPosition = new LatLng(request.getWhoIsThis().getPhysicalLatitude(), request.getWhoIsThis().getPhysicalLongitude());
            physicalSearch.postDelayed(() -> parentActivity.runOnUiThread(() -> checkLocationandAddToMap(request.getWhoIsThis().getPhysicalStreet(), googleMapPhysical, physicalMapView)), 1200);
        } else {
            physicalMapPosition = new LatLng(0.0, 0.0);
        }

        // Saved values are written back into the fields. Each setText runs FieldUpdated, which
        // writes the same value into the request again and, for a street or suburb longer than
        // four characters, starts a background geocode.
        if (!TextUtils.isEmpty(request.getWhoIsThis().getRegisteredComplex())) {
            registeredAddress1.setText(request.getWhoIsThis().getRegisteredComplex());
        }
        if (!TextUtils.isEmpty(request.getWhoIsThis().getRegisteredStreet())) {
            registeredAddress2.setText(request.getWhoIsThis().getRegisteredStreet());
        }
        if (!TextUtils.isEmpty(request.getWhoIsThis().getRegisteredSuburb())) {
            registeredAddress3.setText(request.getWhoIsThis().getRegisteredSuburb());
        }
        if (!TextUtils.isEmpty(request.getWhoIsThis().getRegisteredProvince())) {
            // Hyphens in the stored province become spaces, and the request keeps that form,
            // before an exact, case-sensitive match against provinceVals. Example: a stored
            // "North-West" becomes "North West" and matches only a label spelled exactly that way.
            request.getWhoIsThis().setRegisteredProvince(request.getWhoIsThis().getRegisteredProvince().replace("-", " "));
            for (int i = 0; i < provinceVals.size(); i++) {
                if (provinceVals.get(i).equals(request.getWhoIsThis().getRegisteredProvince())) {
                    registeredProvince.setSelection(i);
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(request.getWhoIsThis().getRegisteredAreaCode())) {
            registeredAddress4.setText(request.getWhoIsThis().getRegisteredAreaCode());
        }

        // If street and suburb are filled but either registered coordinate is 0, coordinates come
        // from forward geocoding "street,suburb" and are stored and published. Otherwise saved
        // non-zero coordinates set the marker position. This call runs on the calling thread, and
        // an IOException is only printed.
        if (!TextUtils.isEmpty(registeredAddress2.getText().toString()) && !TextUtils.isEmpty(registeredAddress3.getText().toString()) && (request.getWhoIsThis().getRegisteredLatitude() == 0.0 || request.getWhoIsThis().getRegisteredLongitude() == 0.0)) {
            String address2 = String.format("%s,%s", registeredAddress2.getText().toString(), registeredAddress3.getText().toString());
            Log.e(TAG, address2);
            if (address2.length() > 1) {
                Geocoder gcd = new Geocoder(parentActivity, Locale.getDefault());
                List<Address> addresses;
                try {
                    addresses = gcd.getFromLocationName(address2, 1);
                    if (!addresses.isEmpty()) {
                        request.getWhoIsThis().setRegisteredLatitude(addresses.get(0).getLatitude());
                        request.getWhoIsThis().setRegisteredLongitude(addresses.get(0).getLongitude());
                        registeredMapPosition = new LatLng(request.getWhoIsThis().getRegisteredLatitude(), request.getWhoIsThis().getRegisteredLongitude());
                        model.select(request);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (request.getWhoIsThis().getRegisteredLatitude() != 0.0 && request.getWhoIsThis().getRegisteredLongitude() != 0.0) {
            registeredMapPosition = new LatLng(request.getWhoIsThis().getRegisteredLatitude(), request.getWhoIsThis().getRegisteredLongitude());
        }

        Log.w("CHECK_CHECK", "Is it checked? " + request.isDifferentPhysical());

        //Make sure these arent null! (Breaks if statement below)

        request.getWhoIsThis().setRegisteredComplex(request.getWhoIsThis().getRegisteredComplex() == null ? "" : request.getWhoIsThis().getRegisteredComplex());
        // This line and the one above set both complexes to "" when null, and the two type checks
        // below set NONE, because the comparison that follows calls equals on the registered
        // values. Registered street, suburb, province and area code are not filled in here, so
        // they must already be non-null.
        request.getWhoIsThis().setPhysicalComplex(request.getWhoIsThis().getPhysicalComplex() != null ? request.getWhoIsThis().getPhysicalComplex() : "");

        if (request.getWhoIsThis().getPhysicalAddressTypeOf() == null) {
            request.getWhoIsThis().setPhysicalAddressTypeOf(AddressCategory.NONE);
        }
        if (request.getWhoIsThis().getRegisteredAddressTypeOf() == null) {
            request.getWhoIsThis().setRegisteredAddressTypeOf(AddressCategory.NONE);
        }

        // The flag becomes true only when all six registered and physical values are equal; the
        // single & evaluates every equals call. Example: identical complex, street, suburb,
        // province, area code and type give true, so the checkbox is checked and its listener
        // copies registered into physical and hides the block. One differing postal code gives
        // false. setChecked notifies the listener only when the state changes.
        request.setDifferentPhysical(request.getWhoIsThis().getRegisteredComplex().equals(request.getWhoIsThis().getPhysicalComplex())
                & request.getWhoIsThis().getRegisteredStreet().equals(request.getWhoIsThis().getPhysicalStreet())
                & request.getWhoIsThis().getRegisteredSuburb().equals(request.getWhoIsThis().getPhysicalSuburb())
                & request.getWhoIsThis().getRegisteredProvince().equals(request.getWhoIsThis().getPhysicalProvince())
                & request.getWhoIsThis().getRegisteredAreaCode().equals(request.getWhoIsThis().getPhysicalAreaCode())
                & request.getWhoIsThis().getRegisteredAddressTypeOf().equals(request.getWhoIsThis().getPhysicalAddressTypeOf()));

        if (request.getWhoIsThis().getRegisteredComplex() != null) {
            diffPhysAddress.setChecked(request.isDifferentPhysical());
        }

        // The saved physical values are restored the same way as the registered ones above, each
        // setText again running FieldUpdated.
        if (!TextUtils.isEmpty(request.getWhoIsThis().getPhysicalComplex())) {
            physicalAddress1.setText(request.getWhoIsThis().getPhysicalComplex());
        }
        if (!TextUtils.isEmpty(request.getWhoIsThis().getPhysicalStreet())) {
            physicalAddress2.setText(request.getWhoIsThis().getPhysicalStreet());
        }
        if (!TextUtils.isEmpty(request.getWhoIsThis().getPhysicalSuburb())) {
            physicalAddress3.setText(request.getWhoIsThis().getPhysicalSuburb());
        }
        if (!TextUtils.isEmpty(request.getWhoIsThis().getPhysicalProvince())) {
            request.getWhoIsThis().setPhysicalProvince(request.getWhoIsThis().getPhysicalProvince().replace("-", " "));
            for (int i = 0; i < provinceVals.size(); i++) {
                if (provinceVals.get(i).equals(request.getWhoIsThis().getPhysicalProvince())) {
                    physicalProvince.setSelection(i);
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(request.getWhoIsThis().getPhysicalAreaCode())) {
            physicalAddress4.setText(request.getWhoIsThis().getPhysicalAreaCode());
        }

        // Same coordinate recovery for the physical address. The else branch keeps saved
        // coordinates unless both are exactly 0.
        if (!TextUtils.isEmpty(physicalAddress2.getText().toString()) && !TextUtils.isEmpty(physicalAddress3.getText().toString()) && (request.getWhoIsThis().getPhysicalLatitude() == 0.0 || request.getWhoIsThis().getPhysicalLongitude() == 0.0)) {
            String address2 = String.format("%s,%s", physicalAddress2.getText().toString(), physicalAddress3.getText().toString());
            Log.e(TAG, address2);
            if (address2.length() > 1) {
                Geocoder gcd = new Geocoder(parentActivity, Locale.getDefault());
                List<Address> addresses;
                try {
                    addresses = gcd.getFromLocationName(address2, 1);
                    if (!addresses.isEmpty()) {
                        request.getWhoIsThis().setPhysicalLatitude(addresses.get(0).getLatitude());
                        request.getWhoIsThis().setPhysicalLongitude(addresses.get(0).getLongitude());
                        physicalMapPosition = new LatLng(request.getWhoIsThis().getPhysicalLatitude(), request.getWhoIsThis().getPhysicalLongitude());
                        model.select(request);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (!(request.getWhoIsThis().getPhysicalLatitude() == 0.0 && request.getWhoIsThis().getPhysicalLongitude() == 0.0)) {
            physicalMapPosition = new LatLng(request.getWhoIsThis().getPhysicalLatitude(), request.getWhoIsThis().getPhysicalLongitude());
        }

        // Markers are drawn at once when a street is present. If a map is not ready yet this only
        // logs, and the delayed draws above cover it.
        if (registeredMapPosition != null) {
            if (!TextUtils.isEmpty(registeredAddress2.getText().toString()))
                checkLocationandAddToMap(registeredAddress2.getText().toString(), googleMapRegistered, registeredMapView);
        }

        if (physicalMapPosition != null) {
            if (!TextUtils.isEmpty(physicalAddress2.getText().toString()))
                checkLocationandAddToMap(physicalAddress2.getText().toString(), googleMapPhysical, physicalMapView);
        }

        // Ownership is restored by matching enum text, with animation. With no saved value the
        // first entry is selected.
        if (request.getWhoIsThis().getRegisteredPropertyOwnership() != null) {
            for (int i = 0; i < BusinessAddressOwnership.values().length; i++) {
                if (BusinessAddressOwnership.values()[i].getText().equals(request.getWhoIsThis().getRegisteredPropertyOwnership())) {
                    ownership.setSelection(i, true);
                    break;
                }
            }
        } else {
            ownership.setSelection(0, true);
        }

        // Publishes the restored request and passes 1 to the activity's static updateIndicators.
        model.select(request);
        WhoIsThisActivity.updateIndicators(1);

        registeredSearch.setSelection(0);
        physicalSearch.setSelection(0);

        //Curated suburb/city search dropdown lists
        SuburbCityArrayAdapter registeredSuburbCityAdapter = new SuburbCityArrayAdapter(parentActivity, R.layout.layout_province_spinner, BOUNDS_SOUTHERN_AFRICA);
        // Each suburb field gets its own adapter, biased to the same box, with two characters
        // needed before suggestions start.
        SuburbCityArrayAdapter physicalSuburbCityAdapter = new SuburbCityArrayAdapter(parentActivity, R.layout.layout_province_spinner, BOUNDS_SOUTHERN_AFRICA);
        registeredSuburbCityAdapter.setDropDownViewResource(R.layout.layout_custom_2line_spinner);
        physicalSuburbCityAdapter.setDropDownViewResource(R.layout.layout_custom_2line_spinner);

        registeredAddress3.setAdapter(registeredSuburbCityAdapter);
        registeredAddress3.setDropDownBackgroundResource(R.drawable.spinner_popup_background);
        physicalAddress3.setAdapter(physicalSuburbCityAdapter);
        physicalAddress3.setDropDownBackgroundResource(R.drawable.spinner_popup_background);
        registeredAddress3.setThreshold(2);
        physicalAddress3.setThreshold(2);

        // The activity's static loading mask is hidden 200 ms after the restore, posted on the
        // mask's own queue.
        WhoIsThisActivity.loading_Mask.postDelayed(() -> WhoIsThisActivity.loading_Mask.setVisibility(View.GONE), 200);
    }

    /**
     * Shows or hides the registered capture views as one group. The capture title also needs both
     * permissions, and the clear-search button also needs search text. Views are reached through
     * thisFragment, the most recently created instance.
     */
    private void toggleForm(boolean toggle) {
        thisFragment.getView().findViewById(R.id.reg_address_capture_title).setVisibility(toggle && hasPermissions(PERMISSIONS) ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.search_registered_address).setVisibility(toggle ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.clear_registered_search).setVisibility(toggle && registeredSearch.getText().length() > 0 ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.clear_registered_address).setVisibility(toggle ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.reg_address_1_cardview).setVisibility(toggle ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.reg_address_input_layout).setVisibility(toggle ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.physical_sameas_registered).setVisibility(toggle ? View.VISIBLE : View.GONE);
        //hide/show
        thisFragment.getView().findViewById(R.id.physical_address_hider).setVisibility(!toggle ? View.GONE : View.VISIBLE);
    }

    /**
     * Physical counterpart of toggleForm. It has no title or container to manage, and the clear
     * button again needs search text.
     */
    private void toggleFormPhysical(boolean toggle) {
        thisFragment.getView().findViewById(R.id.search_physical_address).setVisibility(toggle ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.clear_physical_search).setVisibility(toggle && physicalSearch.getText().length() > 0 ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.clear_physical_address).setVisibility(toggle ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.phys_address_1_cardview).setVisibility(toggle ? View.VISIBLE : View.GONE);
        thisFragment.getView().findViewById(R.id.phys_address_input_layout).setVisibility(!toggle ? View.GONE : View.VISIBLE  );
    }

    /**
     * Builds the item-click listener for one search field. It fills fields 1 and 2 at once from
     * the comma-separated suggestion text, then fetches place details, which fill suburb,
     * province, postal code and coordinates asynchronously.
     */
    private AdapterView.OnItemClickListener autoCompleteClicked(View thisView) {
        return (parent, view, position, id) -> {
            imm = (InputMethodManager)getActivity().getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(thisView.getWindowToken(), 0);
            final PlaceArrayAdapter.PlaceAutocomplete item = placeAdapter.getItem(position);
            // The item comes from placeAdapter by position, the adapter both fields share. Its
            // placeId is what the detail fetch below looks up.
            final String placeId = String.valueOf(item.placeId);
            Log.i("LOCATION", "Selected: " + item.description);

            if (item.description.toString().length() > 0) {
                String[] split = item.description.toString().split(",");
                boolean fillWithOne = false;
                // Parts are checked against common_street_titles with a lower-cased contains, so
                // the array entries must be lower case to match anything.
                String[] streets = getResources().getStringArray(R.array.common_street_titles);
                // A trailing "South Africa" part is dropped before counting. Example, assuming
                // "street" is one of the titles: "Unit 4, 12 Long Street, Green Point, Cape Town,
                // South Africa" becomes four parts. Part 0 has no title but part 1 does, so field
                // 1 gets "Unit 4" and field 2 "12 Long Street".
                if (split[split.length - 1].trim().equals("South Africa")) {
                    split = Arrays.copyOf(split, split.length - 1);
                }

                if (thisView.getId() == registeredSearch.getId() && split.length > 0) {
                    for (String s : streets) {
                        if (split[0].trim().toLowerCase().contains(s)) {
                            registeredAddress2.setText(split[0].trim());
                            fillWithOne = true;
                            break;
                        }
                    }
                    if (!fillWithOne) {
                        Log.e(TAG, split[split.length - 1]);
                        if (split.length > 1) {
                            for (String s : streets) {
                                if (split[1].trim().toLowerCase().contains(s)) {
                                    registeredAddress1.setText(split[0].trim());
                                    registeredAddress2.setText(split[1].trim());
                                    fillWithOne = true;
                                    break;
                                }
                            }
                        }
                        // With no title found, three parts put part 0 in the street field, and
                        // more than three put parts 0 and 1 in fields 1 and 2. One or two parts
                        // fall through to splitting the search field's own text again.
                        if (!fillWithOne && split.length == 3) {
                            registeredAddress2.setText(split[0].trim());
                        } else if (!fillWithOne && split.length > 3) {
                            registeredAddress1.setText(split[0].trim());
                            registeredAddress2.setText(split[1].trim());
                        }
                        else if (!fillWithOne) {
                            // The search text is split the same way. With exactly two parts, the
                            // first part that contains a title replaces the search text; if
                            // neither does, part 0 goes to field 1. Any other count fills nothing.
                            String[] split2 = registeredSearch.getText().toString().split(",");
                            if (split2[split2.length - 1].trim().equals("South Africa")) {
                                split2 = Arrays.copyOf(split2, split2.length - 1);
                            }
                            if (split2.length == 2) {
                                for (String s : streets) {
                                    if (split2[0].trim().toLowerCase(Locale.ROOT).contains(s)) {
                                        registeredSearch.setText(split2[0].trim());
                                        fillWithOne = true;
                                        break;
                                    }
                                }

                                if (!fillWithOne) {
                                    for (String s : streets) {
                                        if (split2[1].trim().toLowerCase(Locale.ROOT).contains(s)) {
                                            registeredSearch.setText(split2[1].trim());
                                            fillWithOne = true;
                                            break;
                                        }
                                    }
                                }

                                if (!fillWithOne) {
                                    registeredAddress1.setText(split2[0].trim());
                                }
                            }
                        }
                    }
                } else if (thisView.getId() == physicalSearch.getId() && split.length > 0) {
                    // Same rules for the physical search, writing the physical fields and search
                    // text.
                    for (String s : streets) {
                        if (split[0].trim().toLowerCase().contains(s)) {
                            physicalAddress2.setText(split[0].trim());
                            fillWithOne = true;
                            break;
                        }
                    }
                    if (!fillWithOne) {
                        Log.e(TAG, split[split.length - 1]);
                        if (split.length > 1) {
                            for (String s : streets) {
                                if (split[1].trim().toLowerCase().contains(s)) {
                                    physicalAddress1.setText(split[0].trim());
                                    physicalAddress2.setText(split[1].trim());
                                    fillWithOne = true;
                                    break;
                                }
                            }
                        }
                        if (!fillWithOne && split.length == 3) {
                            physicalAddress2.setText(split[0].trim());
                        } else if (!fillWithOne && split.length > 3) {
                            physicalAddress1.setText(split[0].trim());
                            physicalAddress2.setText(split[1].trim());
                        }
                        else if (!fillWithOne) {
                            String[] split2 = physicalSearch.getText().toString().split(",");
                            if (split2[split2.length - 1].trim().equals("South Africa")) {
                                split2 = Arrays.copyOf(split2, split2.length - 1);
                            }
                            if (split2.length == 2) {
                                for (String s : streets) {
                                    if (split2[0].trim().toLowerCase(Locale.ROOT).contains(s)) {
                                        physicalSearch.setText(split2[0].trim());
                                        fillWithOne = true;
                                        break;
                                    }
                                }

                                if (!fillWithOne) {
                                    for (String s : streets) {
                                        if (split2[1].trim().toLowerCase(Locale.ROOT).contains(s)) {
                                            physicalSearch.setText(split2[1].trim());
                                            fillWithOne = true;
                                            break;
                                        }
                                    }
                                }

                                if (!fillWithOne) {
                                    physicalAddress1.setText(split2[0].trim());
                                }
                            }
                        }
                    }
                }

            }

            // Issue a request to the Places Geo Data Client to retrieve a Place object with additional details about the place.
            final FetchPlaceRequest placeRequest = FetchPlaceRequest.builder(placeId, Arrays.asList(Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.LAT_LNG, Place.Field.NAME)).build();

            // Only address, address components, coordinates and name are requested for the place.
            placesClient.fetchPlace(placeRequest).addOnSuccessListener(response -> {
                Place place = response.getPlace();
                String sublocality = "";

                // Components are read in order. sublocality_level_1 sets the suburb text, and a
                // later locality is added after it unless the two are equal: "Rondebosch" then
                // "Cape Town" give "Rondebosch, Cape Town". A locality with no suburb before it is
                // used alone, and a suburb that comes after the locality replaces the combined
                // value.
                for (AddressComponent component : response.getPlace().getAddressComponents().asList()) {
                    if (component.getTypes().contains("sublocality_level_1")) {
                        sublocality = component.getName();
                    }
                    if (component.getTypes().contains("locality") && sublocality.length() > 0 && !sublocality.equals(component.getName())) {
                        sublocality += ", " + component.getName();
                    } else if (component.getTypes().contains("locality")) {
                        sublocality = component.getName();
                    }
                    if (component.getTypes().contains("administrative_area_level_1")) {
                        String placeProvince = component.getName();
                        placeProvince = placeProvince.replace("-", " ");
                        // indexOf needs an exact match after hyphens become spaces. Index 0 (the
                        // placeholder) and -1 (not found) are both ignored.
                        int pos = provinceVals.indexOf(placeProvince);
                        if (pos > 0) {
                            if (thisView.getId() == registeredSearch.getId()) {
                                registeredProvince.setSelection(pos);
                            } else if (thisView.getId() == physicalSearch.getId()) {
                                physicalProvince.setSelection(pos);
                            }
                        }
                    }

                    // The postal code goes into field 4, and FieldUpdated stores it as the area
                    // code when it is all digits.
                    if (component.getTypes().contains("postal_code")) {
                        String postalPlace = component.getName();
                        if (thisView.getId() == registeredSearch.getId()) {
                            registeredAddress4.setText(postalPlace);
                        } else if (thisView.getId() == physicalSearch.getId()){
                            physicalAddress4.setText(postalPlace);
                        }
                    }

                }

                // Coordinates come from the place itself, not from geocoding, and the marker title
                // is whatever field 2 holds after the immediate fill. The search text is saved in
                // the request so onResume can restore it.
                if (thisView.getId() == registeredSearch.getId()) {
                    registeredMapPosition = place.getLatLng();
                    request.getWhoIsThis().setRegisteredLatitude(registeredMapPosition.latitude);
                    request.getWhoIsThis().setRegisteredLongitude(registeredMapPosition.longitude);
                    checkLocationandAddToMap(registeredAddress2.getText().toString(), googleMapRegistered, registeredMapView);
                    request.setRegisteredSearch(registeredSearch.getText().toString());
                } else if (thisView.getId() == physicalSearch.getId()){
                    physicalMapPosition = place.getLatLng();
                    request.getWhoIsThis().setPhysicalLatitude(physicalMapPosition.latitude);
                    request.getWhoIsThis().setPhysicalLongitude(physicalMapPosition.longitude);
                    checkLocationandAddToMap(physicalAddress2.getText().toString(), googleMapPhysical, physicalMapView);
                    request.setPhysicalSearch(physicalSearch.getText().toString());
                }

                // A non-empty suburb goes into field 3 and the request. Setting field 3 also runs
                // FieldUpdated, which may start its own geocode and move the marker again.
                if (sublocality.length() > 0 && thisView.getId() == registeredSearch.getId()) {
                    registeredAddress3.setText(sublocality);
                    request.getWhoIsThis().setRegisteredSuburb(sublocality);
                } else if (sublocality.length() > 0 && thisView.getId() == physicalSearch.getId()) {
                    physicalAddress3.setText(sublocality);
                    request.getWhoIsThis().setPhysicalSuburb(sublocality);
                }

            }).addOnCanceledListener(() -> {

            }).addOnFailureListener(Throwable::printStackTrace);
            // This select runs as soon as the fetch is sent, before any response. Values set in
            // the success callback reach the model through later selects, such as the one
            // FieldUpdated makes when field 3 or 4 is set.
            model.select(request);
        };
    }

    /**
     * Redraws a map so it shows one marker at the position stored for that map, titled with
     * addressline, and moves the camera there at zoom 15. The map view's id picks
     * registeredMapPosition or physicalMapPosition; (-23, 30) is used only for a view that matches
     * neither. A null position or a map that is not ready only logs.
     */
    private void checkLocationandAddToMap(String addressline, GoogleMap map, MapView mapview) {
        LatLng position = new LatLng(-23, 30);
        if (mapview.getId() == registeredMapView.getId()) {
            position = registeredMapPosition;
        } else if (mapview.getId() == physicalMapView.getId()) {
            position = physicalMapPosition;
        }

        if (position != null && map != null) {
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setRotateGesturesEnabled(true);

            // clear removes all earlier markers, so each call leaves exactly one marker on the
            // map.
            map.clear();

            int densityDpi = getResources().getDisplayMetrics().densityDpi;
            int markerWidth;
            int markerHeight;

            Log.w(TAG, "Density dpi: "+densityDpi);
            // Marker size by screen density: below 350 dpi it is 40 by 60 px, from 350 to 399 dpi
            // 30 by 47, and from 400 up 68 by 100. Example: 320 dpi gives 40 by 60, and 420 dpi
            // gives 68 by 100.
            if (densityDpi < 350) {
                markerWidth = 40;
                markerHeight = 60;
            } else if (densityDpi < 400) {
                markerWidth = 30;
                markerHeight = 47;
            } else {
                markerWidth = 68;
                markerHeight = 100;
            }

            //Scale the drawable to the correct dpi
            Bitmap b = ((BitmapDrawable) ContextCompat.getDrawable(parentActivity, R.drawable.ic_mapmarker)).getBitmap();
            // The cast on the line above needs ic_mapmarker to load as a BitmapDrawable, a raster
            // image; any other drawable type throws ClassCastException. Scaling uses no filtering.
            Bitmap bhalfsize = Bitmap.createScaledBitmap(b, markerWidth, markerHeight, false);

            // showInfoWindow opens the title bubble at once instead of waiting for a tap.
            map.addMarker(new MarkerOptions().position(position).title(addressline).icon(BitmapDescriptorFactory.fromBitmap(bhalfsize))).showInfoWindow();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(position).zoom(15).build()));
        } else if (position == null){
            Log.w("MAP", "Position is null");
        } else {
            Log.w(TAG, "Map is not ready...");
        }


    }

    /**
     * Text watcher bound to one address field. After each change it writes the field into the
     * matching request property, clears the error on that address's search field and updates the
     * delete icon. For a street or suburb longer than four characters it also geocodes in the
     * background to move the marker. Every change ends with model.select.
     */
    private class FieldUpdated implements TextWatcher {

        private View view;

        FieldUpdated(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
            if (view instanceof AppCompatEditText || view instanceof TextInputEditText || view instanceof AutoCompleteTextView){
                Log.w(TAG, "This is a AppCompatEditText or TextInputEditText");

                // A new Geocoder is made for each change and captured by the background lambdas
                // below.
                Geocoder gcd = new Geocoder(parentActivity, Locale.getDefault());
                switch (view.getId()) {
                    case R.id.selected_registered_address_1:
                        request.getWhoIsThis().setRegisteredComplex(editable.toString());
                        registeredSearch.setError(null);
                        break;
                    case R.id.selected_registered_address_2:
                        request.getWhoIsThis().setRegisteredStreet(editable.toString());
                        Log.w(TAG, "Registered street updated!");
                        registeredSearch.setError(null);

                        //Decide if the deleteRegistered button should show
                        if (editable.length() > 0 && registeredAddressType.getSelectedItemPosition() > 0) {
                            deleteRegistered.setVisibility(View.VISIBLE);
                        } else if (TextUtils.isEmpty(registeredAddress1.getText().toString()) && TextUtils.isEmpty(registeredAddress3.getText().toString()) && TextUtils.isEmpty(registeredAddress4.getText().toString()) && registeredProvince.getSelectedItemPosition() == 0) {
                            deleteRegistered.setVisibility(View.GONE);
                        }

                        // Each change longer than four characters starts a new single-thread
                        // executor, keeping the blocking Geocoder call off the UI thread. Lookups
                        // started by fast typing run on their own, and the marker drawn last is
                        // the one that stays.
                        if (editable.length() > 4) {
                            Executor executor = Executors.newSingleThreadExecutor();
                            executor.execute(() -> {
                                // The query uses street and suburb from the request, not from the
                                // field, such as "12 Long Street, Rondebosch"; a suburb that is
                                // still null shows up as "null" in it.
                                String address = String.format("%s, %s", request.getWhoIsThis().getRegisteredStreet(), request.getWhoIsThis().getRegisteredSuburb());
                                List<Address> addresses;
                                try {
                                    // The results are then filtered: any whose country code is not
                                    // "za" is removed, so only South African matches can move the
                                    // marker.
                                    addresses = gcd.getFromLocationName(address, 1);
                                    //Filter out non-SA addresses
                                    for (Iterator<Address> it = addresses.iterator(); it.hasNext(); ) {
                                        Address a = it.next();
                                        Log.w(TAG, a.toString());
                                        if (!"za".equalsIgnoreCase(a.getCountryCode()))
                                            it.remove();
                                    }
                                    if (!addresses.isEmpty()) {
                                        Log.w(TAG, "NOT EMPTY on 1089");
                                        registeredMapPosition = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                        // Drawing is posted to registeredMapView so the map is
                                        // touched on the UI thread. The title is the first comma
                                        // part of the match's first address line.
                                        registeredMapView.post(() -> checkLocationandAddToMap(addresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapRegistered, registeredMapView));
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            });
                        }

                        break;
                    case R.id.selected_registered_address_3:
                        // The suburb case also sets province and postal code from the match on the
                        // UI thread, and tries a fallback search when nothing matched.
                        request.getWhoIsThis().setRegisteredSuburb(editable.toString());
                        registeredSearch.setError(null);

                        //Decide if the deleteRegistered button should show
                        if (editable.length() > 0 && registeredAddressType.getSelectedItemPosition() > 0) {
                            deleteRegistered.setVisibility(View.VISIBLE);
                        } else if (TextUtils.isEmpty(registeredAddress1.getText().toString()) && TextUtils.isEmpty(registeredAddress3.getText().toString()) && TextUtils.isEmpty(registeredAddress4.getText().toString()) && registeredProvince.getSelectedItemPosition() == 0) {
                            deleteRegistered.setVisibility(View.GONE);
                        }

                        if (editable.length() > 4) {
                            Executor executor = Executors.newSingleThreadExecutor();
                            executor.execute(() -> {
                                String address = String.format("%s, %s", request.getWhoIsThis().getRegisteredStreet(), request.getWhoIsThis().getRegisteredSuburb());
                                List<Address> addresses;
                                try {
                                    addresses = gcd.getFromLocationName(address, 1);
                                    //Filter out non-SA addresses
                                    for (Iterator<Address> it = addresses.iterator(); it.hasNext(); ) {
                                        Address a = it.next();
                                        if (!"za".equalsIgnoreCase(a.getCountryCode()))
                                            it.remove();
                                    }
                                    if (!addresses.isEmpty()) {
                                        Log.w(TAG, "NOT EMPTY on 1219");
                                        // Coordinates are used only when the match has both
                                        // latitude and longitude, so a partial match cannot move
                                        // the marker.
                                        if (addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                                            registeredMapPosition = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                            registeredMapView.post(() -> {
                                                checkLocationandAddToMap(addresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapRegistered, registeredMapView);
                                                if (addresses.get(0).getAdminArea() != null && !addresses.get(0).getAdminArea().isEmpty()) {
                                                    addresses.get(0).setAdminArea(addresses.get(0).getAdminArea().replace("-", " "));
                                                    for (int i = 0; i < provinceVals.size(); i++) {
                                                        Log.w(TAG, provinceVals.get(i));
                                                        if (provinceVals.get(i).equalsIgnoreCase(addresses.get(0).getAdminArea())) {
                                                            int I = i;
                                                            parentActivity.runOnUiThread(() -> {
                                                                registeredProvince.setSelection(I);
                                                            });
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (addresses.get(0).getPostalCode() != null && !addresses.get(0).getPostalCode().isEmpty()) {
                                                    registeredAddress4.post(() ->     registeredAddress4.setText(addresses.get(0).getPostalCode()));
                                                }
                                            });
                                        }

                                    } else {
                                        Log.w(TAG, "Addresses empty on 1314");
                                        // Fallback: when street plus suburb finds nothing, and
                                        // both complex and a suburb longer than five characters
                                        // are set, "complex, suburb" is geocoded instead. It uses
                                        // the same country filter and supplies province, postal
                                        // code and position.
                                        if (!TextUtils.isEmpty(request.getWhoIsThis().getRegisteredComplex()) && !TextUtils.isEmpty(request.getWhoIsThis().getRegisteredSuburb()) && request.getWhoIsThis().getRegisteredSuburb().length() > 5) {
                                            String searcher = String.format("%s, %s", request.getWhoIsThis().getRegisteredComplex(), request.getWhoIsThis().getRegisteredSuburb());

                                            try {
                                                List<Address> fallbackAddresses = gcd.getFromLocationName(searcher, 1);
                                                //Filter out non-SA addresses
                                                for (Iterator<Address> it = fallbackAddresses.iterator(); it.hasNext(); ) {
                                                    Address a = it.next();
                                                    if (!"za".equalsIgnoreCase(a.getCountryCode()))
                                                        it.remove();
                                                }
                                                if (!fallbackAddresses.isEmpty()) {
                                                    Log.w(TAG, "NOT EMPTY on 1260");
                                                    Log.w(TAG, fallbackAddresses.get(0).getAddressLine(0));
                                                    Log.w(TAG, fallbackAddresses.get(0).getAdminArea());
                                                    Log.w(TAG, fallbackAddresses.get(0).getPostalCode());
                                                    if (fallbackAddresses.get(0).getAdminArea() != null && !fallbackAddresses.get(0).getAdminArea().isEmpty()) {
                                                        fallbackAddresses.get(0).setAdminArea(fallbackAddresses.get(0).getAdminArea().replace("-", " "));
                                                        for (int i = 0; i < provinceVals.size(); i++) {
                                                            if (provinceVals.get(i).equalsIgnoreCase(fallbackAddresses.get(0).getAdminArea())) {
                                                                int I = i;
                                                                parentActivity.runOnUiThread(() -> {
                                                                    registeredProvince.setSelection(I);
                                                                });
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    if (fallbackAddresses.get(0).getPostalCode() != null && !fallbackAddresses.get(0).getPostalCode().isEmpty()) {
                                                        registeredAddress4.post(() ->     registeredAddress4.setText(fallbackAddresses.get(0).getPostalCode()));
                                                    }
                                                    if (fallbackAddresses.get(0).hasLatitude() && fallbackAddresses.get(0).hasLongitude()) {
                                                        registeredMapPosition = new LatLng(fallbackAddresses.get(0).getLatitude(), fallbackAddresses.get(0).getLongitude());
                                                        registeredMapView.post(() -> checkLocationandAddToMap(fallbackAddresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapRegistered, registeredMapView));
                                                    }
                                                } else {
                                                    Log.w(TAG, "Addresses empty on 1287");
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            });
                        }

                        break;
                    case R.id.selected_registered_address_4:
                        registeredSearch.setError(null);
                        //Decide if the deleteRegistered button should show
                        if (editable.length() > 0 && registeredAddressType.getSelectedItemPosition() > 0) {
                            deleteRegistered.setVisibility(View.VISIBLE);
                        } else if (TextUtils.isEmpty(registeredAddress1.getText()) && TextUtils.isEmpty(registeredAddress2.getText()) && TextUtils.isEmpty(registeredAddress3.getText()) && registeredProvince.getSelectedItemPosition() == 0) {
                            deleteRegistered.setVisibility(View.GONE);
                        }
                        // Field 4 is stored as the area code only when it is non-empty and all
                        // digits; anything else stores an empty string. Example: "0123" is kept,
                        // while "01a3" stores "".
                        if (editable.length() > 0 && TextUtils.isDigitsOnly(editable.toString()))
                            request.getWhoIsThis().setRegisteredAreaCode(editable.toString());
                        else
                            request.getWhoIsThis().setRegisteredAreaCode("");
                        break;
                    // The physical cases below mirror the registered ones, writing physical
                    // request properties and drawing on the physical map.
                    case R.id.selected_physical_address_1:
                        request.getWhoIsThis().setPhysicalComplex(editable.toString());
                        physicalSearch.setError(null);
                        break;
                    case R.id.selected_physical_address_2:
                        request.getWhoIsThis().setPhysicalStreet(editable.toString());
                        physicalSearch.setError(null);

                        //Decide if the deletePhysical button should show
                        if (editable.length() > 0 && physicalAddressType.getSelectedItemPosition() > 0) {
                            deletePhysical.setVisibility(View.VISIBLE);
                        } else if (TextUtils.isEmpty(physicalAddress1.getText().toString()) && TextUtils.isEmpty(physicalAddress3.getText().toString()) && TextUtils.isEmpty(physicalAddress4.getText().toString()) && physicalProvince.getSelectedItemPosition() == 0) {
                            deletePhysical.setVisibility(View.GONE);
                        }
                        if (editable.length() > 4) {
                            Executor executor = Executors.newSingleThreadExecutor();
                            executor.execute(() -> {
                                String address = String.format("%s, %s", request.getWhoIsThis().getPhysicalStreet(), request.getWhoIsThis().getPhysicalSuburb());
                                List<Address> addresses;
                                try {
                                    addresses = gcd.getFromLocationName(address, 1);
                                    //Filter out non-SA addresses
                                    for (Iterator<Address> it = addresses.iterator(); it.hasNext(); ) {
                                        Address a = it.next();
                                        Log.w(TAG, a.toString());
                                        if (!"za".equalsIgnoreCase(a.getCountryCode()))
                                            it.remove();
                                    }
                                    if (!addresses.isEmpty()) {
                                        Log.w(TAG, "NOT EMPTY on 1338");
                                        physicalMapPosition = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                        physicalMapView.post(() ->     checkLocationandAddToMap(addresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapPhysical, physicalMapView));
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                        break;
                    case R.id.selected_physical_address_3:
                        request.getWhoIsThis().setPhysicalSuburb(editable.toString());
                        physicalSearch.setError(null);

                        //Decide if the deletePhysical button should show
                        if (editable.length() > 0 && physicalAddressType.getSelectedItemPosition() > 0) {
                            deletePhysical.setVisibility(View.VISIBLE);
                        } else if (TextUtils.isEmpty(physicalAddress1.getText().toString()) && TextUtils.isEmpty(physicalAddress3.getText().toString()) && TextUtils.isEmpty(physicalAddress4.getText().toString()) && physicalProvince.getSelectedItemPosition() == 0) {
                            deletePhysical.setVisibility(View.GONE);
                        }

                        if (editable.length() > 4) {
                            Executor executor = Executors.newSingleThreadExecutor();
                            executor.execute(() -> {
                                String address = String.format("%s, %s", request.getWhoIsThis().getPhysicalStreet(), request.getWhoIsThis().getPhysicalSuburb());
                                List<Address> addresses;
                                try {
                                    addresses = gcd.getFromLocationName(address, 1);
                                    //Filter out non-SA addresses
                                    for (Iterator<Address> it = addresses.iterator(); it.hasNext(); ) {
                                        Address a = it.next();
                                        if (!"za".equalsIgnoreCase(a.getCountryCode()))
                                            it.remove();
                                    }
                                    if (!addresses.isEmpty()) {
                                        Log.w(TAG, "NOT EMPTY on 1368");
                                        if (addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                                            physicalMapPosition = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                                            physicalMapView.post(() -> {
                                                checkLocationandAddToMap(addresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapPhysical, physicalMapView);
                                                if (addresses.get(0).getAdminArea() != null && !addresses.get(0).getAdminArea().isEmpty()) {
                                                    addresses.get(0).setAdminArea(addresses.get(0).getAdminArea().replace("-", " "));
                                                    for (int i = 0; i < provinceVals.size(); i++) {
                                                        Log.w(TAG, provinceVals.get(i));
                                                        if (provinceVals.get(i).equalsIgnoreCase(addresses.get(0).getAdminArea())) {
                                                            int I = i;
                                                            parentActivity.runOnUiThread(() -> {
                                                                physicalProvince.setSelection(I);
                                                            });
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (addresses.get(0).getPostalCode() != null && !addresses.get(0).getPostalCode().isEmpty()) {
                                                    physicalAddress4.post(() ->     physicalAddress4.setText(addresses.get(0).getPostalCode()));
                                                }
                                            });
                                        }

                                    } else {
                                        Log.w(TAG, "Addresses empty on 1461");
                                        if (!TextUtils.isEmpty(request.getWhoIsThis().getPhysicalComplex()) && !TextUtils.isEmpty(request.getWhoIsThis().getPhysicalSuburb()) && request.getWhoIsThis().getPhysicalSuburb().length() > 5) {
                                            String searcher = String.format("%s, %s", request.getWhoIsThis().getPhysicalComplex(), request.getWhoIsThis().getPhysicalSuburb());

                                            try {
                                                List<Address> fallbackAddresses = gcd.getFromLocationName(searcher, 1);
                                                //Filter out non-SA addresses
                                                for (Iterator<Address> it = fallbackAddresses.iterator(); it.hasNext(); ) {
                                                    Address a = it.next();
                                                    if (!"za".equalsIgnoreCase(a.getCountryCode()))
                                                        it.remove();
                                                }
                                                if (!fallbackAddresses.isEmpty()) {
                                                    Log.w(TAG, "NOT EMPTY on 1407");
                                                    Log.w(TAG, fallbackAddresses.get(0).getAddressLine(0));
                                                    Log.w(TAG, fallbackAddresses.get(0).getAdminArea());
                                                    Log.w(TAG, fallbackAddresses.get(0).getPostalCode());
                                                    if (fallbackAddresses.get(0).getAdminArea() != null && !fallbackAddresses.get(0).getAdminArea().isEmpty()) {
                                                        fallbackAddresses.get(0).setAdminArea(fallbackAddresses.get(0).getAdminArea().replace("-", " "));
                                                        for (int i = 0; i < provinceVals.size(); i++) {
                                                            if (provinceVals.get(i).equalsIgnoreCase(fallbackAddresses.get(0).getAdminArea())) {
                                                                int I = i;
                                                                parentActivity.runOnUiThread(() -> {
                                                                    physicalProvince.setSelection(I);
                                                                });
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    if (fallbackAddresses.get(0).getPostalCode() != null && !fallbackAddresses.get(0).getPostalCode().isEmpty()) {
                                                        physicalAddress4.post(() ->     physicalAddress4.setText(fallbackAddresses.get(0).getPostalCode()));
                                                    }
                                                    if (fallbackAddresses.get(0).hasLatitude() && fallbackAddresses.get(0).hasLongitude()) {
                                                        physicalMapPosition = new LatLng(fallbackAddresses.get(0).getLatitude(), fallbackAddresses.get(0).getLongitude());
                                                        physicalMapView.post(() -> checkLocationandAddToMap(fallbackAddresses.get(0).getAddressLine(0).split(",")[0].trim(), googleMapPhysical, physicalMapView));
                                                    }
                                                } else {
                                                    Log.w(TAG, "Addresses empty on 1434");
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                        break;
                    case R.id.selected_physical_address_4:
                        physicalSearch.setError(null);

                        //Decide if the button should show
                        if (editable.length() > 0 && physicalAddressType.getSelectedItemPosition() > 0) {
                            deletePhysical.setVisibility(View.VISIBLE);
                        } else if (TextUtils.isEmpty(physicalAddress1.getText()) && TextUtils.isEmpty(physicalAddress2.getText()) && TextUtils.isEmpty(physicalAddress3.getText()) && physicalProvince.getSelectedItemPosition() == 0) {
                            deletePhysical.setVisibility(View.GONE);
                        }

                        if (editable.length() > 0 && TextUtils.isDigitsOnly(editable.toString()))
                            request.getWhoIsThis().setPhysicalAreaCode(editable.toString());
                        else
                            request.getWhoIsThis().setPhysicalAreaCode("");
                        break;
                }
                // Runs after every field's case, so each change, including text set from code,
                // publishes the request.
                model.select(request);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }


    }

    /**
     * Launches the two-permission request and marks it in flight so onResume will not launch
     * another.
     */
    private void askPermissions(ActivityResultLauncher<String[]> pl) {
        Log.w("PERMISSIONS", "Launching askPermissions");
        pl.launch(PERMISSIONS);
        permissionsLaunched = true;
    }

    /**
     * Both location permissions are requested together. hasPermissions needs both, while
     * wasRefused and canReRequest need only one.
     */
    private String[] PERMISSIONS = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Returns false at the first denied permission; an empty array returns true.
     */
    private boolean hasPermissions(String[] permissions) {
        Log.w(TAG, "Checking permissions...");
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(parentActivity, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the system would show a rationale for any one of the permissions.
     */
    private boolean canReRequest(String[] permissions) {
        Log.w(TAG, "Checking can ReRequest...");
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A refusal record is a preference key named after a permission, and any one present counts.
     * onResume removes them once permission is held.
     */
    private boolean wasRefused(String[] permissions) {
        for (String permission : permissions) {
            if (sharedPreferences.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared confirmation for both delete icons; the theme preference picks the dialog style. On
     * Yes, the chosen address's fields, province spinner, request values and map marker are
     * cleared, the icon hides, the request is published and the keyboard closes. Coordinates and
     * address type are kept.
     */
    View.OnClickListener clickOnDelete = view -> {
        AlertDialog.Builder builder;
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            builder = new AlertDialog.Builder(parentActivity, R.style.AlertDialogStyle_Light);
        } else {
            builder = new AlertDialog.Builder(parentActivity, R.style.AlertDialogStyle_Dark);
        }
        builder.setCancelable(false)
                .setMessage("Sure you want to clear address?")
                .setTitle("Clear address?")
                .setIcon(R.drawable.ic_question_amber)
                .setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss())
                .setPositiveButton("Yes",
                        (dialog, id) -> {
                            //Clear metadata appropriately
                            if (view.getId() == deleteRegistered.getId()) {
                                // Emptying these fields also runs FieldUpdated for each of them,
                                // which writes the same empty values and publishes the request.
                                registeredSearch.setText("");
                                registeredAddress1.setText("");
                                registeredAddress2.setText("");
                                registeredAddress3.setText("");
                                registeredAddress4.setText("");
                                registeredProvince.setSelection(0);

                                request.getWhoIsThis().setRegisteredComplex("");
                                request.getWhoIsThis().setRegisteredStreet("");
                                request.getWhoIsThis().setRegisteredSuburb("");
                                request.getWhoIsThis().setRegisteredProvince("");
                                request.getWhoIsThis().setRegisteredAreaCode("");
                                googleMapRegistered.clear();
                            } else if (view.getId() == deletePhysical.getId()) {
                                physicalSearch.setText("");
                                physicalAddress1.setText("");
                                physicalAddress2.setText("");
                                physicalAddress3.setText("");
                                physicalAddress4.setText("");
                                physicalProvince.setSelection(0);

                                request.getWhoIsThis().setPhysicalComplex("");
                                request.getWhoIsThis().setPhysicalStreet("");
                                request.getWhoIsThis().setPhysicalSuburb("");
                                request.getWhoIsThis().setPhysicalProvince("");
                                request.getWhoIsThis().setPhysicalAreaCode("");
                                googleMapPhysical.clear();
                            }
                            view.setVisibility(View.GONE);
                            model.select(request);
                            imm = (InputMethodManager)getActivity().getSystemService
                                    (Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        });

        AlertDialog dia = builder.create();
        dia.show();
    };

    /**
     * Maps are set up in the getMapAsync lambdas in onViewCreated and onResume, so this callback
     * body is empty.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {

    }
}
