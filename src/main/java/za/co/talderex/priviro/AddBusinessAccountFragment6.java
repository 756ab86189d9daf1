/*
 * Builds a read-only summary page for a business account request held in the view model shared
 * with the hosting activity. onCreateView loads that request, stamps the customer id from the
 * arguments and picks theme colours. onViewCreated then fills every section from the request:
 * registered, physical and delivery addresses with non-interactive maps, the card preview and QR
 * code, the funding and fee list, support staff, owners and account settings. Each map is created
 * asynchronously and gets its marker about 200 ms after it is ready, through
 * checkLocationandAddToMap, which reads the position fields captured beforehand. Fee tables come
 * from static lists on the activity, and onResume and onPause forward lifecycle calls to the three
 * map views.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.talderex.priviro.types.ZTileListItem;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.business.dto.SICCode;
import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/**
 * Although this class implements OnMapReadyCallback, the three maps are configured through lambdas
 * passed to getMapAsync in onViewCreated. The map, map view and position fields below are filled
 * there and read later by checkLocationandAddToMap, onResume and onPause.
 */
public class AddBusinessAccountFragment6 extends Fragment implements OnMapReadyCallback {
    /**
     * Argument key holding the layout resource id that onCreateView inflates. If the bundle lacks
     * it, getInt returns 0, which is not a valid layout id.
     */
    private final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * These static fields are shared by every instance of this fragment, so each instance sees
     * whatever the latest create, onCreate or onCreateView call assigned. parentActivity is set in
     * onCreateView, and every later method here uses it, including the permission check.
     */
    private static AddBusinessAccountActivity parentActivity;
    private static AddBusinessAccountFragment6 thisFragment;
    private static Bundle pageData;
    /**
     * The model is obtained through ViewModelProvider(parentActivity), so request is the same
     * object that earlier steps of the flow filled in. Changes made here, such as the customer id,
     * are pushed back through model.select.
     */
    private SharedAddBusinessViewModel model;
    private ZeroAddBusinessRequest request;
    private BusinessType businessType;
    private List<LegalEntityAndFees> legalEntityAndFeesList;

    /**
     * These positions are captured in onViewCreated before each getMapAsync call.
     * checkLocationandAddToMap picks one by matching the map view's id, so a position must be set
     * before its delayed marker step runs.
     */
    private LatLng physicalMapPosition, registeredMapPosition, deliveryMapPosition;
    private GoogleMap googleMapPhysical, googleMapRegistered, googleMapDelivery;
    private MapView physicalMapView, registeredMapView, deliveryMapView;
    private ProfileAccount fundingAccount;

    private SharedPreferences sharedPreferences;
    private int formIconColorTint, subToolbarBackground, normalTextColor;

    /**
     * Southwest and northeast corners of the rectangle that holds the camera target. It is applied
     * only when fine location permission is already granted.
     */
    private static final LatLngBounds BOUNDS_SOUTHERN_AFRICA = new LatLngBounds(
            new LatLng(-35.749314, 9.082195), new LatLng(-8.682687, 49.537096));

    /**
     * Creates a new instance of this fragment with the given page data as its arguments.
     *
     * @param pb the page data bundle.
     * @return A new instance of this fragment.
     */
    public static AddBusinessAccountFragment6 create(Bundle pb) {
        // The bundle is stored both statically and as the fragment's arguments. Arguments survive
        // fragment recreation, which is why onCreate reads pageData back from getArguments.
        pageData = pb;
        thisFragment = new AddBusinessAccountFragment6();
        thisFragment.setArguments(pageData);
        return thisFragment;
    }

    public AddBusinessAccountFragment6() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refreshes the static pageData from this instance's own arguments. A fragment recreated
        // by the system does not go through create, so without this it would read a stale bundle
        // in onCreateView and onViewCreated.
        pageData = getArguments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("Frag5", "handled data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentActivity = (AddBusinessAccountActivity) getActivity();
        model = new ViewModelProvider(parentActivity).get(SharedAddBusinessViewModel.class);
        request = model.getRequest().getValue();
        // On API 33 and above the typed getSerializable overload is used; on older versions the
        // untyped call plus a cast performs the same lookup under the "businessType" key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            businessType = pageData.getSerializable("businessType", BusinessType.class);
        } else {
            businessType = (BusinessType) pageData.getSerializable("businessType");
        }
        // The customer id comes from the "customerIdNew" argument and defaults to 0 when that key
        // is absent. select then republishes the updated request to other observers of the shared
        // model.
        request.setCustomerId(getArguments().getLong("customerIdNew", 0));
        model.select(request);

