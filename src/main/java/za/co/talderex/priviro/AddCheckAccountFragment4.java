/*
 * Builds the confirmation page for adding a check account from state the host
 * AddCheckAccountActivity already holds. onCreate copies the request, card object and models from
 * that activity, onCreateView inflates the layout whose id arrives in the arguments, and
 * onViewCreated fills every section in one pass. Those sections are the tile preview with its
 * balance after the card delivery fee, the card face and back with a tap-to-flip, a delivery map,
 * a QR code, and generated rows for staff and owners. The MapView receives lifecycle calls only
 * when the card delivery method is not NONE, the same test onViewCreated uses before creating it.
 */
package za.co.talderex.priviro;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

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
import java.util.Objects;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedCardViewModel;
import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfBusinessCheckAccountRequest;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.talderex.priviro.types.ZCard;
import za.co.talderex.priviro.types.ZTileListItem;
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;

/**
 * Host activity must be AddCheckAccountActivity, since onCreate casts getActivity() to it and
 * reads its request, card object, models and fee list directly.
 */
public class AddCheckAccountFragment4 extends Fragment implements OnMapReadyCallback {
    /**
     * Argument key for the layout resource id inflated in onCreateView; getInt returns 0 when the
     * key is absent, and inflating resource 0 throws.
     */
    private final String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Static, so every instance shares it; each onCreate overwrites it with the activity currently
     * hosting the fragment.
     */
    private static AddCheckAccountActivity parentActivity;
    /**
     * Set both by create and by onViewCreated, so it refers to the instance whose view was built
     * most recently, including one the framework recreated without calling create.
     */
    private static AddCheckAccountFragment4 thisFragment;
    private BZApplication state;
    private SharedPreferences sharedPreferences;

    /**
     * Holds the arguments bundle of the latest onCreate; being static, it is shared by all
     * instances.
     */
    private static Bundle pageData;
    static SharedAddBusinessCheckModel model;
    private SharedCardViewModel cardModel;


    private TextView cardLine1, cardLine2, cardExpiry, cardAccountNo, cardPAN, cardCVV;
    private TextView tileTitle, tileBalance;

    /**
     * Fee table from the host activity, scanned in onViewCreated for the entry whose description
     * equals the chosen card delivery option.
     */
    private List<LegalEntityAndFees> legalEntityAndFeesList;
    /**
     * Found in onViewCreated by the account id stored under "profileAccount" in the "initData"
     * bundle; later steps read its customer id, customer type and account id, so a match must
     * exist.
     */
    private ProfileAccount profileAccount;

    private TileImageView cardImage, tileImage;
    private ImageView cardFront, cardBack, cardQRCode, tileFlower;
    private ListView tileItems;
    private Context context;
    private MapView deliveryMapView;
    private GoogleMap googleMapDelivery;
    /**
     * Stays null unless the delivery address has both a non-zero latitude and a non-zero
     * longitude; while null, checkLocationandAddToMap logs a warning and places no marker.
     */
    private LatLng deliveryMapPosition;
    private TypeOfBusinessCheckAccountRequest request;
    private ZCard cardObject;
    private ConstraintLayout cardImageLayout;

    /**
     * Box from about 35.7°S 9.1°E to 8.7°S 49.5°E that limits the camera target, applied only when
     * the dark theme styles the delivery map.
     */
    private static final LatLngBounds BOUNDS_SOUTHERN_AFRICA = new LatLngBounds(
            new LatLng(-35.749314, 9.082195),
            new LatLng(-8.682687, 49.537096));

    /**
     * Set in onCreateView before the view exists, because onViewCreated uses normalTextColor for
     * every label it creates in code.
     */
    private int normalTextColor, formIconColorTint, subToolbarBackground;


