/*
 * Shows a confirmation screen for a new card request, built from the card object held in an
 * activity-scoped shared view model. Each view is filled once in onViewCreated: the card image and
 * encoded name lines, PAN, expiry, delivery address, fee text and an account QR code. That method
 * finally enables the activity's submit button. The delivery point goes on a MapView through
 * checkLocationandAddToMap, which is called both from the getMapAsync callback and from a 200 ms
 * delayed post, and only the call that finds the map ready adds a marker. Several fields are
 * static, so the last created fragment, parent activity, matched account and token are shared by
 * every instance.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedCardViewModel;
import za.co.talderex.priviro.types.ZCard;
import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;

/**
 * Declared as a map-ready callback, but the map is configured in the lambda passed to getMapAsync
 * in onViewCreated, so onMapReady below has an empty body.
 */
public class NewCardConfirmFragment extends Fragment implements OnMapReadyCallback
{
    /**
     * Set by create() to the most recently built instance; static, so it is shared across every
     * instance.
     */
    private static NewCardConfirmFragment thisFragment;
    /**
     * Static; assigned in onViewCreated when an account id matches the "profileAccount" argument,
     * and otherwise left with whatever it held before.
     */
    private static ProfileAccount profileAccount;
    /**
     * Static; reassigned on every onCreateView, so it refers to the activity of the most recently
     * created view.
     */
    private static NewCardActivity parentActivity;
    /**
     * Copied from the static token in AccountsActivity on each onCreateView.
     */
    private static String accessToken;
    private static List<String> originalList1;
    /**
     * Log tag used by most log calls in this class; the map and card-text helpers use their own
     * tags.
     */
    private static String TAG = "NEW_CARD";
    /**
     * Argument key for the layout resource id that onCreateView inflates; create() callers must
     * put an int under this key.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private InputMethodManager imm;
    private SharedPreferences sharedPreferences;
    /**
     * Delivery coordinates taken from the card's delivery address; the marker helper draws nothing
     * while this is null.
     */
    private LatLng deliveryMapPosition;
    /**
     * Null until the getMapAsync callback runs, so the delayed marker call can find it still
     * unset.
     */
    private GoogleMap googleMapDelivery;
    private MapView deliveryMapView;
    /**
     * Obtained with the activity as owner, so other fragments of the same activity get the same
     * instance and the same card data.
     */
    private SharedCardViewModel model;
    /**
     * Snapshot of the view model's current value, read once in onViewCreated; later changes to the
     * LiveData are not observed.
     */
    private ZCard cardObject;
    /**
     * Theme-dependent colours resolved in onCreateView from the "theme" preference.
     */
    private int colorDropDownArrowTint, formIconColorTint, colorToolbarIconTint, colorPlusTint, popupBackground;
    private ViewGroup viewContainer;
    /**
     * Latitude/longitude box passed to setLatLngBoundsForCameraTarget, so the camera target cannot
     * leave it once the map is set up.
     */
    private static final LatLngBounds BOUNDS_SOUTHERN_AFRICA = new LatLngBounds(
            new LatLng(-35.749314, 9.082195), new LatLng(-8.682687, 49.537096));
    /**
     * onViewCreated declares a local of the same name, and the flip handlers use that local, not
     * this field.
     */
    private TileImageView cardImage;

    /**
     * Builds a fragment with the given arguments and also stores it in the static thisFragment.
     * The args must hold PARAM_CONTENT_VIEW and may hold a "profileAccount" long.
     */
    public static NewCardConfirmFragment create(Bundle args)
    {
        NewCardConfirmFragment.thisFragment = new NewCardConfirmFragment();
        NewCardConfirmFragment.thisFragment.setArguments(args);

        return thisFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast requires the host activity to be a NewCardActivity; any other host throws
        // ClassCastException here.
        parentActivity = (NewCardActivity) getActivity();
        accessToken = AccountsActivity.accessToken;
        viewContainer = container;

        // Hides the soft keyboard using the container's window token, so a keyboard left open by
        // an earlier step is closed when this page appears.
        this.imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);

