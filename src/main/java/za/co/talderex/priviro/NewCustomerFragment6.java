/*
 * Shows the last confirmation step of a registration flow. It loads a stored selfie into an image,
 * puts a marker on a map at the device location (or the address location as a fallback), and
 * renders an HTML summary of the applicant's details in a WebView. The summary is built from a
 * RegistrationResponse passed in the arguments and the RegistrationRequest held in the shared
 * ViewModel. onCreateView applies the theme, reads the layout id and obtains the activity-scoped
 * model, and onViewCreated relies on all of these. The static submit button on RegisterActivity
 * starts disabled and turns on only while the terms checkbox is checked, and a plain-text copy of
 * the summary is handed to RegisterActivity.setTermsStatement.
 */
package za.co.talderex.priviro;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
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

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import za.co.talderex.priviro.types.SharedRegisterUserViewModel;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationRequest;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationResponse;
import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;

/**
 * Implements OnMapReadyCallback, but the map is set up through the lambda passed to getMapAsync in
 * onViewCreated, so onMapReady does nothing.
 */
public class NewCustomerFragment6 extends Fragment implements OnMapReadyCallback {

    private String TAG = "NewCustomerFragment4";

    /**
     * Argument key that must carry the layout resource id; onCreateView inflates whatever id is
     * stored under it.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Obtained from the parent activity's ViewModelProvider, so it is the same instance other
     * fragments of that activity see, and it carries the request they filled in.
     */
    private SharedRegisterUserViewModel model;

    /**
     * Receives the same colour in both theme branches of onCreateView.
     */
    private int colorImgTint;
    private ImageView selfieImage;

    private LinearLayout launchBrowser;
    private WebView mWebview;

    /**
     * Static reference to the latest instance; newInstance and onCreateView both overwrite it.
     */
    private static NewCustomerFragment6 thisFragment;
    private static final String PHOTO_FOLDER = "SelfieFolder";

    /**
     * Set in onAttach and again in onCreateView by casting the host, so the host must be a
     * RegisterActivity or the cast throws ClassCastException.
     */
    private RegisterActivity parentActivity;
    private static final String CAMERA_FILE_EXT_JPEG = ".jpg";

    private MapView mMapView;
    private GoogleMap mGoogleMap;

    /**
     * Read from the model in onViewCreated and then dereferenced without a null check (device
     * info, address, card), so the model must already hold a request when this view is created.
     */
    private RegistrationRequest request;
    private SharedPreferences sharedPreferences;


    private static boolean validated;

    /**
     * The args must include PARAM_CONTENT_VIEW; the detail summary also needs a serializable
     * "response" entry.
     */
    public static NewCustomerFragment6 newInstance(Bundle args) {
        thisFragment = new NewCustomerFragment6();
        thisFragment.setArguments(args);
        return thisFragment;
    }

    public NewCustomerFragment6(){}

    private String tncUrlString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutResourceId;
        int textColor;
        int backgroundColor;

