/*
 * Builds the device-pairing form: cellphone and ID number fields, two PIN groups of five digit
 * fields each, a terms checkbox, a location map and a button that launches biometric capture.
 * onAttach must run before onCreateView, because the view setup reads the hosting PairDevice, its
 * launch intent and its shared model. Locations come either from parentActivity.loc when the view
 * is built or from a local broadcast handled by LocationReceiver. Each location is stored back on
 * the activity through setLatLng and drawn as a single marker by checkLocationandAddToMap. Results
 * from the camera activities return through onActivityResult, and the MapView's lifecycle calls
 * are forwarded from the fragment's own lifecycle methods.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import za.co.talderex.priviro.types.CellphoneNumber;
import za.co.talderex.priviro.types.PairDeviceData;
import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;

/**
 * Implements PairDevice.setLocation through setLatLng, which writes the location onto the hosting
 * activity so that a later onCreateView can read it back from parentActivity.loc.
 */
public class DevicePairFragment extends Fragment implements OnMapReadyCallback, PairDevice.setLocation {
    /**
     * Assigned in onAttach by casting the context, so every method that dereferences it must run
     * after attachment; a host that is not a PairDevice fails the cast.
     */
    private PairDevice parentActivity;
    /**
     * Request code for the biometrics capture started by the camera launcher, matched again in
     * onActivityResult.
     */
    private final int CAPTURE_PAIR_BIOMETRICS = 1000;
    private TextView cameraLauncher;
    private RelativeLayout waitWhileLoading;
    private PairDeviceData pairDeviceData;
    private String TAG = "PAIRNEWCUSTFRAG";
    private ImageView imageView;
    private TextView videoInstruction;
    private CheckBox termsAndConds;
    private EditText cellphoneNo;
    private EditText idNumber;
    private PinView appPin;
    private PinView cardPin;
    private EditText apin0, apin1, apin2, apin3, apin4;
    private EditText cpin0, cpin1, cpin2, cpin3, cpin4;
    private MyTextWatcher ap0Watcher, ap1Watcher, ap2Watcher, ap3Watcher, ap4Watcher;
    /**
     * The same five ids appear inside both PIN views, which is why onCreateView looks the fields
     * up through each PinView instead of the whole layout.
     */
    final int pinId0 = R.id.pin_0, pinId1 = R.id.pin_1, pinId2 = R.id.pin_2, pinId3 = R.id.pin_3, pinId4 = R.id.pin_4;
    private String serial;
    /**
     * These constants carry the same values as the android.text.Html flags, so they can be passed
     * straight to Html.fromHtml.
     */
    public static final int TO_HTML_PARAGRAPH_LINES_CONSECUTIVE = 0;
    public static final int TO_HTML_PARAGRAPH_LINES_INDIVIDUAL = 1;
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH = 1;
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_HEADING = 2;
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM = 4;
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_LIST = 8;
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_DIV = 16;
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE = 32;
    public static final int FROM_HTML_OPTION_USE_CSS_COLORS = 0x100;
    /**
     * The OR of the six separator flags: 1|2|4|8|16|32 = 63, used when rendering the terms label.
     */
    public static final int FROM_HTML_MODE_COMPACT =
            FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH
                    | FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                    | FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                    | FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                    | FROM_HTML_SEPARATOR_LINE_BREAK_DIV
                    | FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE;
    public static final int FROM_HTML_MODE_LEGACY = 0;
    private SharedPreferences sharedPreferences;

    private GoogleMap googleMap;
    private MapView mMapView;
    /**
     * The last chosen map position, set from the activity's saved location, a location broadcast,
     * a tap on the my-location dot or a tap on a marker.
     */
    private LatLng resMapPosition;
    private LocationReceiver locationReceiver;
    /**
     * The action both filters are built with; onReceive also compares it case-insensitively before
     * reading coordinates.
     */
    private String BROADCAST_ACTION = "ZERO_LOCATION";
    /**
     * Southwest corner (-35.75, 9.08), northeast corner (-8.68, 49.54); applied to the camera
     * target once the map is ready, limiting where the map can be centred.
     */
    private static final LatLngBounds BOUNDS_SOUTHERN_AFRICA = new LatLngBounds(
            new LatLng(-35.749314, 9.082195), new LatLng(-8.682687, 49.537096));
    /**
     * Self-reference that onActivityResult uses to reach this fragment's root view.
     */
    private DevicePairFragment thisFragment;