    /**
     * The bundle must carry the content_view layout id and an "initData" bundle holding the
     * "profileAccount" long, since onCreateView and onViewCreated read both without checking.
     */
    public static AddCheckAccountFragment4 create(Bundle bundle) {
        thisFragment = new AddCheckAccountFragment4();
        thisFragment.setArguments(bundle);
        return thisFragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments then come back from the saved state rather than through create.
     */
    public AddCheckAccountFragment4() {}

    /**
     * Reads the host's fields once, so onCreate must run after the activity has set request,
     * cardObject, cardModel and model. A later reassignment of those activity fields is not seen
     * here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = (AddCheckAccountActivity) getActivity();
        pageData = getArguments();
        request = parentActivity.request;
        cardObject = parentActivity.cardObject;
        cardModel = parentActivity.cardModel;
        model = parentActivity.model;
    }

    /**
     * The stored context is later passed to the tile list adapter.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * The check matches the one in onViewCreated that called onCreate on the MapView, so the map
     * is paused only when it was set up; cardObject comes from onCreate and must be non-null here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)) {
            deliveryMapView.onPause();
        }
    }

    /**
     * Reads the "theme" preference, defaulting to "DARK", and fills the three colour fields from
     * resources before the layout is inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState  ) {
        sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(parentActivity);
        String theme = sharedPreferences.getString("theme", "DARK");
        if(theme.equals("LIGHT")){
            normalTextColor = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
            subToolbarBackground = ContextCompat.getColor(parentActivity,R.color.colorSubToolbarBackgroundDark);

        } else {
            normalTextColor = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
            subToolbarBackground = ContextCompat.getColor(parentActivity,R.color.colorSubToolbarBackgroundDark);

        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                getArguments().getInt(PARAM_CONTENT_VIEW), container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-points the static reference at this instance, which covers fragments restored by the
        // framework rather than built through create.
        thisFragment = this;


        cardLine1 = view.findViewById(R.id.card_line1);
        cardLine2 = view.findViewById(R.id.card_line2);
        cardExpiry = view.findViewById(R.id.card_expire);
        cardAccountNo = view.findViewById(R.id.back_acc_number);
        cardPAN = view.findViewById(R.id.card_pan);
        cardCVV = view.findViewById(R.id.cvv);
        tileTitle = view.findViewById(R.id.title_check);
        tileBalance = view.findViewById(R.id.accountBalance_check);

        cardImage = view.findViewById(R.id.cardImage);
        tileImage = view.findViewById(R.id.tile_image);
        cardFront = view.findViewById(R.id.cardimagefront);
        cardBack = view.findViewById(R.id.cardimageback);
        cardQRCode = view.findViewById(R.id.qrcode_display);
        tileFlower = view.findViewById(R.id.tile_icon_check);
        cardImageLayout = view.findViewById(R.id.card);
        deliveryMapView = view.findViewById(R.id.delivery_map);
        tileItems = view.findViewById(R.id.tilelistitems);

        TextView addressLine1 = view.findViewById(R.id.selected_delivery_address_1);
        TextView addressLine2 = view.findViewById(R.id.selected_delivery_address_2);
        TextView addressLine3 = view.findViewById(R.id.selected_delivery_address_3);
        TextView addressLine4 = view.findViewById(R.id.selected_delivery_address_4);

        // These three views are looked up in the activity's layout, not the fragment's, so that
        // layout must contain them.
        EditText inputText = parentActivity.findViewById(R.id._inputText);
        TextView accountName = parentActivity.findViewById(R.id.account_name);
        TextView accountBalance = parentActivity.findViewById(R.id.account_balance);


        // MapView.onCreate needs a bundle, so a fresh empty one is used when there is no saved
        // state.
        Bundle mapViewSavedInstanceState;
        if (savedInstanceState == null) {
            mapViewSavedInstanceState = new Bundle();
        } else {
            mapViewSavedInstanceState = savedInstanceState;
        }


        state = (BZApplication) parentActivity.getApplicationContext();

        // The terms label is loaded here. The activity's NestedScrollView then gets a touch
        // listener that returns true, consuming every touch, and its parents are asked not to
        // intercept touches while this page is shown.
        String termsText = requireActivity().getResources().getString(R.string.register_business_terms_and_conditions_label);
        ((NestedScrollView) parentActivity.findViewById(R.id.scroll)).setOnTouchListener( ( v,  event) -> true);
        ((NestedScrollView) parentActivity.findViewById(R.id.scroll)).requestDisallowInterceptTouchEvent(true);

        SpannableString spannableString = new SpannableString(termsText);
        spannableString.setSpan(new UnderlineSpan(), termsText.toLowerCase().indexOf("terms"), termsText.length(), 0);

        TileImageView parentEntityLogo = parentActivity.findViewById(R.id.entity_logo);
        TileImageView entityLogo = view.findViewById(R.id.entity_logo);
        TextView tileConfirmHeader = view.findViewById(R.id.tile_confirm_view_header);
        TextView cardHeader = view.findViewById(R.id.card_header);

        // Submitting is allowed as soon as this page is shown.
        parentActivity.submitButton.setEnabled(true);

        // Linear search over the customer's profile accounts for the id stored in initData,
        // defaulting to 0 when the key is missing. The search stops at the first match and leaves
        // profileAccount null when nothing matches.
        Bundle initData = getArguments().getBundle("initData");
        for(za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount entityAccount
                : ((BZApplication) getActivity().getApplicationContext()).getCustomerProfile().getProfileAccounts() ) {
            if(entityAccount.getAccountid().equals(initData.getLong("profileAccount", 0L))){
                // Wraps the matched entity with an empty byte array and the logged-in user's id.
                profileAccount = new ProfileAccount(entityAccount, new byte[0], AccountsActivity.loggedInUser.getUserID());
                break;
            }
        }

        // Both headers insert the request's account name into format strings from resources.
        tileConfirmHeader.setText(String.format(parentActivity.getResources().getString(R.string.addaccount_confirm_canvastileandcard_header), request.getName()));
        cardHeader.setText(String.format(getResources().getString(R.string.addaccount_confirm_cardlook_header), request.getName()));


        // Bitmap source is the request's picture bytes when present and non-empty. Otherwise it is
        // whatever bitmap the activity's entity logo already shows, which must then be a
        // BitmapDrawable.
        Bitmap b;

        if(request.getAccountPicture() == null || request.getAccountPicture().length == 0){
            BitmapDrawable drawable = (BitmapDrawable) parentEntityLogo.getDrawable();

            boolean isNull = (drawable == null);
            Log.e("IMAGE", "Is it null? "+isNull);

            b = drawable.getBitmap();
        }else {
            boolean isNull = (request.getAccountPicture() == null);
            Log.e("IMAGE", "Is it null? "+isNull);

            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so the stored
            // picture must be a valid image for the copy below to work.
            b = BitmapFactory.decodeByteArray(request.getAccountPicture(), 0, request.getAccountPicture().length);
        }
        // Makes a mutable copy at 2 bytes per pixel (RGB_565) on low-RAM devices and 4 (ARGB_8888)
        // elsewhere. A 200×200 logo therefore takes 80,000 rather than 160,000 bytes.
        final Bitmap mutableBitmap = b.copy( ((ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE)).
                isLowRamDevice() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888, true);



        legalEntityAndFeesList = parentActivity.legalEntityAndFees;

        // The first tile entry is the opening transfer, shown as a credit of the full transfer
        // amount dated now.
        List<ZTileListItem> tileListItems = new ArrayList<>();
        ZTileListItem cashInItem = new ZTileListItem();
        cashInItem.setAmount(request.getTransferAmount());

        // Receives the name of the profile account whose id equals the transfer-from id. If none
        // matches it stays empty and the description reads " transfer".
        String accountNo = "";
        for(int i = 0; i< state.getCustomerProfile().getProfileAccounts().size(); i++){
            if (state.getCustomerProfile().getProfileAccounts().get(i).getAccountid().longValue() == request.getTransferFromAccountId()){
                accountNo = state.getCustomerProfile().getProfileAccounts().get(i).getName();
                break;
            }
        }

        cashInItem.setDescription(String.format("%s transfer", accountNo));


        cashInItem.setDate(new Date());
        cashInItem.setPlus(true);
        tileListItems.add(cashInItem);

        // Starts at zero so that no fee line is added and the balance equals the transfer amount
        // when no fee matches.
        BigDecimal amount = BigDecimal.valueOf(0);
        for(LegalEntityAndFees entityFee: legalEntityAndFeesList){
            // Only fee entries for the customer owning the selected profile account are
            // considered.
            if(entityFee.getCustomerId() == profileAccount.getCustomerid().longValue()){
                for(AccountTypeAndFee typeAndFee : entityFee.getAccountTypeAndFees()){
                    for(TransactionFee transactionFee : typeAndFee.getFees()){
                        Log.e("FRAG4", transactionFee.toString());
                        Log.e("FRAG4",transactionFee.getDescription()+" "+transactionFee.getAmount().toPlainString()+" "+transactionFee.getFeeType().getText());
                        // break leaves only the innermost fee loop; other account types and
                        // entities are still scanned, so a later matching description overwrites
                        // amount and the last match wins.
                        if(transactionFee.getDescription().equals(request.getCardDeliveryOption())) {
                            amount = transactionFee.getAmount();
                            break;
                        }
                    }
                }
            }
        }
        // A positive fee adds a debit line with the negated amount, so a fee of 150 appears as
        // -150 with plus set to false; a zero fee adds nothing.
        if(amount.compareTo(BigDecimal.ZERO) > 0){
            ZTileListItem freeItem = new ZTileListItem();
            freeItem.setDate(new Date());
            freeItem.setAmount(amount.negate());
            freeItem.setDescription("Card delivery");
            freeItem.setPlus(false);
            tileListItems.add(freeItem);
        }

        Locale curLocale = Locale.getDefault();
        // A logged-in user with idd 27 gets en_ZA currency formatting; every other user gets the
        // device's default locale.
        if(AccountsActivity.loggedInUser.getIdd() == 27)  curLocale = new Locale("en", "ZA");
        NumberFormat fmt = NumberFormat.getCurrencyInstance(curLocale);
        // Zero fraction digits with FLOOR rounding show whole units only, so 850.50 is shown as
        // 850.
        fmt.setMaximumFractionDigits(0);
        fmt.setMinimumFractionDigits(0);
        fmt.setRoundingMode(RoundingMode.FLOOR);

        // The activity's input field is hidden and its current text becomes the shown account
        // name; hiding the field does not clear its text.
        inputText.setVisibility(View.GONE);
        accountName.setText(inputText.getText());
        // Balance is transfer minus fee, computed in double. A transfer of 1000 with a fee of
        // 149.50 gives 850.5, shown as 850. Any comma the formatter emits is replaced by a dot, so
        // 1,250 shows as 1.250.
        accountBalance.setText(fmt.format(request.getTransferAmount().doubleValue() - amount.doubleValue()).replace(",","."));
        // The tile shows the same figure as the activity header.
        tileBalance.setText(fmt.format(request.getTransferAmount().doubleValue() - amount.doubleValue()).replace(",","."));
        tileItems.setAdapter(new TileTaskListAdapter(context, R.layout.tile_listview_view, tileListItems));

        // The activity logo and the tile image share the one mutable bitmap, so both always show
        // the same picture.
        parentEntityLogo.setImageBitmap(mutableBitmap);
        tileImage.setImageBitmap(mutableBitmap);

        parentEntityLogo.requestLayout();
        tileImage.requestLayout();

        LinearLayout accountSettingsLayout = view.findViewById(R.id.account_settings);
        ConstraintLayout tileLayout = view.findViewById(R.id.tile_layout_layout);
        LinearLayout cardStatusLayout = view.findViewById(R.id.card_status);


        // Typeface.createFromAsset throws when the font file is missing from the assets.
        Typeface regularFont = Typeface.createFromAsset(
                parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");

        Typeface boldFont = Typeface.createFromAsset(
                parentActivity.getAssets(), "fonts/Roboto-Bold.ttf");

        Log.w("CARD_DELIVERY", cardObject.getCardDeliveryMethod().getText());
        // Card preview, delivery address and map are built only when a delivery method other than
        // NONE was chosen; otherwise the else branch hides those sections.
        if(cardObject != null && !cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)) {
            Log.w("CARDIMAGE", "Card Image size: " + cardObject.getImage().getImageBytes().length);
            // Card artwork is decoded from the bytes stored on the card object.
            Bitmap bmap = BitmapFactory.decodeByteArray(cardObject.getImage().getImageBytes(), 0, cardObject.getImage().getImageBytes().length);

            cardImage.setImageBitmap(bmap);

            // Number, account, expiry and CVV fields get fixed strings; only the two name lines
            // come from the card object.
            cardPAN.setText("0000 0000 0000 0000");
            cardLine1.setText(cardObject.getCardLine1());
            cardLine2.setText(cardObject.getCardLine2());

            cardAccountNo.setText("8800000000000");
            cardExpiry.setText("99/99");
            cardCVV.setText("XXX");

            // Runs 500 ms later to give the asynchronous map callback below time to set
            // googleMapDelivery. If that has not happened yet, the call only logs. The pickup
            // method titles the marker with the complex, the others with the street.
            deliveryMapView.postDelayed(() -> {
                if (cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.PICKUP)) {
                    checkLocationandAddToMap(cardObject.getDeliveryAddress().getComplex(), googleMapDelivery, deliveryMapView);
                } else {
                    checkLocationandAddToMap(cardObject.getDeliveryAddress().getStreet(), googleMapDelivery, deliveryMapView);
                }
            }, 500);

            // The MapView needs onCreate and onResume forwarded before it draws; the lifecycle
            // overrides at the end keep forwarding under the same condition.
            deliveryMapView.onCreate(mapViewSavedInstanceState);
            deliveryMapView.onResume();

            // A position is kept only when neither coordinate is exactly zero; otherwise
            // deliveryMapPosition stays null and no marker is placed.
            if (cardObject.getDeliveryAddress().getLatitude() != 0.0d && cardObject.getDeliveryAddress().getLongitude() != 0.0d) {
                deliveryMapPosition = new LatLng(cardObject.getDeliveryAddress().getLatitude(), cardObject.getDeliveryAddress().getLongitude());
            }

            // Any exception from initialising the Maps SDK is printed and ignored, and setup
            // continues.
            try {
                MapsInitializer.initialize(parentActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stores the map for the delayed marker call. The night style, camera bounds, no-op
            // click listener and disabled gestures are applied only when the theme preference is
            // "DARK", so the light theme keeps default map behaviour.
            deliveryMapView.getMapAsync(googleMap -> {
                googleMapDelivery = googleMap;


                if(sharedPreferences.getString("theme", "DARK").equals("DARK")) {
                    googleMapDelivery.setMapStyle(MapStyleOptions.loadRawResourceStyle(parentActivity, R.raw.map_nightmode));
                    googleMapDelivery.setLatLngBoundsForCameraTarget(BOUNDS_SOUTHERN_AFRICA);
                    googleMapDelivery.setOnMapClickListener(latLng -> {
                    });
                    UiSettings settings = googleMapDelivery.getUiSettings();
                    settings.setMyLocationButtonEnabled(false);
                    settings.setAllGesturesEnabled(false);
                    settings.setScrollGesturesEnabled(false);
                    settings.setMapToolbarEnabled(false);
                }
            });

            // Address line 1
            if (!TextUtils.isEmpty(cardObject.getDeliveryAddress().getComplex())) {
                addressLine1.setText(cardObject.getDeliveryAddress().getComplex());
            }

            // Address line 2
            if (!TextUtils.isEmpty(cardObject.getDeliveryAddress().getStreet())) {
                addressLine2.setText(cardObject.getDeliveryAddress().getStreet());
            }

            // Address suburb
            if (!TextUtils.isEmpty(cardObject.getDeliveryAddress().getSuburb())) {
                addressLine3.setText(cardObject.getDeliveryAddress().getSuburb());
            }

            // The fourth line needs both postal code and province and reads "code, province", for
            // example "0001, Gauteng".
            if (!TextUtils.isEmpty(cardObject.getDeliveryAddress().getCode()) && !TextUtils.isEmpty(cardObject.getDeliveryAddress().getProvince())){
                addressLine4.setText(String.format("%s, %s", cardObject.getDeliveryAddress().getCode(), cardObject.getDeliveryAddress().getProvince()));
            }

            //Below is code that enables the flipping of the card
            FlipAnimation flipAnimation = new FlipAnimation(cardBack, cardFront);

            // Each single tap reverses and restarts the same FlipAnimation on cardFront, choosing
            // the direction from cardFront's visibility; the double-tap handler does nothing.
            cardImageLayout.setOnClickListener(
                    new DoubleClickListener() {
                        @Override
                        void clicked(View v) {
                            flipAnimation.reverse();
                            TextView cardInstruction = view.findViewById(R.id.card_instruction);
                            if (cardFront.getVisibility() == View.VISIBLE) {
                                cardFront.startAnimation(flipAnimation);
                                // The front texts are hidden 50 ms into the flip and the back
                                // texts shown at 450 ms, so the swap happens while the animation
                                // is under way.
                                cardFront.postDelayed(() -> {
                                    cardImage.setVisibility(View.GONE);
                                    view.findViewById(R.id.card_text_front).setVisibility(View.GONE);
                                }, 50);
                                cardBack.postDelayed(() -> {
                                    view.findViewById(R.id.card_text_back).setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.card_cvv_back).setVisibility(View.VISIBLE);

                                }, 450);
                                cardInstruction.setText("Tap on card image to see front");

                            } else {
                                cardFront.startAnimation(flipAnimation);
                                // Reverse order of the branch above: back texts disappear at 50
                                // ms, and the card image and front texts return at 450 ms.
                                cardFront.postDelayed(() -> {
                                    view.findViewById(R.id.card_text_back).setVisibility(View.GONE);
                                    view.findViewById(R.id.card_cvv_back).setVisibility(View.GONE);
                                }, 50);
                                cardBack.postDelayed(() -> {
                                    cardImage.setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.card_text_front).setVisibility(View.VISIBLE);
                                }, 450);
                                cardInstruction.setText("Tap on card image to see back");
                            }
                        }

                        @Override
                        void onDoubleClick(View v) {

                        }
                    }
            );

            // Starts on the front, so the hint invites a tap to see the back, and the card and
            // delivery sections are made visible.
            TextView cardInstruction = view.findViewById(R.id.card_instruction);
            cardInstruction.setText("Tap on card image to see back");
            cardImageLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.card_delivery_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.card_instruction).setVisibility(View.VISIBLE);
            TextView cardDelivery = view.findViewById(R.id.card_delivery_text);
            // Pickup shows "Collect card"; within this branch any other method is not NONE, so it
            // shows the courier label.
            if(cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.PICKUP)){
                cardDelivery.setText(String.format("Collect card"));
            } else if (!cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE) ) {
                cardDelivery.setText(String.format("Card courier delivery"));
            }
        } else {
            // Without a card, the card, delivery and info-bar sections are hidden and a generated
            // label explains that a card can be ordered later.
            cardImageLayout.setVisibility(View.GONE);
            view.findViewById(R.id.card_delivery_layout).setVisibility(View.GONE);
            view.findViewById(R.id.infobar_business_8).setVisibility(View.GONE);
            view.findViewById(R.id.card_instruction).setVisibility(View.GONE);

            TextView interestValueLabelForNoIndividual_1 = new TextView(parentActivity);
            interestValueLabelForNoIndividual_1.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            interestValueLabelForNoIndividual_1.setTextColor(normalTextColor);
            interestValueLabelForNoIndividual_1.setTextSize(15.0F);
            interestValueLabelForNoIndividual_1.setTypeface(regularFont);
            interestValueLabelForNoIndividual_1.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);

            SpannableStringBuilder label_1 = new SpannableStringBuilder();
            label_1.append("Not required - can be ordered later.");

            interestValueLabelForNoIndividual_1.setText(label_1);
            cardStatusLayout.addView(interestValueLabelForNoIndividual_1);
            cardStatusLayout.requestLayout();
            cardStatusLayout.invalidate();
        }

        // The owners section stays visible only when the starting intent's action names adding a
        // check account to an existing business, so that intent must carry an action.
        if(!parentActivity.getIntent().getAction().equals("za.co.talderex.addCheckToExistingBusiness")) {
            view.findViewById(R.id.infobar_business_10).setVisibility(View.GONE);
            view.findViewById(R.id.owners_and_mandates).setVisibility(View.GONE);
        }
        //Add text to account card tile and settings
        TextView accountType = view.findViewById(R.id.account_type);
        TextView accountNumber = view.findViewById(R.id.account_number);
        TextView branchCodeText = view.findViewById(R.id.account_bc_branch);
        TextView accountOpenedDate = view.findViewById(R.id.account_bc_opened);
        ImageView qrCodeDisplayCheck = view.findViewById(R.id.qrcode_bc_display);
        ImageView flowerDisplayCheck = view.findViewById(R.id.flower_bc_display);

        TextView backAccountNumber = view.findViewById(R.id.back_acc_number);
        TextView accountBranch = view.findViewById(R.id.account_branch);
        ImageView flowerDisplay = view.findViewById(R.id.flower_display);
        ImageView qrCodeDisplay = view.findViewById(R.id.qrcode_display);

        // Reads as "<customer type> <account type> Account", using the display text of both enums.
        accountType.setText(String.format("%s %s Account", profileAccount.getCustomerTypeType().getText(),
                request.getAccountType().getText()));
        // Number and branch views are filled but hidden, since the account number does not exist
        // until the request is confirmed.
        accountNumber.setText("To be displayed after confirm");
        accountNumber.setVisibility(View.GONE);
        branchCodeText.setVisibility(View.GONE);
        backAccountNumber.setVisibility(View.GONE);
        accountBranch.setVisibility(View.GONE);

        backAccountNumber.setText("Account No: Will be displayed after confirm");
        accountBranch.setText("888000");
        branchCodeText.setText("Branch code: 888000");
        // The opened date is today, formatted with the pattern in the date_transaction_format
        // string and the default locale.
        accountOpenedDate.setText(String.format("opened %s",
                new SimpleDateFormat(getResources().getString(R.string.date_transaction_format), Locale.getDefault()).format(new java.util.Date())));
        // The QR code and flower of the bc settings panel are hidden, while those on the card back
        // are shown.
        qrCodeDisplayCheck.setVisibility(View.GONE);
        flowerDisplayCheck.setVisibility(View.GONE);

        qrCodeDisplay.setVisibility(View.VISIBLE);
        flowerDisplay.setVisibility(View.VISIBLE);


        // Payload is "a:" plus the profile account id, then ";b:888000"; an account id of 42 gives
        // "a:42;b:888000".
        StringBuilder qrCodeDataBuilder = new StringBuilder("a:");
        qrCodeDataBuilder.append(profileAccount.getAccountid() ).append(";b:").append("888000");

        //Add a QR code to the settings screen
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            Map<EncodeHintType, Object> hintMap = new HashMap<>();
            // Highest error correction level and zero quiet zone, encoded at 160×160 pixels.
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hintMap.put(EncodeHintType.MARGIN, 0);

            BitMatrix bitMatrix = multiFormatWriter.encode(qrCodeDataBuilder.toString(), BarcodeFormat.QR_CODE, 160, 160, hintMap);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();

            //Generate a bitmap containing the QR code
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);

            qrCodeDisplay.setImageBitmap(bitmap);
            // FIT_XY stretches the 160×160 bitmap to the view's bounds.
            qrCodeDisplay.setScaleType(ImageView.ScaleType.FIT_XY);

        } catch (WriterException e) {
            // If encoding fails, the stack trace is printed and the QR view keeps no new image.
            e.printStackTrace();
        }


        // Unlike the owners list below, the staff list is not null-checked, so the request must
        // supply at least an empty list.
        if(request.getStaffList().isEmpty()){
            TextView interestValueLabelForNoIndividual_1 = new TextView(parentActivity);
            interestValueLabelForNoIndividual_1.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            interestValueLabelForNoIndividual_1.setTextColor(normalTextColor);
            interestValueLabelForNoIndividual_1.setTextSize(14.0F);
            interestValueLabelForNoIndividual_1.setTypeface(regularFont);
            interestValueLabelForNoIndividual_1.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);

            SpannableStringBuilder label_1 = new SpannableStringBuilder();
            label_1.append("None specified.  Can be added from the tile menu later.");

            interestValueLabelForNoIndividual_1.setText(label_1);

            LinearLayout layout = view.findViewById(R.id.status_and_result);

            layout.addView(interestValueLabelForNoIndividual_1);
            layout.requestLayout();
        }else{
            //Create staff layout
            int cardId, nameId, roleId;
            // One vertical container holds a ConstraintLayout row per staff member and is added to
            // status_and_result once at the end.
            LinearLayout staffLayout = new LinearLayout(parentActivity);
            staffLayout.setLayoutParams( new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            staffLayout.setOrientation(LinearLayout.VERTICAL);

            for (TypeOfAccountStaffAndStatus staff : request.getStaffList()) {
                ConstraintLayout staffElementLayout = new ConstraintLayout(parentActivity);
                // Generated ids are needed because a ConstraintSet refers to child views only by
                // id.
                staffElementLayout.setId(View.generateViewId());

                //Staff profile card view
                CardView staffProfileCard = new CardView(parentActivity);
                cardId = View.generateViewId();
                staffProfileCard.setId(cardId);
                staffProfileCard.setRadius(10);
                staffProfileCard.setCardBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent));
                // A 0×0 size leaves sizing to the constraints: width is 15% of the row and height
                // follows the 4:3 width-to-height ratio. A 1000 px row gives a 150 px wide, 112.5
                // px tall card.
                staffProfileCard.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                staffProfileCard.setElevation(0);

                //Staff profile image
                TileImageView staffProfileImage = new TileImageView(parentActivity);
                staffProfileImage.setLayoutParams( new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
                int elementId = View.generateViewId();
                staffProfileImage.setId(elementId);
                staffProfileCard.addView(staffProfileImage);

                // The image id "defaultPerson" (any case) gives a tinted silhouette; any other id
                // is loaded through TileImageView.setImageURL and cropped to fill.
                if (staff.getImage().getImageId().equalsIgnoreCase("defaultPerson")) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                    int color = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
                    DrawableCompat.wrap(drawable).setTint(color);
                    staffProfileImage.setImageDrawable(drawable);
                    staffProfileImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    staffProfileImage.setImageURL(parentActivity, staff.getImage().getImageId(), staff.getImage().isFace(),
                                    true, null);
                    staffProfileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                staffProfileImage.postInvalidate();
                staffElementLayout.addView(staffProfileCard);

                //Staff name text view
                TextView staffNameView = new TextView(parentActivity);
                nameId = View.generateViewId();
                staffNameView.setId(nameId);
                staffNameView.setTextColor(normalTextColor);
                staffNameView.setTextSize(14.0F);
                staffNameView.setTypeface(regularFont);
                staffNameView.setGravity(Gravity.BOTTOM|Gravity.START);
                staffNameView.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
                SpannableStringBuilder staffNameBuilder = new SpannableStringBuilder();
                // Builds "name (phone)". The chained inserts then add a space 4 characters from
                // the end, and another 8 from the end of the lengthened text, splitting the last
                // six digits into groups of three.
                staffNameBuilder.append(staff.getName()).append(" (").append(staff.getPhoneNumber()).append(")");

                // Worked example: "Ann (0821234567)" becomes "Ann (0821234 567)" and then "Ann
                // (0821 234 567)". The second index is taken after the first insert because the
                // chain evaluates left to right.
                staffNameBuilder.insert(staffNameBuilder.length() - 4, " ").insert(staffNameBuilder.length() - 8, " ");


                CustomTypefaceSpan boldTypefaceSpan = new CustomTypefaceSpan("", boldFont);
                CustomTypefaceSpan regularTypefaceSpan = new CustomTypefaceSpan("", regularFont);

                // Bold covers only the name, from 0 up to the first " (", which the append above
                // guarantees exists.
                staffNameBuilder.setSpan(boldTypefaceSpan, 0, staffNameBuilder.toString().indexOf(" ("), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                staffNameView.setText(staffNameBuilder);

                staffElementLayout.addView(staffNameView);

                //Staff role text view
                TextView staffRoleView = new TextView(parentActivity);
                roleId = View.generateViewId();
                staffRoleView.setId(roleId);
                staffRoleView.setTextColor(normalTextColor);
                staffRoleView.setTextSize(13.0F);
                staffRoleView.setTypeface(regularFont);
                staffRoleView.setGravity(Gravity.TOP|Gravity.START);
                staffRoleView.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);


                SpannableStringBuilder staffRole = new SpannableStringBuilder();
                staffRole.append(staff.getStaffType());

                staffRole.setSpan(regularTypefaceSpan, 0, staffRole.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                staffRoleView.setText(staffRole);

                staffElementLayout.addView(staffRoleView);

                //Configure the constraints
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.connect(cardId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 25);
                constraintSet.connect(cardId, ConstraintSet.END, nameId, ConstraintSet.START, 12);
                constraintSet.connect(cardId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 12);
                constraintSet.constrainPercentWidth(cardId, 0.15f); //Set to be 15% of the display.
                constraintSet.setDimensionRatio(cardId,"4:3");

                constraintSet.connect(nameId, ConstraintSet.START, cardId, ConstraintSet.END);
                constraintSet.connect(nameId, ConstraintSet.TOP, cardId, ConstraintSet.TOP);
                constraintSet.connect(nameId, ConstraintSet.BOTTOM, roleId, ConstraintSet.TOP);
                constraintSet.connect(nameId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                constraintSet.constrainPercentWidth(nameId, 0.85f); //Set to be 85% of the display.

                constraintSet.connect(roleId, ConstraintSet.START, nameId, ConstraintSet.START);
                constraintSet.connect(roleId, ConstraintSet.TOP, nameId, ConstraintSet.BOTTOM);
                constraintSet.connect(roleId, ConstraintSet.BOTTOM, cardId, ConstraintSet.BOTTOM);
                constraintSet.connect(roleId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                // Applied after all three children are added, since applyTo only affects existing
                // children with the given ids.
                constraintSet.applyTo(staffElementLayout);

                staffLayout.addView(staffElementLayout);
            }

            LinearLayout layout = view.findViewById(R.id.status_and_result);

            layout.addView(staffLayout);
            layout.requestLayout();
        }

        //Owners and mandates
        if(request.getOwners() == null || request.getOwners().isEmpty()){
            TextView interestValueLabelForNoIndividual_1 = new TextView(parentActivity);
            interestValueLabelForNoIndividual_1.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            interestValueLabelForNoIndividual_1.setTextColor(normalTextColor);
            interestValueLabelForNoIndividual_1.setTextSize(14.0F);
            interestValueLabelForNoIndividual_1.setTypeface(regularFont);
            interestValueLabelForNoIndividual_1.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);

            SpannableStringBuilder label_1 = new SpannableStringBuilder();
            label_1.append("None specified.  Can be added from the tile menu later.");

            interestValueLabelForNoIndividual_1.setText(label_1);

            LinearLayout layout = view.findViewById(R.id.owners_and_mandates);

            layout.addView(interestValueLabelForNoIndividual_1);
            layout.requestLayout();
            layout.postInvalidate();

        }else{
            int cardId, nameId, roleId;

            LinearLayout ownersLayout;
            ownersLayout = new LinearLayout(parentActivity);
            ownersLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ownersLayout.setOrientation(LinearLayout.VERTICAL);

            for (TypeOfOwnerRoleAndStatus owner : request.getOwners()) {
                // Owners whose preferred name starts with any of these three prefixes get no row.
                if(owner.getPreferredName().startsWith("who owns ") || owner.getPreferredName().startsWith("directors of") || owner.getPreferredName().startsWith("members of ")){
                    continue;
                }
                ConstraintLayout ownerElementLayout = new ConstraintLayout(parentActivity);
                ownerElementLayout.setId(View.generateViewId());

                //Owner profile card view
                CardView ownerProfileCard = new CardView(parentActivity);
                cardId = View.generateViewId();
                ownerProfileCard.setId(cardId);
                ownerProfileCard.setRadius(10);
                ownerProfileCard.setCardBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent));
                ownerProfileCard.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                ownerProfileCard.setElevation(0);

                //Owner profile image
                TileImageView ownerProfileImage = new TileImageView(parentActivity);
                ownerProfileImage.setLayoutParams( new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
                int elementId = View.generateViewId();
                ownerProfileImage.setId(elementId);
                ownerProfileCard.addView(ownerProfileImage);

                // Three image cases: a non-fiduciary with the default id gets the tinted
                // silhouette, and any fiduciary gets the tinted business icon whatever its image
                // id. Everyone else has their image loaded by id.
                if(!owner.isFudiciary() && owner.getImage().getImageId().equalsIgnoreCase("defaultPerson")) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                    int color = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
                    DrawableCompat.wrap(drawable).setTint(color);
                    ownerProfileImage.setImageDrawable(drawable);
                    ownerProfileImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if(owner.isFudiciary()){
                    Drawable drawable = ContextCompat.getDrawable(parentActivity, R.drawable.ic_business);
                    int color = ContextCompat.getColor(parentActivity, R.color.colorEditTextHintDark);
                    // requireNonNull turns a missing drawable into an immediate
                    // NullPointerException here rather than a later failure inside setTint.
                    DrawableCompat.setTint(Objects.requireNonNull(drawable), color);
                    ownerProfileImage.setImageDrawable(drawable);
                    ownerProfileImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else{
                    ownerProfileImage.setImageURL(parentActivity, owner.getImage().getImageId(), owner.getImage().isFace(),
                            true, null);
                    ownerProfileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                ownerElementLayout.addView(ownerProfileCard);

                //Owner name text view
                TextView ownerNameView = new TextView(parentActivity);
                nameId = View.generateViewId();
                ownerNameView.setId(nameId);
                ownerNameView.setTextColor(normalTextColor);
                ownerNameView.setTextSize(14.0F);
                ownerNameView.setTypeface(regularFont);
                ownerNameView.setGravity(Gravity.BOTTOM|Gravity.START);
                ownerNameView.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
                SpannableStringBuilder ownerNameBuilder = new SpannableStringBuilder();
                ownerNameBuilder.append(owner.getPreferredName());


                CustomTypefaceSpan boldTypefaceSpan = new CustomTypefaceSpan("", boldFont);
                CustomTypefaceSpan regularTypefaceSpan = new CustomTypefaceSpan("", regularFont);

                // The phone part, its digit grouping and the bold name are added only when a phone
                // number is present; without one, the whole name stays in the regular font.
                if(owner.getPhoneNumber() != null && !owner.getPhoneNumber().isEmpty()) {
                    ownerNameBuilder.append(" (").append(owner.getPhoneNumber()).append(")");
                    ownerNameBuilder.insert(ownerNameBuilder.length() - 4, " ").insert(ownerNameBuilder.length() - 8, " ");
                    ownerNameBuilder.setSpan(boldTypefaceSpan, 0, ownerNameBuilder.toString().indexOf(" ("), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                ownerNameView.setText(ownerNameBuilder);

                ownerElementLayout.addView(ownerNameView);

                //Owner role text view
                TextView ownerRoleView = new TextView(parentActivity);
                roleId = View.generateViewId();
                ownerRoleView.setId(roleId);
                ownerRoleView.setTextColor(normalTextColor);
                ownerRoleView.setTextSize(13.0F);
                ownerRoleView.setTypeface(regularFont);
                ownerRoleView.setGravity(Gravity.TOP|Gravity.START);
                ownerRoleView.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);


                SpannableStringBuilder ownerRole = new SpannableStringBuilder();
                ownerRole.append(owner.getRoles());

                // An owner is matched to an authoriser by phone country code, phone number and
                // name, all case-insensitive. Only the first match appends its limit, formatted in
                // whole units like the balance. The owner's country code must be non-null for
                // this comparison. An owner without a phone number matches no authoriser.
                for(TypeOfAuthoriser auth : request.getAuthorisers()){
                    if(owner.getPhoneCountryCode().equalsIgnoreCase(auth.getPhoneCountryCode()) &&
                            owner.getPhoneNumber() != null &&
                            owner.getPhoneNumber().equalsIgnoreCase(auth.getPhoneNumber()) &&
                            owner.getName().equalsIgnoreCase((auth.getName()))) {
                        // With roles "Director" and an authorised amount of 2500.75, this appends
                        // ",  auth + " and fmt's output for 2500, as FLOOR drops the cents.
                        ownerRole.append(", ").append(" auth + ")
                                .append(fmt.format(auth.getAuthAmount()).replace(",","."));
                        break;
                    }
                }

                ownerRole.setSpan(regularTypefaceSpan, 0, ownerRole.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ownerRoleView.setText(ownerRole);

                ownerElementLayout.addView(ownerRoleView);

                //Configure the owner element constraints
                ConstraintSet ownerConstraintSet = new ConstraintSet();
                ownerConstraintSet.connect(cardId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 25);
                ownerConstraintSet.connect(cardId, ConstraintSet.END, nameId, ConstraintSet.START, 12);
                ownerConstraintSet.connect(cardId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 12);
                ownerConstraintSet.constrainPercentWidth(cardId, 0.15f); //Set to be 15% of the display.
                ownerConstraintSet.setDimensionRatio(cardId,"4:3");

                ownerConstraintSet.connect(nameId, ConstraintSet.START, cardId, ConstraintSet.END);
                ownerConstraintSet.connect(nameId, ConstraintSet.TOP, cardId, ConstraintSet.TOP);
                ownerConstraintSet.connect(nameId, ConstraintSet.BOTTOM, roleId, ConstraintSet.TOP);
                ownerConstraintSet.connect(nameId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                ownerConstraintSet.constrainPercentWidth(nameId, 0.85f); //Set to be 85% of the display.

                ownerConstraintSet.connect(roleId, ConstraintSet.START, nameId, ConstraintSet.START);
                ownerConstraintSet.connect(roleId, ConstraintSet.TOP, nameId, ConstraintSet.BOTTOM);
                ownerConstraintSet.connect(roleId, ConstraintSet.BOTTOM, cardId, ConstraintSet.BOTTOM);
                ownerConstraintSet.connect(roleId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                ownerConstraintSet.applyTo(ownerElementLayout);

                ownersLayout.addView(ownerElementLayout);
            }

            LinearLayout layout = view.findViewById(R.id.owners_and_mandates);

            layout.addView(ownersLayout);
            layout.requestLayout();
            layout.postInvalidate();
        }

        // Tile title is the request's account name, the same one used in the two headers.
        tileTitle.setText(request.getName());
    }

    /**
     * The marker is placed at deliveryMapPosition; addressText is used only as the marker title.
     * The map argument is the field's value when the delayed call runs, so it is null if the map
     * callback has not fired.
     */
    private void checkLocationandAddToMap(String addressText, GoogleMap googleMapDelivery, MapView deliveryMapView) {
        LatLng postalAddressMap = new LatLng(-23.0, 30.0);
        // No coordinates were available for the delivery address
        if (deliveryMapPosition == null) {
            Log.w("MAP", "No delivery location available");
            return;
        }
        LatLng latLng = new LatLng(deliveryMapPosition.latitude, deliveryMapPosition.longitude);
        Log.e("MAP", "Check location: " + latLng);

        if (googleMapDelivery != null) {
            Log.e("MAP", "Should locate");
            // Clearing first keeps a single marker however many times this runs.
            googleMapDelivery.clear();
            int screendpi = getResources().getDisplayMetrics().densityDpi;
            int mDstHeight, mDstWidth;
            Log.w("MAP", "Density dpi: "+ screendpi);

            // Marker size is picked by screen density: below 350 dpi 40×60 px, below 400 dpi 30×47
            // px, otherwise 68×100 px. A 320 dpi screen gets 40×60 and a 420 dpi screen 68×100.
            if (screendpi < 350) { //Range of screens lower than 350 dpi
                mDstHeight = 60;
                mDstWidth = 40;
            } else if (screendpi < 400) { //Range of screens lower than 400 dpi
                mDstHeight = 47;
                mDstWidth = 30;
            } else {//Range of screens from 400 dpi up
                mDstHeight = 100;
                mDstWidth = 68;
            }

            // The cast needs ic_mapmarker to resolve to a bitmap drawable; any other drawable type
            // throws ClassCastException.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(parentActivity, R.drawable.ic_mapmarker);
            Bitmap b = bitmapDrawable.getBitmap();
            // filter false scales with nearest-neighbour sampling, without smoothing.
            Bitmap markerPlace = Bitmap.createScaledBitmap(b, mDstWidth, mDstHeight, false);
            Marker addressMarker = googleMapDelivery.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(addressText)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerPlace)));

            // Opens the marker's info window with the address title straight away, then animates
            // the camera to the point at zoom level 15.
            addressMarker.showInfoWindow();
            googleMapDelivery.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(15).build()));
        } else {
            Log.w("MAP", "Map is not ready...");
        }
    }

    /**
     * Returning true from the marker click listener consumes the click, so the map's default
     * marker handling is skipped.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {

        googleMap.setOnMarkerClickListener(marker -> {
            return true;
        });

    }

    /**
     * Allows dragging in all four directions and no swiping. onMove reports every move as accepted
     * without changing any data, and onSwiped does nothing.
     */
    ItemTouchHelper.Callback _ithCallback = new ItemTouchHelper.Callback() {
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                            ItemTouchHelper.START | ItemTouchHelper.END);
        }

        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        }

    };

    /**
     * Resumes the MapView only in the card-delivery case, where onViewCreated created it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)) {
            deliveryMapView.onResume();
        }
    }

    /**
     * Destroys the MapView under the same condition that created it, so it is not destroyed when
     * it was never set up.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)) {
            deliveryMapView.onDestroy();
        }
    }

    /**
     * Passes low-memory signals to the MapView only when it was created.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (!cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)) {
            deliveryMapView.onLowMemory();
        }
    }
}