        // Arguments are required: a fragment built without newInstance has no bundle, and the
        // getInt below would fail.
        Bundle bundle = getArguments();
        parentActivity = (RegisterActivity)getActivity();
        thisFragment = this;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Only the stored value "LIGHT" picks the light styles; a missing preference defaults to
        // "DARK", and any other value also falls into the dark branch.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            // The theme is set on the host activity before inflation so the inflated views resolve
            // the chosen style's attributes.
            getActivity().setTheme(R.style.AppTheme_Light);
            backgroundColor = ContextCompat.getColor(getActivity(), R.color.colorToolbarIconsLight);
            textColor = ContextCompat.getColor(getActivity(), R.color.colorToolbarTextLight);
            colorImgTint = ContextCompat.getColor(getActivity(), R.color.colorPrimaryOrangeSemi);

        }
        else {
            getActivity().setTheme(R.style.AppTheme_Dark);
            backgroundColor = ContextCompat.getColor(getActivity(), R.color.colorToolbarIconsDark);
            textColor = ContextCompat.getColor(getActivity(), R.color.colorToolbarTextDark);
            colorImgTint = ContextCompat.getColor(getActivity(), R.color.colorPrimaryOrangeSemi);
        }

        layoutResourceId = bundle.getInt(PARAM_CONTENT_VIEW);

        // Scoping to parentActivity rather than this fragment keeps the model alive across the
        // registration steps hosted by the same activity.
        model = new ViewModelProvider(parentActivity).get(SharedRegisterUserViewModel.class);
       // Inflate the layout for this fragment

        return inflater.inflate(layoutResourceId, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tsAndCsLabel = view.findViewById(R.id.termsConditions_label);
        String tsAndCsTextPre = requireActivity().getResources().getString(R.string.registercustomer_termsandconditions_text);

        selfieImage = view.findViewById(R.id.selfie_image);

        mMapView = (MapView) view.findViewById(R.id._map);

        mWebview = view.findViewById(R.id.confirm_body);

        // MapView needs its host's lifecycle forwarded to it. It gets onCreate and onResume here
        // because this fragment's own lifecycle overrides only call super.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        request = model.getRequest().getValue();
        try
        {
            // Initialisation failures are printed and ignored so the rest of the screen still
            // builds.
            MapsInitializer.initialize(parentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The selfie is expected at <filesDir>/<image_folder string>/selfie.jpg; if the file is
        // missing, Glide simply shows nothing.
        File baseFolder = new File(parentActivity.getFilesDir(), parentActivity.getResources().getString(R.string.image_folder));

        File fileToUploadSelfie  = new File(baseFolder, "selfie.jpg");

        RequestOptions options;

        // On low-RAM devices the image is decoded as RGB_565 (2 bytes per pixel) instead of
        // ARGB_8888 (4 bytes), which halves its memory. Both variants skip the disk and memory
        // caches, so every load reads the file afresh.
        ActivityManager am = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        if(am.isLowRamDevice())
            options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE) .format(DecodeFormat.PREFER_RGB_565).skipMemoryCache(true);
        else
            options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE) .format(DecodeFormat.PREFER_ARGB_8888).skipMemoryCache(true);

        selfieImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Glide.with(parentActivity).load(fileToUploadSelfie).apply(options).into(selfieImage);

        selfieImage.invalidate();

        // Starts the confirm button disabled and grey; only the terms checkbox listener below
        // enables it.
        RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray));
        RegisterActivity.submitButton.setText("Confirm");
        RegisterActivity.submitButton.setEnabled(false);


        // Device coordinates are preferred. A position of exactly (0, 0) is treated as unknown,
        // and the address coordinates are used instead.
        LatLng pos = new LatLng(request.getDeviceInfo().getLatitude(), request.getDeviceInfo().getLongitude());
        Log.w(TAG, "Location: " + pos);
        if((pos.latitude == 0d) && (pos.longitude == 0d)){
            pos = new LatLng(request.getAddress().getLatitude(), request.getAddress().getLongitude());
        }

        // A map marker is added only when both coordinates are non-zero. For example, (0.0, 28.0)
        // still skips the map, leaving it unconfigured.
        if((pos.latitude != 0d) && (pos.longitude != 0d)) {
            // Lambdas need an effectively final local, and pos is reassigned above.
            LatLng finalPos = pos; // effectively final copy for use in the lambda

            // The callback runs later, once the map is ready, so everything inside it uses
            // finalPos rather than the mutable pos.
            mMapView.getMapAsync((mMap)-> {
                mGoogleMap = mMap;

                // The night style is applied only when the preference is "DARK" or unset; a parse
                // failure is logged, and the default style stays.
                if (sharedPreferences.getString("theme", "DARK").equals("DARK")) {
                    if (!mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_nightmode))) {
                        Log.e(TAG, "Style parsing failed.");
                    }
                }
                mGoogleMap.getUiSettings().setCompassEnabled(false);
                mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);

                // Clearing first ensures that a repeated callback leaves a single marker.
                mGoogleMap.clear(); //clear old markers (if any)
                //add marker to map
                Bitmap icon;
                int widthBitmap, heightBitmap;
                // Marker size is chosen in raw pixels by density bucket. For example, 320 dpi
                // falls in the 300–349 bucket and gets 40x60, 480 dpi gets 68x100, and 360 dpi
                // gets the smaller 30x47.
                int densitydpi = this.getResources().getDisplayMetrics().densityDpi;


                Log.w(TAG, "Density dpi: " + densitydpi);
                if (densitydpi < 300) {
                    widthBitmap = 35;
                    heightBitmap = 50;
                } else if (densitydpi < 350)//>=300
                {
                    widthBitmap = 40;
                    heightBitmap = 60;
                } else if (densitydpi < 400)//>=350
                {
                    widthBitmap = 30;
                    heightBitmap = 47;
                } else //>= 400
                {
                    widthBitmap = 68;
                    heightBitmap = 100;

                }

                // The marker drawable must be a BitmapDrawable; a vector or other drawable type
                // would make this cast throw.
                icon = ((BitmapDrawable) ContextCompat.getDrawable(parentActivity, R.drawable.ic_mapmarker)).getBitmap();
                // Passing false for the filter scales by nearest neighbour, without smoothing.
                icon = Bitmap.createScaledBitmap(icon, widthBitmap, heightBitmap, false);

                MarkerOptions marker = new MarkerOptions().position(new LatLng(finalPos.latitude, finalPos.longitude))
                        .title("").icon(BitmapDescriptorFactory.fromBitmap(icon));

                // adding marker
                mGoogleMap.addMarker(marker).showInfoWindow();
                // Centres the camera on the same point as the marker at street-level zoom 15,
                // animating from the current view.
                final CameraPosition position = new CameraPosition.Builder()
                        .target(new LatLng(finalPos.latitude, finalPos.longitude)).zoom(15).build();

                mGoogleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(position));

            });

        }

        RegistrationResponse response;

        // The type-checked getSerializable(String, Class) exists only from API 33, so older
        // versions use the untyped call plus a cast.
        if(Build.VERSION.SDK_INT < 33)
        {
            response = (RegistrationResponse) getArguments().getSerializable("response");
        }
        else
        {
            response = getArguments().getSerializable("response", RegistrationResponse.class);
        }

        // Without a response, the WebView stays empty, and the terms label gets neither its
        // underline nor its click handler.
        if(response != null)
        {
            String source_of_wealth;
            String source_of_income;

            // Each fee defaults to zero when no matching entry with a value exists; if several
            // entries match, the last one in the list wins.
            BigDecimal feeCardCostPickup = BigDecimal.ZERO;
            BigDecimal feeCardCostMetroMin = BigDecimal.ZERO;
            BigDecimal feeCardCostRuralMax = BigDecimal.ZERO;

            // Every fee is logged, including those with a null value, which prints as null.
            for(FeeInformation info: RegisterActivity.feeInformations)
            {
                Log.e(TAG, String.format("%s, %s", info.getFeeName(), info.getValue() != null ? info.getValue().doubleValue() : null));
                // The pickup fee needs an exact, case-insensitive name match, while metro and
                // rural match by substring. Because of the else-if order, a name matching pickup
                // is never tested for metro or rural.
                if(info.getFeeName().equalsIgnoreCase("Card Retailer Pickup Fee Individual") && info.getValue() != null)
                {
                    feeCardCostPickup = info.getValue();
                }
                else if(info.getFeeName().toLowerCase().contains("card metro") && info.getValue() != null)
                {
                    feeCardCostMetroMin = info.getValue();
                }
                else if(info.getFeeName().toLowerCase().contains("card rural") && info.getValue() != null)
                {
                    feeCardCostRuralMax = info.getValue();
                }
            }

            // Currency format for the ZA country locale with no decimals, so amounts are shown
            // rounded to whole units.
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(new Locale("ENG", "ZA"));
            numberFormat.setMaximumFractionDigits(0);
            numberFormat.setMinimumFractionDigits(0);
            numberFormat.setMinimumIntegerDigits(1);

            String feeStatement;
            // Pickup cards quote the single pickup fee. Any other delivery method, or no card at
            // all, quotes the metro-to-rural range, e.g. "between <metro> and <rural>". A card
            // with a null delivery method would fail here.
            if((request.getCard() != null) && request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.PICKUP))
            {
                // Any comma the formatter emits is turned into a period, here and in the range
                // below.
                feeStatement = numberFormat.format(feeCardCostPickup).replace(",", ".");
            }
            else
            {
                feeStatement = String.format("between %s and %s", numberFormat.format(feeCardCostMetroMin).replace(",", ".")               , numberFormat.format(feeCardCostRuralMax).replace(",", ".") );
            }

            // Joins the delivery address parts in the order complex, street, suburb, code,
            // province, with ", " between them. Street, suburb, code and province are skipped when
            // null, empty or the literal text "null"; complex is skipped only when null or empty.
            // For example, an empty complex, "1 Main Rd", "null", "2000" and "Gauteng" give "1
            // Main Rd, 2000, Gauteng".
            StringBuilder address = new StringBuilder();
            boolean addressList = false;

            // With no card, the address stays empty.
            if(request.getCard() != null)
            {
            if((request.getCard().getDeliveryAddress().getComplex() != null) && !request.getCard().getDeliveryAddress().getComplex().isEmpty())
            {
                address.append(request.getCard().getDeliveryAddress().getComplex());
                addressList = true;
            }
            if((request.getCard().getDeliveryAddress().getStreet() != null) && !request.getCard().getDeliveryAddress().getStreet().isEmpty() && !(request.getCard().getDeliveryAddress().getStreet().equalsIgnoreCase("null")) )
            {
                if(addressList)
                    address.append(", ");
                address.append(request.getCard().getDeliveryAddress().getStreet());
                addressList = true;
            }
            if((request.getCard().getDeliveryAddress().getSuburb() != null) && !request.getCard().getDeliveryAddress().getSuburb().isEmpty() && !(request.getCard().getDeliveryAddress().getSuburb().equalsIgnoreCase("null")) )
            {
                if(addressList)
                    address.append(", ");
                address.append(request.getCard().getDeliveryAddress().getSuburb());
                addressList = true;
            }
            if((request.getCard().getDeliveryAddress().getCode() != null) && !request.getCard().getDeliveryAddress().getCode().isEmpty() && !(request.getCard().getDeliveryAddress().getCode().equalsIgnoreCase("null")))
            {
                if(addressList)
                    address.append(", ");
                address.append(request.getCard().getDeliveryAddress().getCode());
                addressList = true;
            }
            if((request.getCard().getDeliveryAddress().getProvince() != null) && !request.getCard().getDeliveryAddress().getProvince().isEmpty() && !(request.getCard().getDeliveryAddress().getProvince().equalsIgnoreCase("null")))
            {
                if(addressList)
                    address.append(", ");
                address.append(request.getCard().getDeliveryAddress().getProvince());
            }
            }

           // Fallback wording is used when the response has no sources, so the plural test below
           // never sees null.
           if(response.getSourcesOfIncome() != null)
           {
               source_of_income = response.getSourcesOfIncome();
           }
           else
           {
               source_of_income = "No source of income";
           }

            if(response.getSourcesOfWealth() != null)
            {
                source_of_wealth = response.getSourcesOfWealth();
            }
            else
            {
                source_of_wealth = "No source of wealth";
            }

            // The resource is a format string whose placeholders must match this argument order.
            // Source lists arrive comma-joined, and a comma switches the wording to plural. For
            // example, "Salary,Rental" yields "s", "are" and "Salary, Rental".
            String tsAndCs = String.format(
                    getResources().getString(R.string.registercustomer_confirm_mydetails),
                    String.format("%s %s",response.getTitle(), response.getFirstNames().trim()),
                    response.getSurname(),
                    response.getPreferredName(),
                    response.getIdNumber(),
                    response.getResidentialAddress(),
                    response.getCellNumber(),
                    response.getEmail(),
                    (((response.getRecoveryEmail() != null) && (!response.getRecoveryEmail().isEmpty())) ? String.format("%s or %s", response.getRecoveryCellNumber(), response.getRecoveryEmail()) : response.getRecoveryCellNumber()),
                    feeStatement,
                    String.format("%s",address),
                    (source_of_income.contains(",") ? "s" : ""),
                    (source_of_income.contains(",") ? "are" : "is"),
                    source_of_income.replaceAll(",", ", "),
                    (source_of_income.contains(",") ? "s" : ""),
                    (source_of_income.contains(",") ? "are" : "is"),
                    source_of_wealth.replaceAll(",", ", ")
            );

            // Plain-text version of the same details. Its address is always four fields in the
            // order (complex + street), suburb, province, code, taken unfiltered. Unlike the HTML
            // call, it bases the wealth plural on source_of_wealth.
            RegisterActivity.setTermsStatement(
                    String.format(
                    getResources().getString(R.string.registercustomer_confirm_mydetails_text),
                            String.format("%s %s",response.getTitle(), response.getFirstNames().trim()),
                            response.getSurname(),
                            response.getPreferredName(),
                            response.getIdNumber(),
                            response.getResidentialAddress(),
                            response.getCellNumber(),
                            response.getEmail(),
                            (((response.getRecoveryEmail() != null) && (!response.getRecoveryEmail().isEmpty())) ? String.format("%s or %s", response.getRecoveryCellNumber(), response.getRecoveryEmail()) : response.getRecoveryCellNumber()),
                            feeStatement,
                            (request.getCard() == null) ? "" : String.format("%s, %s, %s, %s",
                                    ((request.getCard().getDeliveryAddress().getComplex() != null) && (!request.getCard().getDeliveryAddress().getComplex().isEmpty())) ? String.format("%s %s", request.getCard().getDeliveryAddress().getComplex(), request.getCard().getDeliveryAddress().getStreet()) :  request.getCard().getDeliveryAddress().getStreet(),
                                    request.getCard().getDeliveryAddress().getSuburb(),
                                    request.getCard().getDeliveryAddress().getProvince(),
                                    request.getCard().getDeliveryAddress().getCode()
                            ),
                            (source_of_income.contains(",") ? "s" : ""),
                            (source_of_income.contains(",") ? "are" : "is"),
                            source_of_income.replaceAll(",", ", "),
                            (!source_of_wealth.contains(",") ? "" : "s"),
                            (!source_of_wealth.contains(",") ? "is" : "are"),
                            source_of_wealth.replaceAll(",", ", ")
                    )
            );

            // A null base URL loads the HTML as standalone data in UTF-8.
            mWebview.loadDataWithBaseURL(null, tsAndCs, "text/html", "utf-8", null);
            SpannableString spanString = new SpannableString(tsAndCsTextPre);
            // The underline runs from the first occurrence of "terms" (any case) to the end, so
            // the label resource must contain that word; otherwise indexOf returns -1 and setSpan
            // throws.
            spanString.setSpan(new UnderlineSpan(), tsAndCsTextPre.toLowerCase().indexOf("terms"), tsAndCsTextPre.length(), 0);
            tsAndCsLabel.setText(spanString);

            // The terms URL opens in whatever app handles ACTION_VIEW for it, usually a browser.
            tsAndCsLabel.setOnClickListener((v) -> {
                String url = getResources().getString(R.string.url_terms_and_conditions);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            });
        }

        // The WebView always gets the light form background, whichever theme is active.
        int cor = ContextCompat.getColor(parentActivity, R.color.colorFormBackgroundLight);

        mWebview.setBackgroundColor(cor);

        ((CheckBox) view.findViewById(R.id.termsandConditions_checkbox)).setOnCheckedChangeListener((compoundButton, checked) -> {
            // Checking the box enables the static confirm button and makes it white; unchecking
            // restores the grey disabled state. The text stays "Confirm" either way.
            if (checked) {

                RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));
                RegisterActivity.submitButton.setText("Confirm");
                RegisterActivity.submitButton.setEnabled(true);
            }
            else
            {
                RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray));
                RegisterActivity.submitButton.setText("Confirm");
                RegisterActivity.submitButton.setEnabled(false);
            }
        });


        // Hides any soft keyboard left open from earlier steps; getView is non-null here because
        // onCreateView has already returned.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(),0);

    }

    /**
     * Intentionally empty; the map is set up by the getMapAsync lambda instead.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    /**
     * Reads the whole file into one array. The file is opened read-only and closed in finally,
     * whatever the outcome.
     */
    private byte[] readFile(File file) throws IOException {
        // Open file
        @SuppressWarnings("resource")
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            // Files of 2^31 bytes or more do not fit in an int. For example, a 3 GB length casts
            // to a negative number, the comparison fails, and the size error is thrown.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        }
        catch(Exception e) {
            // Every failure is rethrown wrapped in an IOException, including the size IOException
            // thrown above, which becomes the cause.
            throw new IOException(e);
        }
        finally {
            f.close();
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so parentActivity is available to it; the same cast
        // requirement on the host applies.
        parentActivity = (RegisterActivity)context;
    }

    /**
     * This and the following lifecycle overrides only delegate to super and forward nothing to the
     * MapView.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

}