        // The fee tables are read from the activity's static field, so they must be loaded before
        // this view is created. The delivery fee lookup in onViewCreated iterates this list.
        legalEntityAndFeesList = AddBusinessAccountActivity.legalEntityAndFees;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // The "theme" preference defaults to "DARK", and only the exact value "LIGHT" chooses the
        // light colours, so any other stored value renders dark. normalTextColor is the colour
        // given to every generated text row below.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesLight);
            subToolbarBackground = ContextCompat.getColor(parentActivity, R.color.colorSubToolbarBackgroundLight);
            normalTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
        } else {
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
            subToolbarBackground = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            normalTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
        }

        return inflater.inflate(pageData.getInt(PARAM_CONTENT_VIEW), container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView businesstype_text = view.findViewById(R.id.businesstype_text);
        TextView regno_text = view.findViewById(R.id.regno_text);
        TextView businessName_text = view.findViewById(R.id.businessName_text);
        TextView tradingas_text = view.findViewById(R.id.tradingas_text);
        TextView vatno_text = view.findViewById(R.id.vatno_text);
        TextView taxno_text = view.findViewById(R.id.taxno_text);
        TextView sic_industry_text = view.findViewById(R.id.sic_industry_text);
        TextView sourceoffunds_text = view.findViewById(R.id.sourceoffunds_text);
        TextView notifyemail_text = view.findViewById(R.id.notifyemail_text);
        TextView property_ownership_text = view.findViewById(R.id.property_ownership_text);
        LinearLayout infoBar2 = view.findViewById(R.id.infobar_business_2);
        LinearLayout barcodeNamePanel = view.findViewById(R.id.barcode_name);
        LinearLayout infoBar5 = view.findViewById(R.id.infobar_business_5);
        ConstraintLayout cardLookPanel = view.findViewById(R.id.card);
        TextView card_instruction = view.findViewById(R.id.card_instruction);
        TextView disclaimer = view.findViewById(R.id.card_disclaimer);

        TileImageView selfieCanvasImage = view.findViewById(R.id.tile_image);
        TextView card_tile_title = view.findViewById(R.id.card_tile_title);
        TextView card_header = view.findViewById(R.id.card_header);
        TextView title_check = view.findViewById(R.id.title_check);
        TextView accountBalance_check = view.findViewById(R.id.accountBalance_check);

        ListView tile_list_items = view.findViewById(R.id.tilelistitems);

        TextView businessRegisteredMapHeader = view.findViewById(R.id.business_registeredmap_header);

        TextView registeredAddress1 = view.findViewById(R.id.selected_registered_address_1);
        TextView registeredAddress2 = view.findViewById(R.id.selected_registered_address_2);
        TextView registeredAddress3 = view.findViewById(R.id.selected_registered_address_3);
        TextView registeredAddress4 = view.findViewById(R.id.selected_registered_address_4);

        TextView physicalAddress1 = view.findViewById(R.id.selected_physical_address_1);
        TextView physicalAddress2 = view.findViewById(R.id.selected_physical_address_2);
        TextView physicalAddress3 = view.findViewById(R.id.selected_physical_address_3);
        TextView physicalAddress4 = view.findViewById(R.id.selected_physical_address_4);

        TextView deliveryAddress1 = view.findViewById(R.id.selected_delivery_address_1);
        TextView deliveryAddress2 = view.findViewById(R.id.selected_delivery_address_2);
        TextView deliveryAddress3 = view.findViewById(R.id.selected_delivery_address_3);
        TextView deliveryAddress4 = view.findViewById(R.id.selected_delivery_address_4);

        LinearLayout registeredAddressBlock = view.findViewById(R.id.registered_address_block);
        LinearLayout physicalAddressBlock = view.findViewById(R.id.physical_address_block);
        LinearLayout deliveryAddressBlock = view.findViewById(R.id.delivery_address_block);
        deliveryMapView = view.findViewById(R.id.delivery_map);
        registeredMapView = view.findViewById(R.id.registered_map);
        physicalMapView = view.findViewById(R.id.physical_map);

        ConstraintLayout cardBothSides = view.findViewById(R.id.card);
        ImageView cardFront = view.findViewById(R.id.cardimagefront);
        ImageView cardBack = view.findViewById(R.id.cardimageback);
        TileImageView cardImage = view.findViewById(R.id.cardImage);
        ImageView qrcode = view.findViewById(R.id.qrcode_display);
        TextView line1 = view.findViewById(R.id.card_line1);
        TextView line2 = view.findViewById(R.id.card_line2);
        TextView line3 = view.findViewById(R.id.back_acc_number);
        TextView pan = view.findViewById(R.id.card_pan);
        TextView expiry = view.findViewById(R.id.card_expire);

        // This view is looked up in the activity's layout rather than in this fragment's view, so
        // the balance written to it shows outside this page's own hierarchy.
        TextView accountBalance = parentActivity.findViewById(R.id.account_balance);

        LinearLayout accountSettingsLayout = view.findViewById(R.id.account_settings);
        LinearLayout statusAndResultsLayout = view.findViewById(R.id.status_and_result);
        LinearLayout ownersAndMandatesLayout = view.findViewById(R.id.owners_and_mandates);

        Log.e("FRAG5", "Frag 5 businessId " + request.getBusinessId());

        // Null complexes become empty strings so the equals calls in the comparison below cannot
        // throw on them. The other address parts get no such guard.
        if(request.getRegisteredComplex() == null) request.setRegisteredComplex("");
        if(request.getPhysicalComplex() == null) request.setPhysicalComplex("");
        if(request.getDeliveryComplex() == null) request.setDeliveryComplex("");

        // The physical address gets its own block only when some part of it differs from the
        // registered address. The single & operator evaluates every comparison instead of stopping
        // at the first false. Example: if street, suburb, province, code and coordinates match but
        // the complex differs, the conjunction is false, its negation true, and the physical map
        // appears.
        if(!(request.getRegisteredComplex().equals(request.getPhysicalComplex()) &
                request.getRegisteredStreet().equals(request.getPhysicalStreet()) &
                request.getRegisteredSuburb().equals(request.getPhysicalSuburb()) &
                request.getRegisteredProvince().equals(request.getPhysicalProvince()) &
                request.getRegisteredAreaCode().equals(request.getPhysicalAreaCode()) &
                (request.getRegisteredLatitude() == request.getPhysicalLatitude()) &
                (request.getRegisteredLongitude() == request.getPhysicalLongitude()))){
            physicalAddressBlock.setVisibility(View.VISIBLE);
            // A MapView needs onCreate and onResume forwarded before it renders. The physical view
            // receives them only on this branch, but onResume and onPause later call it either
            // way.
            physicalMapView.onCreate(savedInstanceState);
            physicalMapView.onResume();
            physicalMapPosition = new LatLng(request.getPhysicalLatitude(), request.getPhysicalLongitude());
            physicalMapView.getMapAsync(googleMapPhysical -> {
                this.googleMapPhysical = googleMapPhysical;
                if (sharedPreferences.getString("theme", "DARK").equals("DARK")) {
                    this.googleMapPhysical.setMapStyle(MapStyleOptions.loadRawResourceStyle(parentActivity, R.raw.map_nightmode));
                }
                // checkLocationPermission may start a permission request and return false. In that
                // case the bounds, info window adapter and disabled gestures and toolbar are
                // skipped, and the map keeps its default interaction. This lambda runs once per
                // getMapAsync call, so a later grant does not reconfigure this map from within
                // this fragment.
                if (checkLocationPermission()){
                    if(ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        this.googleMapPhysical.setInfoWindowAdapter(new MapCustomMarkerInfoAdapter(parentActivity));
                        this.googleMapPhysical.setLatLngBoundsForCameraTarget(BOUNDS_SOUTHERN_AFRICA);
                        // An empty click listener makes taps on the map do nothing.
                        this.googleMapPhysical.setOnMapClickListener(latLgn -> {});

                        UiSettings uiSettings = this.googleMapPhysical.getUiSettings();
                        uiSettings.setMyLocationButtonEnabled(false);
                        uiSettings.setAllGesturesEnabled(false);
                        uiSettings.setScrollGesturesEnabled(false);
                        uiSettings.setMapToolbarEnabled(false);
                    }
                }
                // The marker step runs 200 ms after this map is ready.
                physicalMapView.postDelayed(() -> { checkLocationandAddToMap(request.getPhysicalStreet(), googleMapPhysical, physicalMapView); }, 200);
            });
            // The header tells the user what the registered map stands for. It names only the
            // registered address when the two blocks differ, and both addresses when they match
            // and the physical block is hidden.
            businessRegisteredMapHeader.setText(parentActivity.getResources().getString(R.string.addbusiness_confirm_registeredmap_header));
        } else {
            physicalAddressBlock.setVisibility(View.GONE);
            businessRegisteredMapHeader.setText(parentActivity.getResources().getString(R.string.addbusiness_confirm_registeredandphysicalmap_header));
        }


        registeredMapView.onCreate(savedInstanceState);
        registeredMapView.onResume();
        registeredMapPosition = new LatLng(request.getRegisteredLatitude(), request.getRegisteredLongitude());
        registeredMapView.getMapAsync(googleMapRegistered -> {
            this.googleMapRegistered = googleMapRegistered;
            if (sharedPreferences.getString("theme", "DARK").equals("DARK")) {
                this.googleMapRegistered.setMapStyle(MapStyleOptions.loadRawResourceStyle(parentActivity, R.raw.map_nightmode));
            }
            if (checkLocationPermission()){
                if(ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    this.googleMapRegistered.setInfoWindowAdapter(new MapCustomMarkerInfoAdapter(parentActivity));
                    this.googleMapRegistered.setLatLngBoundsForCameraTarget(BOUNDS_SOUTHERN_AFRICA);
                    this.googleMapRegistered.setOnMapClickListener(latLgn -> {});

                    UiSettings uiSettings = this.googleMapRegistered.getUiSettings();
                    uiSettings.setMyLocationButtonEnabled(false);
                    uiSettings.setAllGesturesEnabled(false);
                    uiSettings.setScrollGesturesEnabled(false);
                    uiSettings.setMapToolbarEnabled(false);
                }
            }
            // This is the same deferred marker step as for the physical map, started once this
            // map is ready. The registered map is always shown.
            registeredMapView.postDelayed(() -> { checkLocationandAddToMap(request.getRegisteredStreet(), googleMapRegistered, registeredMapView); }, 200);
        });


        // The registered and physical texts are filled on both branches. The fourth line joins
        // area code and province as "code, province", e.g. "1234, Province".
        registeredAddress1.setText(request.getRegisteredComplex());
        registeredAddress2.setText(request.getRegisteredStreet());
        registeredAddress3.setText(request.getRegisteredSuburb());
        registeredAddress4.setText(String.format("%s, %s", request.getRegisteredAreaCode(), request.getRegisteredProvince()));

        physicalAddress1.setText(request.getPhysicalComplex());
        physicalAddress2.setText(request.getPhysicalStreet());
        physicalAddress3.setText(request.getPhysicalSuburb());
        physicalAddress4.setText(String.format("%s, %s", request.getPhysicalAreaCode(), request.getPhysicalProvince()));

        List<ZTileListItem> listItems = new ArrayList<>();
        ZTileListItem listItem = new ZTileListItem();
        listItem.setDate(new Date());

        // Looks up the funding account by account id among the logged-in customer's profile
        // accounts, taking the first equal id. If none matches, fundingAccount keeps its earlier
        // value, which is null on a fresh fragment, and the getName call below then fails.
        List<ProfileAccount> profileAccountList = ((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().getProfileAccounts();
        for (ProfileAccount p : profileAccountList) {
            if(p.getAccountid().equals(request.getAccountId())){
                fundingAccount = p;
                break;
            }
        }

        // The funding transfer becomes the first row of the tile list, dated now and carrying the
        // transfer amount as entered.
        listItem.setDescription(fundingAccount.getName());
        listItem.setAmount(request.getTransferAmount());
        listItems.add(listItem);

        tile_list_items.setAdapter(new TileTaskListAdapter(parentActivity, R.layout.tile_listview_view, listItems));

        // totalCost holds the card delivery fee. It stays zero when no card is delivered or no fee
        // description matches, and it is subtracted from the transfer amount for both balance
        // texts further down.
        BigDecimal totalCost = BigDecimal.valueOf(0.0);
        String addOnCost = "";

        // A missing or NONE delivery method hides everything card-related: the delivery address,
        // the info bar, the card preview, the instruction and the disclaimer.
        if (request.getCard().getCardDeliveryMethod()==null || request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)){
            deliveryAddressBlock.setVisibility(View.GONE);
            infoBar5.setVisibility(View.GONE);
            cardLookPanel.setVisibility(View.GONE);
            card_instruction.setVisibility(View.GONE);
            disclaimer.setVisibility(View.GONE);
        } else {
            // Each card line goes through createCardText and is cut to its first 18 characters; a
            // 22-character result keeps characters 0 to 17. A null or empty line leaves the
            // layout's text in place.
            if(request.getCard().getCardLine1() != null && !request.getCard().getCardLine1().isEmpty()){
                if(createCardText(request.getCard().getCardLine1()).length() > 18) {
                    line1.setText(createCardText(request.getCard().getCardLine1()).substring(0, 18));
                } else {
                    line1.setText(createCardText(request.getCard().getCardLine1()));
                }
            }
            if(request.getCard().getCardLine2() != null && !request.getCard().getCardLine2().isEmpty()){
                if(createCardText(request.getCard().getCardLine2()).length() > 18) {
                    line2.setText(createCardText(request.getCard().getCardLine2()).substring(0, 18));
                } else {
                    line2.setText(createCardText(request.getCard().getCardLine2()));
                }
            }

            // Fixed placeholder number, expiry and back text are shown, since the card is not
            // issued until the request is submitted.
            pan.setText("0000 0000 0000 0000");
            expiry.setText("99/99");
            line3.setText("Pending submit");

            deliveryAddressBlock.setVisibility(View.VISIBLE);

            // Searches every fee of every account type of every legal entity for one whose
            // description equals the chosen delivery option. The break leaves only the innermost
            // loop, so a later match in another account type or entity replaces an amount found
            // earlier.
            for (LegalEntityAndFees legalEntityAndFees: legalEntityAndFeesList) {
                for(AccountTypeAndFee accountTypeAndFee: legalEntityAndFees.getAccountTypeAndFees()){
                    for(TransactionFee transactionFee: accountTypeAndFee.getFees()){
                        Log.e("FRAG6", transactionFee.toString());
                        Log.e("FRAG6", transactionFee.getDescription() + " " + transactionFee.getAmount().toPlainString() + " " + transactionFee.getFeeType().getText());
                        if(transactionFee.getDescription().equals(request.getCardDeliveryOption())) {
                            totalCost = transactionFee.getAmount();
                            addOnCost = transactionFee.getDescription();
                            break;
                        }
                    }
                }
            }

            // Only a positive fee adds a row. The row is inserted at index 0 with the amount
            // negated, so a fee of 150 shows as -150 above the transfer row, and the adapter is
            // rebuilt so the list reflects the insert.
            if(totalCost.compareTo(BigDecimal.ZERO) > 0){
                ZTileListItem listItem1 = new ZTileListItem();
                listItem1.setDescription(addOnCost);
                listItem1.setAmount(totalCost.negate());
                listItem1.setDate(new Date());
                listItems.add(0, listItem1);
                tile_list_items.setAdapter(new TileTaskListAdapter(parentActivity, R.layout.tile_listview_view, listItems));
            }

            deliveryMapView.onCreate(savedInstanceState);
            deliveryMapView.onResume();
            // The delivery position comes from the card's delivery address. It is captured before
            // getMapAsync so the delayed marker call can read deliveryMapPosition.
            deliveryMapPosition = new LatLng(request.getCard().getDeliveryAddress().getLatitude(), request.getCard().getDeliveryAddress().getLongitude());
            deliveryMapView.getMapAsync(googleMapDelivery -> {
                this.googleMapDelivery = googleMapDelivery;
                if (sharedPreferences.getString("theme", "DARK").equals("DARK")) {
                    this.googleMapDelivery.setMapStyle(MapStyleOptions.loadRawResourceStyle(parentActivity, R.raw.map_nightmode));
                }
                if (checkLocationPermission()){
                    if(ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        this.googleMapDelivery.setInfoWindowAdapter(new MapCustomMarkerInfoAdapter(parentActivity));
                        this.googleMapDelivery.setLatLngBoundsForCameraTarget(BOUNDS_SOUTHERN_AFRICA);
                        this.googleMapDelivery.setOnMapClickListener(latLgn -> {});

                        UiSettings uiSettings = this.googleMapDelivery.getUiSettings();
                        uiSettings.setMyLocationButtonEnabled(false);
                        uiSettings.setAllGesturesEnabled(false);
                        uiSettings.setScrollGesturesEnabled(false);
                        uiSettings.setMapToolbarEnabled(false);
                    }
                }
                deliveryMapView.postDelayed(() -> { checkLocationandAddToMap(request.getCard().getDeliveryAddress().getStreet(), googleMapDelivery, deliveryMapView); }, 200);
            });

            deliveryAddress1.setText(request.getCard().getDeliveryAddress().getComplex());
            deliveryAddress2.setText(request.getCard().getDeliveryAddress().getStreet());
            deliveryAddress3.setText(request.getCard().getDeliveryAddress().getSuburb());
            // Only METRO delivery shows the "code, province" line; any other method clears it.
            if(request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.METRO)){
                deliveryAddress4.setText(String.format("%s, %s", request.getCard().getDeliveryAddress().getCode(), request.getCard().getDeliveryAddress().getProvince()));
            } else deliveryAddress4.setText("");
        }

        // The title falls back to the registered name when the trading-as name is empty. The same
        // choice feeds the card header, and the canvas tile header reuses title_check's text.
        businesstype_text.setText(request.getBusinessType().getText());
        regno_text.setText(request.getCompanyRegistrationNumber());
        businessName_text.setText(request.getRegisteredName());
        tradingas_text.setText(request.getTradingAs());
        title_check.setText(request.getTradingAs().isEmpty() ? request.getRegisteredName() : request.getTradingAs());

        card_header.setText(String.format(getResources().getString(R.string.addaccount_confirm_cardlook_header), request.getTradingAs().isEmpty() ? request.getRegisteredName() : request.getTradingAs()));
        card_tile_title.setText(String.format(getResources().getString(R.string.addaccount_confirm_canvastileandcard_header), title_check.getText()));

        Locale currentLocale = Locale.getDefault();
        // Dialling code 27 selects the en-ZA currency format; any other code uses the device
        // locale. Zero fraction digits with FLOOR rounding drops cents instead of rounding them: a
        // transfer of 1000.99 minus a fee of 150 gives 850.99, shown as 850 in that currency.
        NumberFormat fmt = NumberFormat.getCurrencyInstance(AccountsActivity.loggedInUser.getIdd() == 27 ? new Locale("en", "ZA") : currentLocale);
        fmt.setMaximumFractionDigits(0);
        fmt.setMinimumFractionDigits(0);
        fmt.setRoundingMode(RoundingMode.FLOOR);
        accountBalance_check.setText(fmt.format(request.getTransferAmount().subtract(totalCost)));
        // fmt keeps the same settings for this second use. The copy written to the activity's
        // balance view also turns every comma in the formatted text into a dot.
        fmt.setMaximumFractionDigits(0);
        fmt.setMinimumFractionDigits(0);
        fmt.setRoundingMode(RoundingMode.FLOOR);
        accountBalance.setText(fmt.format(request.getTransferAmount().subtract(totalCost)).replace(",", "."));

        TextView feeMessage = view.findViewById(R.id.feeMessage);

        // For a delivered card, the preview shows the card image decoded from the request's image
        // bytes, and the fee message states the pickup or courier fees.
        if(request.getCard().getCardDeliveryMethod() != null && !request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;

            cardImage.setImageBitmap(BitmapFactory.decodeByteArray(request.getCard().getImage().getImageBytes(), 0,
                    request.getCard().getImage().getImageBytes().length, options));

            List<FeeInformation> feeInformationList = AddBusinessAccountActivity.feeInformations;
            BigDecimal valueMetro = BigDecimal.ZERO;
            BigDecimal valueRural = BigDecimal.ZERO;
            String messageString = "";
            // For PICKUP, the loop stops at the first fee named "Card Retailer Pickup Business"
            // (ignoring case). For METRO or RURAL it scans the whole list, keeps the last metro
            // and rural courier fees it meets, and sets the delivery message on every pass. Any
            // other method leaves messageString empty, so the fee text is blank.
            for (FeeInformation f : feeInformationList) {
                if (request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.PICKUP)) {
                    if (f.getFeeName().equalsIgnoreCase("Card Retailer Pickup Business")) {
                        valueMetro = f.getValue();
                        messageString = parentActivity.getResources().getString(R.string.addbusiness_fee_message_pickup);
                        break;
                    }
                } else if (request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.METRO) ||
                        request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.RURAL)) {
                    if (f.getFeeName().equalsIgnoreCase("Card Metro Courier Delivery Fee Business")) {
                        valueMetro = f.getValue();
                    } else if (f.getFeeName().equalsIgnoreCase("Card Rural Courier Delivery Fee Business")) {
                        valueRural = f.getValue();
                    }
                    messageString = parentActivity.getResources().getString(R.string.addbusiness_fee_message_deliver);
                }
            }
            // The pickup message takes one amount; the delivery message takes two, metro then
            // rural. Both use fmt, so amounts appear floored to whole units, and a fee name that
            // never matched shows as zero.
            if (request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.PICKUP)) {
                feeMessage.setText(String.format(messageString, fmt.format(valueMetro)));
            } else {
                feeMessage.setText(String.format(messageString, fmt.format(valueMetro), fmt.format(valueRural)));
            }

        } else {
            feeMessage.setText("");
            feeMessage.setVisibility(View.GONE);
        }

        // The logo is read from the file path in the request. When no file exists there, the
        // canvas image keeps its layout default, and a read failure is printed and leaves it the
        // same way.
        File imgFile = new File(request.getLogoFile());

        if(imgFile.exists()){
            byte[] fileBytes;
            try {
                fileBytes = readFile(imgFile);
                selfieCanvasImage.setImageBitmap(BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length));
                selfieCanvasImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        sourceoffunds_text.setText(request.getIncomeSource());
        notifyemail_text.setText(request.getEmail());
        property_ownership_text.setText(request.getRegisteredPropertyOwnership());

        // Both panels are hidden on this page no matter what the request holds.
        infoBar2.setVisibility(View.GONE);
        barcodeNamePanel.setVisibility(View.GONE);


        // An empty VAT or tax number is shown as "Not supplied".
        vatno_text.setText(request.getVatNumber().isEmpty() ? "Not supplied" : request.getVatNumber());
        taxno_text.setText(request.getTaxNumber().isEmpty() ? "Not supplied" : request.getTaxNumber());

        // The SIC industry list arrives as JSON in the "sicIndustries" argument. It is parsed with
        // a TypeToken so Gson builds SICCode elements instead of generic maps.
        Type sicCodeListType = new TypeToken<ArrayList<SICCode>>() {}.getType();
        List<SICCode> sicCodes = GsonHelper.customGson.fromJson(pageData.getString("sicIndustries"), sicCodeListType);

        if(!sicCodes.isEmpty()) {
            for (SICCode code : sicCodes) {
                // The first code equal to the request's industry sets the text. Its description is
                // split on single whitespace characters, empty pieces are dropped, and the rest
                // are joined with one space, so "Retail  of   goods" becomes "Retail of goods".
                // With no match the text stays as laid out.
                if (code.getCode().equals(request.getIndustry())) {
                    String[] s = code.getDescription().split("\\s");
                    StringBuilder secondLine2 = new StringBuilder();
                    for (String string : s) {
                        if (!string.trim().isEmpty()) {
                            secondLine2.append(string).append(" ");
                        }
                    }
                    Log.e("STRING", "S Length: " + s.length);
                    sic_industry_text.setText(secondLine2.toString().trim());
                    break;
                }
            }
        }


        FlipAnimation flipAnimation = new FlipAnimation(cardBack, cardFront);
        TextView card_instruction_text = view.findViewById(R.id.card_instruction);
        card_instruction_text.setText("Tap on card image to see back");

        // Only the single-tap callback does work; the double-tap callback is empty. Each tap
        // reverses the flip animation's direction and starts it on the front image. Showing the
        // back hides the front image and front text after 50 ms and reveals the back text after
        // 450 ms; showing the front does the reverse with the same delays, so the two text sets
        // are never visible together.
        cardBothSides.setOnClickListener(new DoubleClickListener() {
            @Override
            void onDoubleClick(View view) {
            }
            @Override
            void clicked(View clickedView) {
                flipAnimation.reverse();
                if (cardFront.getVisibility() == View.VISIBLE) {
                    cardFront.startAnimation(flipAnimation);
                    cardFront.postDelayed(() -> {
                        cardImage.setVisibility(View.GONE);
                        view.findViewById(R.id.card_text_front).setVisibility(View.GONE);
                    }, 50);
                    cardBack.postDelayed(() -> view.findViewById(R.id.card_text_back).setVisibility(View.VISIBLE), 450);
                    card_instruction_text.setText("Tap on card image to see front");
                } else {
                    cardFront.startAnimation(flipAnimation);
                    cardFront.postDelayed(() -> view.findViewById(R.id.card_text_back).setVisibility(View.GONE), 50);
                    cardBack.postDelayed(() -> {
                        cardImage.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.card_text_front).setVisibility(View.VISIBLE);
                    }, 450);
                    card_instruction_text.setText("Tap on card image to see back");
                }
            }
        });

        // The fixed string is encoded as a 160 by 160 QR code with error correction level H and no
        // quiet-zone margin, then stretched to the view with FIT_XY. On a WriterException the
        // trace is printed and the view stays empty.
        StringBuilder qrcodeString = new StringBuilder("a:;b:888000");

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {

            Map<EncodeHintType, Object> hintMap = new HashMap<>();
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hintMap.put(EncodeHintType.MARGIN, 0);
            BitMatrix bitMatrix = multiFormatWriter.encode(qrcodeString.toString(), BarcodeFormat.QR_CODE, 160, 160, hintMap);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            qrcode.setImageBitmap(bitmap);
            qrcode.setScaleType(ImageView.ScaleType.FIT_XY);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan foregroundColorSpanSize = new ForegroundColorSpan(normalTextColor);
        ForegroundColorSpan foregroundColorSpanType = new ForegroundColorSpan(normalTextColor);

        // Both fonts are loaded from assets once and shared by every generated row below.
        Typeface traderTitleFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface bodyDetailsFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        CustomTypefaceSpan titleFont = new CustomTypefaceSpan("", traderTitleFont);
        CustomTypefaceSpan bodyFont = new CustomTypefaceSpan("", bodyDetailsFont);


        LinearLayout supportingStaffList = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        supportingStaffList.setOrientation(LinearLayout.VERTICAL);
        supportingStaffList.setLayoutParams(linParams);

        // Each support staff member gets one row: a rounded image card taking 15 of 100 weight,
        // and a text column taking 85. The text column holds the name and phone number side by
        // side, with the staff type line beneath.
        if (!request.getSupportStaffs().isEmpty()) {
            for (TypeOfAccountStaffAndStatus s : request.getSupportStaffs()) {
                LinearLayout layoutHorizontal1 = new LinearLayout(parentActivity);
                LinearLayout.LayoutParams linParams1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linParams1.setMargins(45, 5, 45, 15);

                layoutHorizontal1.setOrientation(LinearLayout.HORIZONTAL);
                layoutHorizontal1.setLayoutParams(linParams1);
                layoutHorizontal1.setId(View.generateViewId());

                LinearLayout.LayoutParams linParamsImage = new LinearLayout.LayoutParams(0,  ViewGroup.LayoutParams.MATCH_PARENT);
                linParamsImage.weight = 15;
                CardView imageColumn = new CardView(parentActivity);
                imageColumn.setRadius(15);
                imageColumn.setCardBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent));
                imageColumn.setLayoutParams(linParamsImage);
                imageColumn.setElevation(0);
                TileImageView image = new TileImageView(parentActivity);
                image.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageColumn.addView(image);

                // The image id "defaultPerson" (any case) selects the bundled silhouette. Any
                // other id is loaded through TileImageView.setImageURL with the image's face flag
                // and centre-cropped.
                if(s.getImage().getImageId().equalsIgnoreCase("defaultPerson")){
                    Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
                    Drawable drawable1 = new BitmapDrawable(getResources(), originalBitmap);
                    int color = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
                    Drawable wrappedDrawable = DrawableCompat.wrap(drawable1);
                    wrappedDrawable.setTint(color);
                    image.setImageDrawable(drawable1);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    image.setImageURL(parentActivity, s.getImage().getImageId(), s.getImage().isFace(), true, null);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                image.setId(View.generateViewId());
                image.postInvalidate();
                layoutHorizontal1.addView(imageColumn);

                LinearLayout textColumn = new LinearLayout(parentActivity);
                LinearLayout.LayoutParams linParamsText = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT);
                linParamsText.setMargins(10, 0, 10, 0);
                textColumn.setOrientation(LinearLayout.VERTICAL);
                linParamsText.weight = 85;
                textColumn.setLayoutParams(linParamsText);
                textColumn.setId(View.generateViewId());

                LinearLayout layoutHorizontal2 = new LinearLayout(parentActivity);
                LinearLayout.LayoutParams linParams2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0);
                linParams2.weight = 5;
                layoutHorizontal2.setLayoutParams(linParams2);

                LinearLayout.LayoutParams linParamsName = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT);
                linParamsName.weight = 5;
                TextView bankAccName = new TextView(parentActivity);
                bankAccName.setLayoutParams(linParamsName);
                bankAccName.setTextColor(normalTextColor);
                bankAccName.setTextSize(13);
                bankAccName.setTypeface(traderTitleFont);
                bankAccName.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                bankAccName.setId(View.generateViewId());
                SpannableStringBuilder cs1 = new SpannableStringBuilder();
                cs1.append(s.getName());
                bankAccName.setText(cs1);
                layoutHorizontal2.addView(bankAccName);

                TextView clientRef1 = new TextView(parentActivity);
                LinearLayout.LayoutParams linParamsClientRef = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT);
                linParamsClientRef.weight = 5;
                clientRef1.setLayoutParams(linParamsClientRef);
                clientRef1.setTextColor(normalTextColor);
                clientRef1.setTextSize(12);
                clientRef1.setTypeface(bodyDetailsFont);
                clientRef1.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                clientRef1.setId(View.generateViewId());
                SpannableStringBuilder cs2 = new SpannableStringBuilder();
                cs2.append(s.getPhoneNumber());
                clientRef1.setText(cs2);
                layoutHorizontal2.addView(clientRef1);

                textColumn.addView(layoutHorizontal2);

                TextView bankAccountType = new TextView(parentActivity);
                LinearLayout.LayoutParams linParamsAccountType = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0);
                linParamsAccountType.weight = 5;
                bankAccountType.setLayoutParams(linParamsAccountType);
                bankAccountType.setTextColor(normalTextColor);
                bankAccountType.setTextSize(12);
                bankAccountType.setTypeface(bodyDetailsFont);
                bankAccountType.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                bankAccountType.setGravity(Gravity.RIGHT | Gravity.START);
                bankAccountType.setId(View.generateViewId());
                SpannableStringBuilder cs3 = new SpannableStringBuilder();
                cs3.append(s.getStaffType());
                // A staff member matches an authoriser when country code, phone number and name
                // are all equal ignoring case. Only the first match counts: it appends ",  auth +
                // " and the formatted authority amount with commas turned into dots.
                for (TypeOfAuthoriser auth: request.getAuthorisers()){
                    if(s.getPhoneCountryCode().equalsIgnoreCase(auth.getPhoneCountryCode()) &&
                            s.getPhoneNumber().equalsIgnoreCase(auth.getPhoneNumber()) &&
                            s.getName().equalsIgnoreCase(auth.getName())){
                        cs3.append(", ").append(" auth + ").append(fmt.format(auth.getAuthAmount()).replace(",", "."));
                        break;
                    }
                }
                bankAccountType.setText(cs3);
                textColumn.addView(bankAccountType);

                layoutHorizontal1.addView(textColumn);
                supportingStaffList.addView(layoutHorizontal1);
            }
        } else {
            // With no support staff, a single one-line placeholder row is shown instead, with the
            // body font span covering the whole text.
            LinearLayout layoutHorizontal1 = new LinearLayout(parentActivity);
            LinearLayout.LayoutParams linParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutHorizontal1.setOrientation(LinearLayout.HORIZONTAL);
            linParams1.setMargins(30, 0, 15, 0);
            layoutHorizontal1.setLayoutParams(linParams1);
            layoutHorizontal1.setId(View.generateViewId());

            LinearLayout.LayoutParams linParamsText1 = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
            linParamsText1.weight = 10;
            TextView textColumn = new TextView(parentActivity);
            textColumn.setLayoutParams(linParamsText1);
            textColumn.setTextColor(normalTextColor);
            textColumn.setTextSize(13);
            textColumn.setTypeface(bodyDetailsFont);
            textColumn.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            SpannableStringBuilder cs0 = new SpannableStringBuilder();
            cs0.append("Not provided. (Can be added later)").setSpan(bodyFont, 0, cs0.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cs0.setSpan(bodyFont, cs0.length(), cs0.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textColumn.setText(cs0);
            textColumn.setMaxLines(1);
            layoutHorizontal1.addView(textColumn);

            supportingStaffList.addView(layoutHorizontal1);
        }

        statusAndResultsLayout.addView(supportingStaffList);

        //Display owner details
        LinearLayout businessOwnersList = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams linParams3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        businessOwnersList.setOrientation(LinearLayout.VERTICAL);
        businessOwnersList.setLayoutParams(linParams3);

        // Owner entries whose preferred name starts with "who owns ", "directors of" or "members
        // of " are skipped; every other owner gets a row.
        for (TypeOfOwnerRoleAndStatus s: request.getBusinessOwners()) {
            if(s.getPreferredName().startsWith("who owns ")
                    || s.getPreferredName().startsWith("directors of")
                    || s.getPreferredName().startsWith("members of ")
            ) continue;
            // Each owner row is a ConstraintLayout. It has an image card on the left spanning the
            // row height at a 1.5:1 ratio, the name and an identifier on the top line, and the
            // roles beneath.
            ConstraintLayout.LayoutParams linParams4 = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            linParams4.setMargins(45, 5, 45, 15);

            ConstraintLayout businessOwnerView = new ConstraintLayout(parentActivity);
            businessOwnerView.setLayoutParams(linParams4);
            TileImageView image2 = new TileImageView(parentActivity);
            image2.setId(View.generateViewId());
            image2.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            CardView imageColumn2 = new CardView(parentActivity);
            imageColumn2.setId(View.generateViewId());
            imageColumn2.setRadius(15);
            imageColumn2.setCardBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent));
            ConstraintLayout.LayoutParams linParamsImage = new ConstraintLayout.LayoutParams(
                    0, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            linParamsImage.dimensionRatio = "1.5:1";
            linParamsImage.horizontalWeight = 15;

            imageColumn2.setLayoutParams(linParamsImage);
            imageColumn2.setElevation(0);
            imageColumn2.setCardBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent));
            imageColumn2.addView(image2);

            // "defaultPerson" selects the silhouette and "defaultBusiness" the tinted business
            // drawable, both fit-centred. Any other id is loaded from its URL and centre-cropped.
            if(s.getImage().getImageId().equalsIgnoreCase("defaultPerson")){
                Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
                Drawable drawable2 = new BitmapDrawable(getResources(), originalBitmap);
                int color = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
                Drawable wrappedDrawable = DrawableCompat.wrap(drawable2);
                wrappedDrawable.setTint(color);
                image2.setImageDrawable(drawable2);
                image2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image2.setAdjustViewBounds(true);
            } else if(s.getImage().getImageId().equalsIgnoreCase("defaultBusiness")) {
                Drawable drawable2 = ContextCompat.getDrawable(parentActivity, R.drawable.ic_business);
                DrawableCompat.wrap(drawable2);
                DrawableCompat.setTint(drawable2, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));
                image2.setImageDrawable(drawable2);
                image2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image2.setAdjustViewBounds(true);
            } else {
                image2.setImageURL(parentActivity, s.getImage().getImageId(), s.getImage().isFace(), true, null);
                image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image2.setAdjustViewBounds(true);
            }

            image2.postInvalidate();

            businessOwnerView.addView(imageColumn2);

            TextView titleText = new TextView(parentActivity);
            ConstraintLayout.LayoutParams linParamsText3 = new ConstraintLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
            linParamsText3.horizontalWeight = 50;
            linParamsText3.rightMargin = 5;
            linParamsText3.leftMargin = 5;
            titleText.setLayoutParams(linParamsText3);
            titleText.setTextColor(normalTextColor);
            titleText.setTextSize(13);
            titleText.setTypeface(traderTitleFont);
            titleText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            titleText.setId(View.generateViewId());
            SpannableStringBuilder cs = new SpannableStringBuilder();
            cs.append(s.getPreferredName());
            titleText.setText(cs);

            businessOwnerView.addView(titleText);

            TextView idpassnum = new TextView(parentActivity);
            ConstraintLayout.LayoutParams linParamsIdText = new ConstraintLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
            linParamsIdText.horizontalWeight = 35;
            linParamsIdText.rightMargin = 5;
            linParamsIdText.leftMargin = 2;
            idpassnum.setLayoutParams(linParamsIdText);
            idpassnum.setTextColor(normalTextColor);
            idpassnum.setTextSize(12);
            idpassnum.setTypeface(bodyDetailsFont);
            idpassnum.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            idpassnum.setId(View.generateViewId());

            SpannableStringBuilder cs2 = new SpannableStringBuilder();
            // Fiduciaries show their ID or passport number. Other non-foreigners show their phone
            // number grouped by two inserted spaces: "0123456789" becomes "012345 6789", then "012
            // 345 6789". The second insert index is the new length minus 8, so the number needs at
            // least 7 characters. Foreigners with a date of birth show it as "dd MMM yyyy";
            // otherwise the column is empty.
            if(s.isFudiciary()){
                cs2.append(s.getIdOrPassportNumber());
            } else if(!s.isForeigner()){
                cs2.append(s.getPhoneNumber());
                cs2.insert(cs2.length() - 4, " ").insert(cs2.length() - 8, " ");
            } else if (s.isForeigner() && s.getDateOfBirth() != null){
                cs2.append(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(s.getDateOfBirth()));
            }

            idpassnum.setText(cs2);

            businessOwnerView.addView(idpassnum);

            TextView position = new TextView(parentActivity);
            ConstraintLayout.LayoutParams linParamsText2 = new ConstraintLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);
            linParamsText2.horizontalWeight = 85;
            linParamsText2.leftMargin = 20;
            position.setLayoutParams(linParamsText2);
            position.setTextColor(normalTextColor);
            position.setTextSize(12);
            position.setTypeface(bodyDetailsFont);
            position.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            position.setGravity(Gravity.RIGHT | Gravity.START);
            position.setId(View.generateViewId());
            SpannableStringBuilder cs3 = new SpannableStringBuilder();
            cs3.append(s.getRoles());
            // The same three-field, case-insensitive authoriser match as in the staff rows,
            // appending the auth amount to the roles.
            for (TypeOfAuthoriser auth: request.getAuthorisers()){
                if(s.getPhoneCountryCode().equalsIgnoreCase(auth.getPhoneCountryCode()) &&
                        s.getPhoneNumber().equalsIgnoreCase(auth.getPhoneNumber()) &&
                        s.getName().equalsIgnoreCase(auth.getName())){
                    cs3.append(", ").append(" auth + ").append(fmt.format(auth.getAuthAmount()).replace(",", "."));
                    break;
                }
            }
            // The roles text is split on commas, each piece is trimmed, and the pieces are
            // rejoined with ", ". This also collapses the double space of the auth suffix:
            // "Director,Shareholder,  auth + X" becomes "Director, Shareholder, auth + X".
            String[] sUserRoles = cs3.toString().split(",");
            if(sUserRoles.length > 0) {
                cs3 = new SpannableStringBuilder();
                for (int i = 0; i < sUserRoles.length; i++) {
                    if (i > 0) cs3.append(", ");
                    cs3.append(sUserRoles[i].trim());
                }
            }

            position.setText(cs3);

            businessOwnerView.addView(position);

            //constrain children to container
            ConstraintSet bOwnersSet = new ConstraintSet();
            // ConstraintSet.clone records the row's children by view id, which is why every child
            // got a generated id before this point. applyTo then installs the connections made
            // below.
            bOwnersSet.clone(businessOwnerView);
            bOwnersSet.connect(imageColumn2.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            bOwnersSet.connect(imageColumn2.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            bOwnersSet.connect(imageColumn2.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

            // The image's end and the title's start point at each other, as do the title's end and
            // the identifier's start. This forms one horizontal chain across the top of the row,
            // within which the horizontal weights of 15, 50 and 35 apply; the roles line runs from
            // the image's end to the parent's end, below the title.
            bOwnersSet.connect(imageColumn2.getId(), ConstraintSet.END, titleText.getId(), ConstraintSet.START, 0);

            bOwnersSet.connect(titleText.getId(), ConstraintSet.START, imageColumn2.getId(), ConstraintSet.END, 15);
            bOwnersSet.connect(titleText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);

            bOwnersSet.connect(titleText.getId(), ConstraintSet.END, idpassnum.getId(), ConstraintSet.START, 0);
            bOwnersSet.connect(titleText.getId(), ConstraintSet.BOTTOM, position.getId(), ConstraintSet.TOP, 0);

            bOwnersSet.connect(idpassnum.getId(), ConstraintSet.START, titleText.getId(), ConstraintSet.END, 0);
            bOwnersSet.connect(idpassnum.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            bOwnersSet.connect(idpassnum.getId(), ConstraintSet.BOTTOM, position.getId(), ConstraintSet.TOP, 0);

            bOwnersSet.connect(position.getId(), ConstraintSet.START, imageColumn2.getId(), ConstraintSet.END, 15);
            bOwnersSet.connect(position.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            bOwnersSet.connect(position.getId(), ConstraintSet.TOP, titleText.getId(), ConstraintSet.BOTTOM, 0);
            bOwnersSet.connect(position.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

            bOwnersSet.applyTo(businessOwnerView);

            businessOwnersList.addView(businessOwnerView);
        }

        ownersAndMandatesLayout.addView(businessOwnersList);

        // The settings block holds two plain text lines, one for the autopay flag and one for the
        // show-all-transactions flag.
        LinearLayout otherAccountSettingsLayout = new LinearLayout(parentActivity);
        otherAccountSettingsLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linParams5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        otherAccountSettingsLayout.setLayoutParams(linParams5);

        TextView autoPay = new TextView(parentActivity);
        ViewGroup.LayoutParams linParamsAutoPay = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        autoPay.setLayoutParams(linParamsAutoPay);
        autoPay.setTextColor(normalTextColor);
        autoPay.setTextSize(12);
        autoPay.setTypeface(bodyDetailsFont);
        autoPay.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        SpannableStringBuilder cs4 = new SpannableStringBuilder();
        cs4.append(request.isAutoPay() ? "Autopay selected" : "Autopay not selected");
        autoPay.setText(cs4);

        otherAccountSettingsLayout.addView(autoPay);

        TextView filterTransactions = new TextView(parentActivity);
        ViewGroup.LayoutParams linParamsFilter = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        filterTransactions.setLayoutParams(linParamsFilter);
        filterTransactions.setTextColor(normalTextColor);
        filterTransactions.setTextSize(12);
        filterTransactions.setTypeface(bodyDetailsFont);
        filterTransactions.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        SpannableStringBuilder cs5 = new SpannableStringBuilder();
        cs5.append(request.isShowErrorOrCancelledTransactions() ? "Show all transactions" : "Don't show all transactions");
        filterTransactions.setText(cs5);

        otherAccountSettingsLayout.addView(filterTransactions);
        accountSettingsLayout.addView(otherAccountSettingsLayout);

        Log.e("BID", "Request businessId " + request.getBusinessId());

    }

    /**
     * Converts a card line for the preview. Each digit becomes a letter (1 to "a" through 9 to
     * "i", and 0 to "j", the last table entry), and every other character is upper-cased. Example:
     * "Shop 12" gives "SHOP AB". An empty input returns "" after the first log call.
     */
    private String createCardText(String s) {
        String[] translation = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j"};
        StringBuilder strBuffer = new StringBuilder();
        Log.e("PRE", s);

        if(!s.isEmpty()) {
            for (int i = 0; i < s.length(); i++) {
                if (TextUtils.isDigitsOnly(s.subSequence(i, i + 1))) {
                    // Zero needs its own branch because digit minus one would give index -1;
                    // digits 1 to 9 map to indexes 0 to 8.
                    if(Integer.parseInt(s.subSequence(i, i + 1).toString()) == 0)
                        strBuffer.append(translation[9]);
                    else strBuffer.append(translation[Integer.parseInt(s.subSequence(i, i + 1).toString()) - 1]);
                } else {
                    strBuffer.append(s.subSequence(i, i + 1).toString().toUpperCase());
                }
            }
            Log.w("POST", strBuffer.toString());
            return strBuffer.toString();
        }
        return "";
    }

    /**
     * Places one marker on the given map and moves the camera onto it at zoom 15. The position is
     * chosen by comparing the map view's id with the three stored views, and the fixed fallback
     * coordinates stay only if none matches. title is the street line shown in the marker's info
     * window, which opens at once.
     */
    private void checkLocationandAddToMap(String title, GoogleMap gMap, MapView mMap) {
        LatLng pos = new LatLng(-23.0, 30.);
        if (mMap.getId() == deliveryMapView.getId()) {
            pos = deliveryMapPosition;
        } else if (mMap.getId() == registeredMapView.getId()) {
            pos = registeredMapPosition;
        } else if (mMap.getId() == physicalMapView.getId()) {
            pos = physicalMapPosition;
        }

        // A null position or map only logs, with the null position reported first when both apply.
        if (pos != null && gMap != null) {
            gMap.getUiSettings().setCompassEnabled(false);
            gMap.getUiSettings().setMyLocationButtonEnabled(false);
            gMap.getUiSettings().setRotateGesturesEnabled(false);

            // clear removes any earlier marker, so repeated calls leave exactly one.
            gMap.clear();

            // Marker size depends on screen density: below 350 dpi it is 40×60 px, from 350 to 399
            // dpi it is 30×47, otherwise 68×100. For example, 420 dpi keeps 68×100 and 320 dpi
            // gives 40×60.
            int dpi = getResources().getDisplayMetrics().densityDpi;
            int height = 100;
            int width = 68;

            Log.w("AddBusiness6", "Density dpi: " + dpi);

            if (dpi < 350) {
                height = 60;
                width = 40;
            } else if (dpi < 400) {
                height = 47;
                width = 30;
            }

            // The cast requires the marker drawable to be a BitmapDrawable. The bitmap is then
            // scaled to the chosen size without filtering.
            BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(parentActivity, R.drawable.ic_mapmarker);
            int h = height;
            int w = width;
            Bitmap b = drawable.getBitmap();
            Bitmap smallMarker = Bitmap.createScaledBitmap(b, w, h, false);

            gMap.addMarker(new MarkerOptions()
                    .position(pos)
                    .title(title)
                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))).showInfoWindow();

            gMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(pos)
                            .zoom(15).build()));

        } else {
            if (pos == null) {
                Log.w("MAP", "Position is null");
            } else {
                Log.w("MAP", "Map is not ready...");
            }
        }
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it requests the
     * permission with request code 1, first through a dialog when the system says a rationale
     * should be shown, and returns false at once without waiting for the answer.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(parentActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(parentActivity)
                        .setTitle("")
                        .setMessage("")
                        .setPositiveButton("Ok", (dialogInterface, i) -> ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1))
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(parentActivity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the whole file into one array. A length that does not fit in an int fails the length
     * check. Any exception inside the try, that one included, is wrapped in a new IOException, and
     * the file is closed in every case.
     */
    private static byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } catch (Exception ex) {
            throw new IOException(ex);
        } finally {
            f.close();
        }
    }

    /**
     * Empty, since the maps here are set up by lambdas passed to getMapAsync instead of through
     * this callback.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the activity's static loading mask one second after this page resumes.
        AddBusinessAccountActivity.loading_Mask.postDelayed(() -> {
            AddBusinessAccountActivity.loading_Mask.setVisibility(View.GONE);
        }, 1000);

        // The physical and delivery views had onCreate forwarded only when their blocks are shown.
        // Each view is therefore resumed in its own try, so an exception from one does not skip
        // the others, and all exceptions are dropped.
        try {
            registeredMapView.onResume();
        } catch (Exception e) {

        }
        try {
            physicalMapView.onResume();
        } catch (Exception e) {

        }
        try {
            deliveryMapView.onResume();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing mirrors onResume: each map view is paused separately, and exceptions are
        // dropped.
        try {
            deliveryMapView.onPause();
        } catch (Exception e) {
        }

        try {
            registeredMapView.onPause();
        } catch (Exception e) {
        }

        try {
            physicalMapView.onPause();
        } catch (Exception e) {
        }
    }

    private Point getScreenSize() {
        Display display = parentActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }
}