        // Only the exact value "LIGHT" selects the light colours. A missing preference defaults to
        // "DARK", and any other value also falls to the dark branch.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT"))
        {
            colorDropDownArrowTint = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowLight);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesLight);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            popupBackground = ContextCompat.getColor(parentActivity, R.color.colorFormBackgroundLighterLight);
            colorPlusTint = ContextCompat.getColor(parentActivity, R.color.colorWhiteHalf);
        }
        else
        {
            colorDropDownArrowTint = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowDark);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            popupBackground = ContextCompat.getColor(parentActivity, R.color.colorFormBackgroundLighterDark);
            colorPlusTint = ContextCompat.getColor(parentActivity, R.color.colorWhiteHalf);
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW),
                viewContainer, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Must run after onCreateView, which sets parentActivity, the owner used for the view
        // model lookup.
        model = new ViewModelProvider(parentActivity).get(SharedCardViewModel.class);

        cardObject = model.getData().getValue();

        ConstraintLayout cardLayout = view.findViewById(R.id.card);
        ImageView cardImageFront = view.findViewById(R.id.cardimagefront);
        ImageView cardImageBack = view.findViewById(R.id.cardimageback);
        TileImageView cardImage = view.findViewById(R.id.cardImage);

        ImageView qrCodeDisplay = view.findViewById(R.id.qrcode_display);

        TextView cardLine1 = view.findViewById(R.id.card_line1);
        TextView cardLine2 = view.findViewById(R.id.card_line2);
        TextView cardExpiry = view.findViewById(R.id.card_expire);
        TextView cardBackAccount = view.findViewById(R.id.back_acc_number);
        TextView cardPAN = view.findViewById(R.id.card_pan);

        deliveryMapView = (MapView) view.findViewById(R.id.delivery_map);

        TextView deliveryAddress1 = (TextView) view.findViewById(R.id.selected_delivery_address_1);
        TextView deliveryAddress2 = (TextView) view.findViewById(R.id.selected_delivery_address_2);
        TextView deliveryAddress3 = (TextView) view.findViewById(R.id.selected_delivery_address_3);
        TextView deliveryAddress4 = (TextView) view.findViewById(R.id.selected_delivery_address_4);
        TextView cardTitle = view.findViewById(R.id.card_title);

        BZApplication myApplication = (BZApplication) parentActivity.getApplicationContext();

        // Finds the profile account whose id equals the "profileAccount" argument, or 0 when it is
        // absent. The loop stops at the first match, so duplicate ids resolve to the earliest
        // entry.
        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount profileAccounts : myApplication.getCustomerProfile().getProfileAccounts())
        {
            if (profileAccounts.getAccountid().equals(getArguments().getLong("profileAccount", 0)))
            {
                // Wraps the matched entity with an empty byte array and the logged-in user's id.
                profileAccount = new ProfileAccount(profileAccounts, new byte[]{}, AccountsActivity.loggedInUser.getUserID());
                break;
            }
        }

        // inMutable makes the decoded bitmap editable; the card image bytes must be a format
        // BitmapFactory can decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap cardBitmap = BitmapFactory.decodeByteArray(cardObject.getImage().getImageBytes(), 0, cardObject.getImage().getImageBytes().length, options);
        cardImage.setImageBitmap(cardBitmap);

        Log.w(TAG, "Del street: " + cardObject.getDeliveryAddress().getStreet());
        Log.w(TAG, "Del suburb: " + cardObject.getDeliveryAddress().getSuburb());
        Log.w(TAG, "Del provin: " + cardObject.getDeliveryAddress().getProvince());
        Log.w(TAG, "Del code  : " + cardObject.getDeliveryAddress().getCode());

        // A MapView needs its host's lifecycle forwarded; onCreate and onResume are called here so
        // the map can render and deliver getMapAsync.
        deliveryMapView.onCreate(savedInstanceState);
        deliveryMapView.onResume();
        // Set before both marker paths run, from the delivery address's latitude and longitude.
        deliveryMapPosition = new LatLng(cardObject.getDeliveryAddress().getLatitude(), cardObject.getDeliveryAddress().getLongitude());

        // googleMapDelivery is only set when this callback runs. The delayed marker placement
        // reads the field when it fires, so if this callback has not run within 200 ms, it only
        // logs, and the marker is placed once this callback runs.
        deliveryMapView.getMapAsync(googleMap ->
        {
            googleMapDelivery = googleMap;

            // The night style is applied only when the preference equals "DARK", which is also its
            // default.
            if (sharedPreferences.getString("theme", "DARK").equals("DARK"))
            {
                googleMapDelivery.setMapStyle(MapStyleOptions.loadRawResourceStyle(parentActivity, R.raw.map_nightmode));
            }

            // checkLocationPermission requests the permission and returns false when it is
            // missing, so the short-circuit skips this block and the map keeps its default
            // settings.
            if (checkLocationPermission() &&
                    ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED)
            {
                googleMapDelivery.setInfoWindowAdapter(new MapCustomMarkerInfoAdapter(parentActivity));
                googleMapDelivery.setLatLngBoundsForCameraTarget(BOUNDS_SOUTHERN_AFRICA);
                // An empty click listener is installed, so taps on the map do nothing.
                googleMapDelivery.setOnMapClickListener(latLng ->
                {
                });

                UiSettings uiSettings = googleMapDelivery.getUiSettings();
                uiSettings.setMyLocationButtonEnabled(false);
                uiSettings.setAllGesturesEnabled(false);
                uiSettings.setScrollGesturesEnabled(false);
                uiSettings.setMapToolbarEnabled(false);
            }

            // Runs whether or not the permission block ran; it is the path that adds the marker
            // when the map arrives after the delayed post has already fired.
            checkLocationandAddToMap(cardObject.getDeliveryAddress().getStreet(), googleMapDelivery, deliveryMapView);
        });

        // Needs profileAccount to be non-null, i.e. a match from the loop above or one left by an
        // earlier instance.
        cardTitle.setText(String.format(getResources().getString(R.string.addaccount_confirm_cardlook_header), profileAccount.getName()));

        // Place the delivery marker after a short delay.
        deliveryMapView.postDelayed(() -> checkLocationandAddToMap(cardObject.getDeliveryAddress().getStreet(), googleMapDelivery, deliveryMapView), 200);

        deliveryAddress1.setText(cardObject.getDeliveryAddress().getComplex());
        deliveryAddress2.setText(cardObject.getDeliveryAddress().getStreet());
        deliveryAddress3.setText(cardObject.getDeliveryAddress().getSuburb());

        if (!TextUtils.isEmpty(cardObject.getDeliveryAddress().getCode()) && !TextUtils.isEmpty(cardObject.getDeliveryAddress().getProvince()))
        {
            deliveryAddress4.setText(String.format("%s, %s", cardObject.getDeliveryAddress().getProvince(), cardObject.getDeliveryAddress().getCode()));
        }
        else if (!TextUtils.isEmpty(cardObject.getDeliveryAddress().getCode()))
        {
            deliveryAddress4.setText(String.format("%s", cardObject.getDeliveryAddress().getCode()));
        }
        else if (!TextUtils.isEmpty(cardObject.getDeliveryAddress().getProvince()))
        {
            deliveryAddress4.setText(String.format("%s", cardObject.getDeliveryAddress().getProvince()));
        }

        // Only a 6-character expiry is reformatted, as characters 4–5 then 2–3. For example,
        // "202712" shows "12/27"; anything else shows "99/99".
        if(cardObject != null && cardObject.getCardExpiry() != null && cardObject.getCardExpiry().length() == 6)
        {
            cardExpiry.setText(String.format("%s/%s", cardObject.getCardExpiry().substring(4, 6), cardObject.getCardExpiry().substring(2, 4)));
        }
        else
        {
            cardExpiry.setText("99/99");
        }

        if(cardObject != null && cardObject.getCardFrontPAN() != null)
        {
            // Digits of the PAN, without separators
            String cardNumberFormatted = cardObject.getCardFrontPAN().replaceAll("-", "").replaceAll("\\s", "").trim();

            // Named groups for several card-number prefixes and lengths, anchored to the whole
            // string.
            Pattern pan_check = Pattern.compile("^(?:(?<visa>4[0-9]{12}(?:[0-9]{3})?)|(?<mastercard>5[1-5][0-9]{14})|(?<discover>6(?:011|5[0-9]{2})[0-9]{12})|(?<amex>3[47][0-9]{13})|(?<diners>3(?:0[0-5]|[68][0-9])?[0-9]{11})|(?<jcb>(?:2131|1800|35[0-9]{3})[0-9]{11}))$");

            Matcher m = pan_check.matcher(cardNumberFormatted);
            // The match result is only printed; the display below is built from
            // cardNumberFormatted whether or not it matches.
            System.out.println(m.matches());

            StringBuilder cardNumberDisplayBuilder = new StringBuilder();

            // This groups the digits in fours with a space between groups. A 15-digit PAN such
            // as "123456789012345" shows as "1234 5678 9012 345", with three digits in the last
            // group.
            if (cardNumberFormatted.length() > 0)
            {
                for(int i = 0; i < cardNumberFormatted.length(); i++)
                {
                    if(i % 4 == 0 && i > 0)
                    {
                        cardNumberDisplayBuilder.append(" ");
                    }

                    cardNumberDisplayBuilder.append(cardNumberFormatted.substring(i, i + 1));
                }
            }
            else
            {
                cardNumberDisplayBuilder.append("0000 0000 0000 0000");
            }
            // Upper-casing changes only letters; digits and the inserted spaces pass through
            // unchanged.
            cardPAN.setText(cardNumberDisplayBuilder.toString().toUpperCase());

            // Empty lines are shown blank; non-empty lines go through createCardText, which turns
            // digits into letters.
            if(cardObject.getCardLine1().isEmpty())
            {
                cardLine1.setText("");
            }
            else
            {
                cardLine1.setText(createCardText(cardObject.getCardLine1()));
            }

            if(cardObject.getCardLine2().isEmpty())
            {
                cardLine2.setText("");
            }
            else
            {
                cardLine2.setText(createCardText(cardObject.getCardLine2()));
            }
        }
        else
        {
            cardPAN.setText("0000 0000 0000 0000");

            if(cardObject.getCardLine1().isEmpty())
            {
                cardLine1.setText("");
            }
            else
            {
                cardLine1.setText(createCardText(cardObject.getCardLine1()));
            }

            if(cardObject.getCardLine2() != null && !cardObject.getCardLine2().isEmpty())
            {
                cardLine2.setText(createCardText(cardObject.getCardLine2()));
            }
            else
            {
                cardLine2.setText("");
            }
        }

        // Currency formatting for the ZA country. Fees are shown as whole units, since both
        // fraction-digit limits are 0 and amounts are rounded.
        Locale localeZA = new Locale("ENG", "ZA");
        NumberFormat fmt = NumberFormat.getCurrencyInstance(localeZA);
        fmt.setMaximumFractionDigits(0);
        fmt.setMinimumFractionDigits(0);
        fmt.setMinimumIntegerDigits(1);

        TextView cardImageHeader = view.findViewById(R.id.cardimage_header);

        // Set text depending on the fees information.
        if (NewCardActivity.feeInformations != null && !NewCardActivity.feeInformations.isEmpty())
        {
            List<FeeInformation> feeInformations = NewCardActivity.feeInformations;
            Log.i(TAG, feeInformations.toString());

            BigDecimal fee_amount = BigDecimal.ZERO;
            BigDecimal fee_amount_metro = BigDecimal.ZERO;
            BigDecimal fee_amount_rural = BigDecimal.ZERO;

            for (FeeInformation feeInformation : feeInformations)
            {
                Log.e(TAG, String.format("%s, %s", feeInformation.getFeeName(),
                        feeInformation.getValue() != null ? Double.valueOf(feeInformation.getValue().doubleValue()) : null));

                // The pickup fee needs an exact case-insensitive name match, while metro and rural
                // fees need only a substring. Entries with a null value are skipped, and a later
                // matching entry overwrites an earlier one.
                if (feeInformation.getFeeName().equalsIgnoreCase("Card Retailer Pickup Fee Individual") && feeInformation.getValue() != null)
                {
                    fee_amount = feeInformation.getValue();
                }
                else if (feeInformation.getFeeName().toLowerCase().contains("card metro") && feeInformation.getValue() != null)
                {
                    fee_amount_metro = feeInformation.getValue();
                }
                else if (feeInformation.getFeeName().toLowerCase().contains("card rural") && feeInformation.getValue() != null)
                {
                    fee_amount_rural = feeInformation.getValue();
                }
            }

            // Pickup shows the single pickup fee; every other delivery method shows a "between
            // metro and rural" range. Any fee not found stays zero.
            if (this.cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.PICKUP))
            {
                String amount;

                // After formatting, commas become periods and whitespace matched by \s is removed.
                amount = fmt.format(fee_amount).replace(",", ".").replaceAll("\\s", "");
                cardImageHeader.setText(Html.fromHtml(String.format(getResources().getString(R.string.cardsettings_confirm_text), amount), Html.FROM_HTML_MODE_COMPACT));
            }
            else
            {
                StringBuilder amount = new StringBuilder("between ");

                amount.append(fmt.format(fee_amount_metro).replace(",", ".").replaceAll("\\s", ""));
                amount.append(" and ").append(fmt.format(fee_amount_rural).replace(",", ".").replaceAll("\\s", ""));

                cardImageHeader.setText(Html.fromHtml(String.format(getResources().getString(R.string.cardsettings_confirm_text), amount), Html.FROM_HTML_MODE_COMPACT));
            }

            // Runs after the header text is set, because it adds link spans to the text the view
            // already holds.
            addLink(cardImageHeader, "Terms & Conditions", "https://www.cardissuer.example");
        }

        // The card back shows the matched account's id.
        cardBackAccount.setText(String.valueOf(profileAccount.getAccountid()));

        // Flip the card between front and back on tap
        ImageView cardFront, cardBack;
        // The assignments inside the argument list give cardBack and cardFront their only values,
        // which makes them effectively final for the click lambdas below.
        final FlipAnimation flipAnimation = new FlipAnimation(cardBack = cardImageBack, cardFront = cardImageFront);

        TextView cardActionMessage = view.findViewById((R.id.card_instruction));
        cardActionMessage.setText("Tap on card image to see back");

        // Only single taps do anything; the double-tap handler is empty.
        cardLayout.setOnClickListener(new DoubleClickListener()
        {
            @Override
            void onDoubleClick(View clickedView)
            {
            }

            @Override
            void clicked(View clickedView)
            {
                // The same animation object is reversed and then restarted on every tap, so one
                // instance serves both flip directions.
                flipAnimation.reverse();

                // The front image's visibility decides the direction. When it is visible, the
                // front image and text are hidden 50 ms into the flip, and the back text appears
                // at 450 ms.
                if(cardFront.getVisibility() == View.VISIBLE)
                {
                    cardFront.startAnimation(flipAnimation);
                    cardFront.postDelayed(() ->
                    {
                        cardImage.setVisibility(View.GONE);
                        view.findViewById(R.id.card_text_front).setVisibility(View.GONE);
                    }, 50);

                    cardBack.postDelayed(() ->
                    {
                        view.findViewById(R.id.card_text_back).setVisibility(View.VISIBLE);
                    }, 450);

                    cardActionMessage.setText("Tap on card image to see front");
                }
                else
                {
                    cardFront.startAnimation(flipAnimation);
                    // Reverse flip: the back text is hidden at 50 ms, and the card image and front
                    // text return at 450 ms.
                    cardFront.postDelayed(() ->
                    {
                        view.findViewById(R.id.card_text_back).setVisibility(View.GONE);
                    }, 50);

                    cardBack.postDelayed(() ->
                    {
                        cardImage.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.card_text_front).setVisibility(View.VISIBLE);
                    }, 450);

                    cardActionMessage.setText("Tap on card image to see back");
                }
            }
        });

        // Fields are appended with no separator before each label. For example, name "Sam" and id
        // 42 give "Account name:SamAccount number: 42Branch number: " followed by the fixed branch
        // digits.
        java.lang.StringBuilder qrCodeContent = new StringBuilder("Account name:");
        qrCodeContent.append(profileAccount.getName());
        qrCodeContent.append("Account number: ");
        qrCodeContent.append(profileAccount.getAccountid());
        qrCodeContent.append("Branch number: ");
        qrCodeContent.append("888000");

        // Generate QR Code
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        try
        {
            Map<EncodeHintType, Object> hintsMap = new HashMap<>();
            // Error correction level H is the highest QR level, so the code stays readable if part
            // of it is damaged.
            hintsMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            // Encodes into a 160×160 module matrix, which BarcodeEncoder turns into a bitmap.
            BitMatrix bitMatrix = multiFormatWriter.encode(qrCodeContent.toString(), BarcodeFormat.QR_CODE, 160, 160, hintsMap);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);

            qrCodeDisplay.setImageBitmap(bitmap);
            // FIT_XY stretches the bitmap to the view bounds, ignoring aspect ratio.
            qrCodeDisplay.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        catch (WriterException e)
        {
            // An encoding failure is only printed, leaving the QR view empty; the rest of the
            // setup still completes.
            e.printStackTrace();
        }
        // Runs after the try/catch, so submit is enabled even when QR generation failed.
        NewCardActivity.submitButton.setEnabled(true);
    }

    /**
     * Builds card text one character at a time: digit 1–9 becomes the letter at that position, 0
     * becomes "j", and other characters are upper-cased. For example, "Ab10" becomes "ABaj". An
     * empty input returns "".
     */
    private String createCardText(String cardLineOriginal)
    {
        String[] engSpellingList1 = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j"};
        StringBuilder cardLineSpoken = new StringBuilder();

        Log.e("PRE", cardLineOriginal);

        if(!cardLineOriginal.isEmpty())
        {
            for (int i = 0; i < cardLineOriginal.length(); i++)
            {
                if(TextUtils.isDigitsOnly(cardLineOriginal.subSequence(i, i + 1)))
                {
                    // Zero maps to the last entry, index 9, since digit d otherwise uses index
                    // d−1.
                    if(Integer.parseInt(cardLineOriginal.subSequence(i, i + 1).toString()) == 0)
                    {
                        cardLineSpoken.append(engSpellingList1[9]);
                    }
                    else
                    {
                        cardLineSpoken.append(engSpellingList1[Integer.parseInt(cardLineOriginal.subSequence(i, i + 1).toString()) - 1]);
                    }
                }
                else
                {
                    cardLineSpoken.append(cardLineOriginal.subSequence(i, i + 1).toString().toUpperCase());
                }
            }
            Log.w("POST", cardLineSpoken.toString());
            return cardLineSpoken.toString();
        }
        return "";
    }

    /**
     * Adds the delivery marker only when both the position and the map exist; otherwise it just
     * logs which one is missing. It can run twice, from the map callback and from the delayed
     * post.
     */
    private void checkLocationandAddToMap(String address, GoogleMap googleMap, MapView map)
    {
        LatLng defaultPos = new LatLng(-23, 30);

        if (deliveryMapPosition != null && googleMap != null)
        {
            UiSettings uiSettings = googleMap.getUiSettings();
            uiSettings.setCompassEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);

            // Clear existing markers to avoid duplicates
            googleMap.clear();

            // Size the marker based on display density
            int height = 150;
            int width = 100;
            // The cast requires ic_mapmarker to be a bitmap drawable; other drawable types throw
            // ClassCastException.
            BitmapDrawable bitmapdraw = (BitmapDrawable) ContextCompat.getDrawable(parentActivity, R.drawable.ic_mapmarker);

            int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
            Log.w(TAG, "Density dpi: " + densityDpi);

            // The marker size is chosen by density, and the initial 150×100 is always overwritten.
            // For example, 320 dpi gives 40×60, 380 gives 30×47 and 420 gives 68×100
            // (width×height).
            if(densityDpi < 350)
            {
                height = 60;
                width = 40;
            }
            else if(densityDpi < 400)
            {
                height = 47;
                width = 30;
            }
            else
            {
                height = 100;
                width = 68;
            }

            Bitmap b = bitmapdraw.getBitmap();
            // Filtering is off, so scaling uses nearest-neighbour sampling.
            Bitmap markerIcon = Bitmap.createScaledBitmap(b, width, height, false);

            // The title is the street address, and showInfoWindow opens it at once, through the
            // custom adapter when permission setup installed one.
            googleMap.addMarker(new MarkerOptions()
                    .position(deliveryMapPosition)
                    .title(address)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))).showInfoWindow();
            // Animates to the delivery point at zoom level 15.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(deliveryMapPosition)
                    .zoom(15).build()));
        }
        else if (deliveryMapPosition == null)
        {
            Log.w("MAP", "Position is null");
        }
        else
        {
            Log.w("MAP", "Map is not ready...");
        }
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it starts a request,
     * showing a dialog first when the system says a rationale is due, and returns false at once
     * without waiting for the user's answer.
     */
    public boolean checkLocationPermission() {
        // Check for location permission
        if (ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Show a dialog first, then request the permission when it is confirmed.
                new android.app.AlertDialog.Builder(parentActivity)
                        .setTitle("")
                        .setMessage("")
                        .setPositiveButton("Ok", (dialogInterface, i) -> {
                            // Request code 1 is what the activity's permission-result callback
                            // receives.
                            ActivityCompat.requestPermissions(NewCardConfirmFragment.this.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        })
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(parentActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads a whole file into memory. Any failure, including the size check, comes out as an
     * IOException, and the file is closed on every path.
     */
    private static byte[] readFile(File file) throws IOException
    {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try
        {
            // Get and check length
            long longlength = f.length();
            // A length of 2^31 bytes or more changes value when cast to int. For example, 3 GB
            // becomes a negative int, and the mismatch triggers the throw.
            int length = (int) longlength;
            if (length != longlength)
            {
                throw new IOException("File size >= 2 GB");
            }

            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        }
        catch(Exception ex)
        {
            // Also catches the size IOException thrown above and wraps it in a new IOException.
            throw new IOException(ex);
        }
        finally
        {
            f.close();
        }
    }

    /**
     * Interface callback kept empty; map setup happens in the getMapAsync lambda in onViewCreated.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
    }

    /**
     * Makes every match of find in the text a link to the same URL. find is compiled as a regular
     * expression, so metacharacters in it are treated as pattern syntax.
     */
    private void addLink(TextView text, String find, String link)
    {
        // Ignores the matched text and always returns the given link, and with no scheme passed,
        // that string is the URL used.
        Linkify.TransformFilter filter = (match, url) -> link;
        Pattern pattern = Pattern.compile(find);
        Linkify.addLinks(text, pattern, null, null, filter);
    }
}