    /**
     * The camera launcher reads "preferredName" and "userId" from these arguments, so they must be
     * present before that button is tapped.
     */
    public DevicePairFragment(Bundle bundle) {
        thisFragment = this;
        this.setArguments(bundle);
    }

    /**
     * Fragments need a public no-argument constructor for the framework to recreate them;
     * arguments set earlier are restored along with the fragment.
     */
    public DevicePairFragment() {
        thisFragment = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The theme preference defaults to "DARK"; only the exact value "LIGHT" selects the light
        // theme and its colours.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Allow for Dark Mode theming.
        int primaryColor, primaryTextColor = ContextCompat.getColor(getContext(), R.color.colorToolbarTextDark);
        int primaryIconColor = ContextCompat.getColor(getContext(), R.color.colorToolbarIconsDark);
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            getActivity().setTheme(R.style.AppTheme_Light);
            primaryIconColor = ContextCompat.getColor(getContext(), R.color.colorToolbarIconsLight);
            primaryTextColor = ContextCompat.getColor(getContext(), R.color.colorToolbarTextLight);
            primaryColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryOrange);
        }
        else {
            getActivity().setTheme(R.style.AppTheme_Dark);
            primaryColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryOrangeSemi);
        }

        View vLayout = inflater.inflate(R.layout.fragment_pairdevice, container, false);

        termsAndConds = vLayout.findViewById(R.id.chk_terms_and_conds);
        cellphoneNo = vLayout.findViewById(R.id.pair_cellNoInput_existing);
        idNumber = vLayout.findViewById(R.id.pair_idNumber);

        appPin = vLayout.findViewById(R.id.appPinPair);
        cardPin = vLayout.findViewById(R.id.cardPinPair);


        // Looking the digit fields up through each PinView keeps the app PIN and card PIN fields
        // apart, because the same ids occur in both groups.
        apin0 = appPin.findViewById(R.id.pin_0);
        apin1 = appPin.findViewById(R.id.pin_1);
        apin2 = appPin.findViewById(R.id.pin_2);
        apin3 = appPin.findViewById(R.id.pin_3);
        apin4 = appPin.findViewById(R.id.pin_4);

        cpin0 = cardPin.findViewById(R.id.pin_0);
        cpin1 = cardPin.findViewById(R.id.pin_1);
        cpin2 = cardPin.findViewById(R.id.pin_2);
        cpin3 = cardPin.findViewById(R.id.pin_3);
        cpin4 = cardPin.findViewById(R.id.pin_4);

        // Each digit field gets its own watcher instance bound to that field; the same is done for
        // the card PIN below.
        apin0.addTextChangedListener(new MyTextWatcher(apin0));
        apin1.addTextChangedListener(new MyTextWatcher(apin1));
        apin2.addTextChangedListener(new MyTextWatcher(apin2));
        apin3.addTextChangedListener(new MyTextWatcher(apin3));
        apin4.addTextChangedListener(new MyTextWatcher(apin4));

        cpin0.addTextChangedListener(new MyTextWatcher(cpin0));
        cpin1.addTextChangedListener(new MyTextWatcher(cpin1));
        cpin2.addTextChangedListener(new MyTextWatcher(cpin2));
        cpin3.addTextChangedListener(new MyTextWatcher(cpin3));
        cpin4.addTextChangedListener(new MyTextWatcher(cpin4));

        // PairDevice.mode is static on the activity; in this mode the identity fields are locked,
        // focus moves to the app PIN and the soft keyboard is hidden.
        if (PairDevice.mode.equals("za.co.talderex.priviro.existing_new")) {
            TextView txt_info = vLayout.findViewById(R.id.new_customer_info);
            txt_info.setText("Existing registration found");

            cellphoneNo.setEnabled(false);
            idNumber.setEnabled(false);

            appPin.requestFocus();
            // Uses parentActivity, which is only set once onAttach has run.
            InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(appPin.getWindowToken(), 0);
        }

        // The loading panel is looked up in the activity's layout, not in the inflated fragment
        // layout.
        waitWhileLoading = this.getActivity().findViewById(R.id.loadingPanelonpair);

        // Prefills the field only while it is empty and mirrors the value into the shared model;
        // the model's LiveData must already hold a value, since getValue() is dereferenced.
        if (parentActivity.getIntent().hasExtra("cellNumber") && TextUtils.isEmpty(cellphoneNo.getText())) {
            cellphoneNo.setText(parentActivity.getIntent().getStringExtra("cellNumber"));
            PairDevice.model.getData().getValue().setCellNumber(parentActivity.getIntent().getStringExtra("cellNumber"));
        }

        if (parentActivity.getIntent().hasExtra("idNumber") && TextUtils.isEmpty(idNumber.getText())) {
            idNumber.setText(parentActivity.getIntent().getStringExtra("idNumber"));
            PairDevice.model.getData().getValue().setIdNumber(parentActivity.getIntent().getStringExtra("idNumber"));
        }

        // "idd" must be a String extra holding an integer; getStringExtra followed by
        // Integer.parseInt throws NumberFormatException on anything else.
        int idd = 0;
        if (parentActivity.getIntent().hasExtra("idd")) {
            idd = Integer.parseInt(parentActivity.getIntent().getStringExtra("idd"));
        }

        appPin.setFocusableInTouchMode(true);
        appPin.setFocusable(true);

        cardPin.setFocusableInTouchMode(true);
        cardPin.setFocusable(true);

        // The install id is used to open UserDataSource in the cellphone focus check below.
        serial = new UniqueInstallID().id(getActivity());
        // Takes the model's current value now, then observes with the activity as lifecycle owner,
        // so later model updates replace pairDeviceData while the activity is active.
        pairDeviceData = PairDevice.model.getData().getValue();

        PairDevice.model.getData().observe(parentActivity, pairDeviceData -> this.pairDeviceData = pairDeviceData);

        // When the cellphone field loses focus, the typed number with country code 27 is counted
        // in the local user store; a count above zero marks the field as already registered, zero
        // clears the error, and the data source is closed on both paths.
        cellphoneNo.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                Log.w(TAG, "Inside OnFocusChanged");
                UserDataSource userDataSource = new UserDataSource(getActivity(), serial);
                if (userDataSource.count(new CellphoneNumber(27, cellphoneNo.getText().toString())) > 0) {
                    cellphoneNo.setError("Invalid. Number already registered on device");
                } else {
                    cellphoneNo.setError(null);
                }
                userDataSource.close();
            }
        });

        // Registered here and again in onResume; onPause and onDestroy unregister it, with
        // failures caught there.
        locationReceiver = new LocationReceiver();
        IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
        LocalBroadcastManager.getInstance(parentActivity).registerReceiver(locationReceiver, intentFilter);

        // These "cellNo" and "RSAId" extras overwrite the fields unconditionally, after the
        // earlier "cellNumber" and "idNumber" fill, and do not update the model.
        if (getActivity().getIntent().hasExtra("cellNo"))
            cellphoneNo.setText(getActivity().getIntent().getStringExtra("cellNo"));

        if (getActivity().getIntent().hasExtra("RSAId"))
            idNumber.setText(getActivity().getIntent().getStringExtra("RSAId"));

        TextView termsAndCond_Txt = vLayout.findViewById(R.id.termsConditions_label_on_pair);
        // Uses the compact mode value 63; the <u> tag underlines the link text and &amp; renders
        // as an ampersand.
        termsAndCond_Txt.setText(Html.fromHtml("Accept <u>Terms &amp; Conditions</u>", FROM_HTML_MODE_COMPACT));
        // Tapping the label opens the terms URL from string resources with an ACTION_VIEW intent.
        termsAndCond_Txt.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.url_terms_and_conditions)))));

        // Ticking or unticking the box clears any error shown on it earlier.
        termsAndConds.setOnClickListener(view -> termsAndConds.setError(null));

        cellphoneNo.requestFocus();

        mMapView = vLayout.findViewById(R.id.map);
        // MapView requires onCreate to be forwarded; an empty bundle is passed when there is no
        // saved state.
        mMapView.onCreate(savedInstanceState == null ? new Bundle() : savedInstanceState);

        // Resumes the map right away so it draws at once; onResume forwards the call again on
        // later resumes.
        mMapView.onResume();

        try {
            // Initialisation failures are only printed, and map setup continues.
            MapsInitializer.initialize(parentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This callback runs later, once the map is ready; until then googleMap is null and
        // checkLocationandAddToMap only logs.
        mMapView.getMapAsync(googleMap -> {
            this.googleMap = googleMap;

            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            if (sharedPreferences.getString("theme", "DARK").equals("DARK")) // Night Mode only.
            {
                boolean success = this.googleMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                getActivity(), R.raw.map_nightmode));

                if (!success) {
                    Log.e(TAG, "Style parsing failed.");
                }
            }

            // When permission is missing, the user is prompted and setup stops here, leaving the
            // map without an info adapter, click listeners, bounds or the gesture settings below.
            if (!checkLocationPermission()) {
                return;
            }

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                this.googleMap.setInfoWindowAdapter(new MapCustomMarkerInfoAdapter(getActivity()));

                // Tapping the my-location dot stores that position and reverse-geocodes one
                // address for logging; an empty result makes get(0) throw, which the catch below
                // absorbs.
                this.googleMap.setOnMyLocationClickListener(location -> {
                    resMapPosition = new LatLng(location.getLatitude(), location.getLongitude());

                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

                    try {
                        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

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

                    } catch (Exception m) {
                        m.printStackTrace();
                    }
                });

                // Tapping a marker stores its position and logs its geocoded address the same way;
                // returning true consumes the tap, so the map's default marker handling does not
                // run.
                this.googleMap.setOnMarkerClickListener(marker -> {
                    resMapPosition = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

                    try {
                        List<Address> addresses = geocoder.getFromLocation(resMapPosition.latitude, resMapPosition.longitude, 1);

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
                    } catch (Exception m) {
                        m.printStackTrace();
                    }

                    return true;
                });

                // Constrains only the camera target to the southern Africa box, not the zoom
                // level.
                this.googleMap.setLatLngBoundsForCameraTarget(BOUNDS_SOUTHERN_AFRICA);
                this.googleMap.setOnMapClickListener(latLng -> {
                    // do nothing.
                });

                UiSettings uiSettings = this.googleMap.getUiSettings();
                uiSettings.setMyLocationButtonEnabled(false);
                // The user cannot pan, zoom or rotate the map after this; checkLocationandAddToMap
                // later re-enables rotation and the my-location button.
                uiSettings.setAllGesturesEnabled(false);
            }
        });


        // A tap tints the camera icon and instruction in the theme colour, then starts the
        // biometrics activity with the typed cellphone and ID numbers plus the preferred name and
        // user id from the arguments.
        cameraLauncher = vLayout.findViewById(R.id.recordInstruction);
        cameraLauncher.setOnClickListener(view -> {
            imageView = vLayout.findViewById(R.id.cameraButtonView);
            videoInstruction = vLayout.findViewById(R.id.recordInstruction);
            Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.ic_vid_camera_white);
            DrawableCompat.wrap(d);
            DrawableCompat.setTint(d, primaryColor);
            imageView.setImageDrawable(d);
            videoInstruction.setTextColor(primaryColor);

            Intent intent = new Intent(parentActivity, NewCameraXBiometricsActivity.class);
            intent.setAction("za.co.talderex.pair.biometrics")
                    .putExtra("document", DocumentType.BIOMETRICS_DATA)
                    .putExtra("cellNumber", cellphoneNo.getText().toString())
                    .putExtra("idNumber", idNumber.getText().toString())
                    .putExtra("preferredName", getArguments().getString("preferredName"))
                    .putExtra("userId", getArguments().getLong("userId"));

            Log.w(TAG, "UserId: " + getArguments().getLong("userId"));

            // The result returns to onActivityResult under CAPTURE_PAIR_BIOMETRICS (1000).
            startActivityForResult(intent, CAPTURE_PAIR_BIOMETRICS);
        });

        // parentActivity.loc holds whatever setLatLng stored earlier, so a recreated view redraws
        // the last position.
        if (parentActivity.loc != null) {
            resMapPosition = parentActivity.loc;

            checkLocationandAddToMap("You are here");
        }

        // Applies the same tint to the camera icon when the view is first built, before any tap.
        imageView = vLayout.findViewById(R.id.cameraButtonView);
        videoInstruction = vLayout.findViewById(R.id.recordInstruction);
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.ic_vid_camera_white);
        DrawableCompat.wrap(d);
        DrawableCompat.setTint(d, primaryColor);
        imageView.setImageDrawable(d);

        // The keyboard is hidden whenever the checkbox gains focus, so it does not cover the form.
        termsAndConds.setOnFocusChangeListener((view, b) -> {
            if (b) {
                Log.e(TAG, "Hide keyboard!");
                InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        return vLayout;
    }

    @Override
    public void setLatLng(LatLng loc) {
        // Stored on the activity rather than in this fragment, so the value outlives this
        // fragment's view.
        parentActivity.loc = loc;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Casting here ties the fragment to PairDevice; any other host throws ClassCastException.
        parentActivity = (PairDevice) context;
        thisFragment = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView is set in onCreateView, which runs before onResume in the fragment lifecycle.
        mMapView.onResume();

        IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
        LocalBroadcastManager.getInstance(parentActivity).registerReceiver(locationReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();

        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and printed.
            LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(locationReceiver);
        } catch (NullPointerException | java.lang.IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwards destruction to the MapView before the receiver is unregistered.
        mMapView.onDestroy();

        try {
            LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(locationReceiver);
        } catch (NullPointerException | java.lang.IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    /**
     * Draws a single titled marker at resMapPosition and animates the camera to it at zoom 15; it
     * does nothing but log unless both the position and the map are present.
     */
    private void checkLocationandAddToMap(String str) {
        if (resMapPosition != null && googleMap != null) {

            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);

            // Clearing first keeps only one marker on the map after repeated location updates.
            googleMap.clear(); // Clear existing marker from map.

            // Marker size is chosen from densityDpi and passed to createScaledBitmap as pixels:
            // below 350 gives 40x60, 350 to 399 gives 30x47, and 400 or more gives 68x100; a 420
            // dpi screen therefore gets a 68x100 bitmap.
            int dpHeight = 60;
            int dpWidth = 40;
            int dpDensity = getResources().getDisplayMetrics().densityDpi;
            Log.w(TAG, "Density dpi: " + dpDensity);
            if (dpDensity < 350) {
                dpHeight = 60;
                dpWidth = 40;
            } else if (dpDensity < 400) {
                dpHeight = 47;
                dpWidth = 30;
            } else if (dpDensity >= 400) {
                dpHeight = 100;
                dpWidth = 68;
            }
            // The marker drawable must be a BitmapDrawable; any other drawable type fails this
            // cast.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(requireActivity(), R.drawable.ic_mapmarker);
            Bitmap bmm = bitmapDrawable.getBitmap();
            Bitmap imgMarkerMap = Bitmap.createScaledBitmap(bmm, dpWidth, dpHeight, false);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(resMapPosition)
                    .title(str)
                    .icon(BitmapDescriptorFactory.fromBitmap(imgMarkerMap));

            Marker m = googleMap.addMarker(markerOptions);
            // Opens the info window at once, so the title passed in is shown without a tap.
            m.showInfoWindow();

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(resMapPosition) // Sets the center of the map to location user
                    .zoom(15)                   // Sets the zoom
                    .build();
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
     * Handles the location broadcast: it needs the fine-location permission, a matching action and
     * both "latitude" and "longitude" extras before it stores the position, saves it on the
     * activity and redraws the marker.
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (checkLocationPermission()) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    if (Objects.requireNonNull(intent.getAction()).equalsIgnoreCase(BROADCAST_ACTION)) {
                        if (
                                (intent.hasExtra("latitude") && intent.hasExtra("longitude"))
                        ) {
                            // Because both keys are checked first, the fallback values 24 and -30
                            // are only returned when an extra holds a non-double type.
                            resMapPosition = new LatLng(intent.getDoubleExtra("latitude", 24), intent.getDoubleExtra("longitude", -30));

                            setLatLng(resMapPosition);
                            checkLocationandAddToMap("You are here");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when fine location is already granted; otherwise it shows an explanation
     * dialog or asks for the permission directly with request code 1, and returns false at once
     * without waiting for the answer.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("")
                        .setMessage("")
                        .setPositiveButton("Ok", (dialogInterface, i) -> //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        1))
                        .create()
                        .show();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the one used by checkLocationPermission; the permission is checked
            // again right before the map call that requires it.
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, this is the scenario we care about
                    if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        // Show the my-location layer on the map
                        googleMap.setMyLocationEnabled(true);

                    }
                }
            }
        }
    }

    /**
     * Only RESULT_OK results are handled; request code 5001 shows a video thumbnail and
     * CAPTURE_PAIR_BIOMETRICS records the biometrics flag on the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "Inside fragment onActivityResult");
            Log.e(TAG, "RequestCode: " + requestCode);
            Log.e(TAG, "ResultCode : " + resultCode);

            if (requestCode == 5001) {
                Log.e(TAG, "FilePath   : " + data.getStringExtra("filePath"));
                String file_path = data.getStringExtra("filePath");

                // An empty path is skipped; otherwise a mini-kind video thumbnail replaces the
                // tinted camera icon, and the instruction text is hidden.
                if (file_path.length() > 0) {
                    Bitmap souceBitmap = ThumbnailUtils.createVideoThumbnail(file_path, MediaStore.Images.Thumbnails.MINI_KIND);

                    imageView.setImageTintMode(PorterDuff.Mode.CLEAR);
                    videoInstruction.setVisibility(View.GONE);
                    imageView.setImageDrawable(null);
                    imageView.setImageBitmap(souceBitmap);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.invalidate();
                }
            } else if (requestCode == CAPTURE_PAIR_BIOMETRICS) {
                // Defaults to false when the result has no "biometrics" extra.
                parentActivity.biometricsDone = data.getBooleanExtra("biometrics", false);

                Log.e(TAG, "Handling biometrics coming through here..." + parentActivity.biometricsDone);

                PinView pin = thisFragment.getView().findViewById(R.id.appPinPair);
                PinView cpin = thisFragment.getView().findViewById(R.id.cardPinPair);
                CheckBox chk = thisFragment.getView().findViewById(R.id.chk_terms_and_conds);
            }
        }
    }

    /**
     * Holds the digit field it was built for; its callbacks are empty, so attaching it has no
     * effect on the text.
     */
    private class MyTextWatcher implements TextWatcher {

        private EditText inputView;

        public MyTextWatcher(View view) {
            // The constructor casts to EditText, so any other view type throws ClassCastException.
            inputView = (EditText) view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    // Clears the cellphone and ID number errors once either field gets input
    class MyTextChange implements TextWatcher {

        private View focusView;

        public MyTextChange(View view) {
            focusView = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Applies only to the cellphone and ID fields, and clears both errors once the text is
            // non-empty; emptying a field leaves any shown errors in place.
            if ( focusView.getId() == R.id.pair_cellNoInput_existing || focusView.getId() == R.id.pair_idNumber ) {
                if (s.length() > 0) {
                    idNumber.setError(null);
                    cellphoneNo.setError(null);
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }
}
