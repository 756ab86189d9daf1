/*
 * Presents the confirmation step of a money send: sender, recipient, reference and an
 * Amount/Fees/Total breakdown, plus attachment previews and a location permission check. create
 * stores the argument bundle. onCreateView reads the theme preference, resolves the colours and
 * inflates the layout named in the bundle. onViewCreated must follow it, because it relies on
 * those colours and on the cached host activity. Every figure on screen comes from the bundle,
 * formatted as currency with two decimals rounded down. Permission results enable or disable the
 * host activity's static confirm button and fill its static last-known location. Tapping an
 * attachment writes its bytes to a private file and opens that file in an external viewer.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.overviewproject.mime_types.GetBytesException;
import org.overviewproject.mime_types.MimeTypeDetector;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.recipients.RecipientListItem;
import za.co.torbeto.phoenix.common.global.shoprite.dto.internal.ShopriteTokenEnquireRequest;
import za.co.torbeto.phoenix.common.global.shoprite.dto.internal.ShopriteTokenEnquireResponse;

/**
 * Dialog fragment that also receives view and delete callbacks from the attachment adapter rows,
 * matching a tapped row to the activity's attachment list by display name.
 */
public class SendMoneyConfirmFragment extends AppCompatDialogFragment implements ViewDeleteAttachment {
    /**
     * Argument key whose int value is the layout resource inflated in onCreateView; without it
     * getInt yields 0 and inflation fails.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Holds the most recent instance built by create; being static, it is shared by the whole
     * class and outlives any one fragment.
     */
    private static SendMoneyConfirmFragment thisFragment;
    private Bundle args;
    private ViewGroup rootView;
    private final String TAG = "QUICKPAY_CONFIRM_FRAGMENT";
    /**
     * Theme-dependent colours resolved in onCreateView and read in onViewCreated for icons, labels
     * and divider lines; they stay 0 until onCreateView has run.
     */
    private int colorImgTint, formIconColor, formTitleText, editTextColor, spannableTextColor, spannableTotalColor, colorImageOrange,toolbarImgTint, lineColor, redColor;
    private List<AttachmentFile> files;

    private ProfileAccount fromAccount;
    private SharedPreferences sharedPreferences;
    /**
     * Host activity, cast once in onCreateView; it supplies context and resources plus the static
     * confirm button, attachment list and location shared with this fragment.
     */
    private SendMoneyConfirmAndThankyouActivity parentActivity;

    private Button save, cancel;

    private RecyclerView attachmentsView;
    private PaymentsAttachmentAdapter attachmentsAdapter;
    private RecyclerView.LayoutManager attachLayoutManager;

    /**
     * Recipient kind recorded by onViewCreated: starts as "non_zero_account", becomes
     * "zero_account" when the image id names a real image, or "zero_invite" when it is the default
     * placeholder.
     */
    private String mode = "non_zero_account";

    private FusedLocationProviderClient mFusedLocationClient;
    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    /**
     * Location permissions requested together; hasPermissions needs every entry granted, and the
     * launcher callback inspects each result.
     */
    private String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};


    /**
     * Static factory: the bundle must carry the content_view layout id plus the request,
     * recipient, sendToIdd, fromAccount, image and response entries read in onViewCreated, as none
     * of those reads has a fallback.
     */
    public static SendMoneyConfirmFragment create(Bundle args) {

        SendMoneyConfirmFragment fragment = new SendMoneyConfirmFragment();
        thisFragment = fragment;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are cached in a field because onViewCreated reads them later; the host must be
        // a SendMoneyConfirmAndThankyouActivity or the cast below throws ClassCastException.
        args = getArguments();
        parentActivity = (SendMoneyConfirmAndThankyouActivity) getActivity();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        int contentView = args.getInt(PARAM_CONTENT_VIEW);

        // Only the exact value "LIGHT" picks the light palette; a missing key defaults to "DARK",
        // and any other string, including "light" in lower case, also takes the dark branch.
        String curTheme = sharedPreferences.getString("theme", "DARK");
        if (curTheme.equals("LIGHT")) {
            // The theme is applied to the host activity, while the colours below are read directly
            // from colour resources through the activity context.
            parentActivity.setTheme(R.style.AppTheme_Light);
            lineColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            spannableTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            spannableTotalColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            redColor = ContextCompat.getColor(parentActivity, R.color.colorRed);
            toolbarImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            formIconColor = ContextCompat.getColor(parentActivity, R.color.plainbackground_icons_light);
            editTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            formTitleText = ContextCompat.getColor(parentActivity, R.color.colorEditTextBorderLight);
            colorImageOrange = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);


        } else {
            parentActivity.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            formIconColor = ContextCompat.getColor(parentActivity, R.color.plainbackground_icons_dark);
            editTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            formTitleText = ContextCompat.getColor(parentActivity, R.color.colorEditTextBorderDark);
            lineColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            spannableTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            spannableTotalColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            redColor = ContextCompat.getColor(parentActivity, R.color.colorLightRed);

            toolbarImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            colorImageOrange = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        }


        // attachToRoot is false so the dialog framework attaches the view itself.
        View root = inflater.inflate(contentView, container, false);

        return root;


    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The request supplies the name, phone number, reference and amount; it must be present,
        // as getName on a null request throws.
        ShopriteTokenEnquireRequest shopriteTokenRedeemRequest = (ShopriteTokenEnquireRequest) args.getSerializable("request");
        SpannableStringBuilder sbName = new SpannableStringBuilder(shopriteTokenRedeemRequest.getName());

        final StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        final StyleSpan italicSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
        final ForegroundColorSpan cspan = new ForegroundColorSpan(Color.RED);


        Typeface robotoBold = null;
        Typeface robotoRegular = null;
        TextView fromName = view.findViewById(R.id.sendfrom_textview);
        TextView toName = view.findViewById(R.id.to_textview);
        TileImageView personImage = view.findViewById(R.id.personImage);
        TextView phoneNumber = view.findViewById(R.id.sendmoney_number);

        TextView reference = view.findViewById(R.id.reference_textview);

        LinearLayout location_info = view.findViewById(R.id.location_info);
        // Attachments show in a horizontal list backed by the activity's static attachment list,
        // so the rows reflect files added earlier in the flow.
        attachmentsView = (RecyclerView) view.findViewById(R.id.attachmentView);
        attachLayoutManager = new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false);
        attachmentsView.setLayoutManager(attachLayoutManager);
        attachmentsAdapter = new PaymentsAttachmentAdapter(parentActivity, SendMoneyConfirmAndThankyouActivity.getAttachments());
        attachmentsView.setAdapter(attachmentsAdapter);

        ImageView location_noti_icon = view.findViewById(R.id.location_notify_icon);

        // The warning icon beside the location notice uses colorImageOrange, which is the same in
        // both themes.
        Drawable mDrawable = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
        Drawable mutate = DrawableCompat.wrap(mDrawable);
        mutate.setTint(colorImageOrange);
        location_noti_icon.setImageDrawable(mDrawable);

        // Tapping the location notice shows the disclosure text when both permissions are already
        // held, and otherwise asks for them again; hasPermissions also re-enables confirm and
        // refreshes the location as a side effect.
        location_info.setOnClickListener(v -> {
            if(hasPermissions(PERMISSIONS)) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                View mView = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);

                WebView wv_prominent_disclosure = mView.findViewById(R.id.content);
                wv_prominent_disclosure.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                // The disclosure is HTML held in a string resource, drawn over a transparent
                // background so the dialog's own colour shows through.
                wv_prominent_disclosure.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text), "text/html", "utf-8", null);

                Drawable mDrawable2 = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
                Drawable mutate2 = DrawableCompat.wrap(mDrawable2);
                mutate2.setTint(ContextCompat.getColor(parentActivity, android.R.color.black));

                // setCancelable(false) means back presses and outside taps do not close the
                // dialog; only the OK button dismisses it.
                mBuilder.setCancelable(false).setTitle("Location data")
                        .setIcon(mDrawable2)
                        .setView(mView)
                        .setNeutralButton("OK", (dailog, which) -> {
                            dailog.dismiss();

                        });

                AlertDialog dialog = mBuilder.create();
                dialog.show();
            }
            else {
                multiplePermissionLauncher.launch(PERMISSIONS);
            }
        });


        location_info.setOnClickListener(v -> {
            if(hasPermissions(PERMISSIONS)) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                View mView = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);

                WebView wv_prominent_disclosure = mView.findViewById(R.id.content);
                wv_prominent_disclosure.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                wv_prominent_disclosure.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text), "text/html", "utf-8", null);

                Drawable mDrawable2 = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
                Drawable mutate2 = DrawableCompat.wrap(mDrawable2);
                mutate2.setTint(ContextCompat.getColor(parentActivity, android.R.color.black));

                mBuilder.setCancelable(false).setTitle("Location data")
                        .setIcon(mDrawable2)
                        .setView(mView)
                        .setNeutralButton("OK", (dailog, which) -> {
                            dailog.dismiss();

                        });

                AlertDialog dialog = mBuilder.create();
                dialog.show();
            }
            else {
                multiplePermissionLauncher.launch(PERMISSIONS);
            }
        });



        // The location client is created before any permission check, because hasPermissions calls
        // getLastLocation on it as soon as it finds a granted permission.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(parentActivity);
        multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // The launcher must exist before askPermissions runs at the end of this block and before
        // the click handlers above can fire, since both launch it.
        multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract, permissions -> {

            Log.d("PERMISSIONS", "Launcher result: " + permissions.toString());

            // if_deny is a boxed false used with containsValue, so that test is true when any
            // requested permission came back denied.
            Boolean if_deny = false;
            boolean if_rational = false;

            for (Map.Entry<String, Boolean> e : permissions.entrySet()) {

                String permName = e.getKey();

                Log.w("PERMISSIONS", permName + ": " + e.getValue());
                Log.i("PERMISSIONS", permName + ": " + ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permName));
                // Once any permission reports that a rationale should be shown, if_rational stays
                // true. Android reports a rationale after a plain denial but not after "don't ask
                // again".
                if (!if_rational) {
                    if_rational = ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permName);
                }
            }

            // First of three outcomes: something was denied and a rationale is allowed. Confirm is
            // disabled and the user may press CONTINUE to be asked again. For example, FINE false
            // and COARSE true, with a rationale on FINE, takes this branch.
            if (permissions.containsValue(if_deny) && if_rational) {
                Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                SendMoneyConfirmAndThankyouActivity.confirmButton.setEnabled(false);

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                View mView = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);

                WebView wv_prominent_disclosure = mView.findViewById(R.id.content);
                wv_prominent_disclosure.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                wv_prominent_disclosure.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text), "text/html", "utf-8", null);

                Drawable mDrawable2 = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
                Drawable mutate2 = DrawableCompat.wrap(mDrawable2);
                mutate2.setTint(ContextCompat.getColor(parentActivity, android.R.color.black));

                mBuilder.setCancelable(false).setTitle("Location permissions")
                        .setIcon(mDrawable2)
                        .setView(mView)
                        .setNegativeButton("DECLINE", (dailog, which) -> {
                            dailog.dismiss();

                        })
                        .setPositiveButton("CONTINUE", (dialog, id) -> multiplePermissionLauncher.launch(PERMISSIONS));

                AlertDialog dialog = mBuilder.create();
                dialog.show();
            }
            else if(permissions.containsValue(if_deny)) {
                SendMoneyConfirmAndThankyouActivity.confirmButton.setEnabled(false);
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                View mView = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);

                WebView wv_prominent_disclosure = mView.findViewById(R.id.content);
                wv_prominent_disclosure.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                wv_prominent_disclosure.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text_again), "text/html", "utf-8", null);

                Drawable mDrawable3 = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
                Drawable mutate3 = DrawableCompat.wrap(mDrawable3);
                mutate3.setTint(colorImageOrange);

                mBuilder.setCancelable(false).setTitle("Location permissions")
                        .setIcon(mDrawable3)
                        .setView(mView)
                        .setNeutralButton("OK", (dailog, which) -> {
                            dailog.dismiss();

                        });

                AlertDialog dialog = mBuilder.create();
                dialog.show();
            }
            else {
                SendMoneyConfirmAndThankyouActivity.confirmButton.setEnabled(true);
                for(Map.Entry<String, Boolean> each: permissions.entrySet()) {
                    String permName = each.getKey();
                    sharedPreferences.edit().remove(permName).apply();
                }
            }

        });
        // Runs the check once on view creation. It either enables confirm and fetches the last
        // location, or opens the system prompt, whose result goes to the callback above.
        askPermissions(multiplePermissionLauncher);


        toName.setText(sbName);

        reference.setText(shopriteTokenRedeemRequest.getReference());

        RecipientListItem innerRecipient =(RecipientListItem)  getArguments().getSerializable("recipient");

        // The phone is shown as "[+idd]number" with the number's first character dropped: idd "27"
        // and "0821234567" give "[+27]821234567", led by the preferred name and a comma when one
        // exists. The number must hold at least one character or substring throws.
        if(innerRecipient.getPreferredName()!= null){
            phoneNumber.setText(String.format("%s, [+%s]%s", innerRecipient.getPreferredName(),  args.getString("sendToIdd"), shopriteTokenRedeemRequest.getPhoneNumber().substring(1)));
        }else {
            phoneNumber.setText(String.format("[+%s]%s", args.getString("sendToIdd"), shopriteTokenRedeemRequest.getPhoneNumber().substring(1)));

        }

        BigDecimal amountBigDecimal = shopriteTokenRedeemRequest.getAmount();
        Locale locale = Locale.getDefault();
        // Dialling code 27 forces the en-ZA locale and any other code uses the device default; a
        // missing sendToIdd throws on equals.
        if (args.getString("sendToIdd").equals("27")) {
            locale = new Locale("en", "ZA");

        }
        NumberFormat mNumberFormat = NumberFormat.getCurrencyInstance(locale);
        // The separator is read from the same locale as the formatter, so the replace calls below
        // always hit the character the formatter wrote.
        final char decimalSeparator = DecimalFormatSymbols.getInstance(locale).getMonetaryDecimalSeparator();
        mNumberFormat.setMaximumFractionDigits(2);
        mNumberFormat.setMinimumFractionDigits(2);
        // Two fixed decimals with FLOOR rounding cut extra digits toward negative infinity: 12.349
        // shows as 12.34, not 12.35.
        mNumberFormat.setRoundingMode(RoundingMode.FLOOR);
        fromAccount = (ProfileAccount) getArguments().getSerializable("fromAccount");
        fromName.setText(fromAccount.getName());

        // Placeholder silhouette for recipients without a stored picture.
        Bitmap defaultBitmapBilly = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_person_silhouette_white));
        BitmapDrawable defaultDrawableBilly = new BitmapDrawable(getResources(), defaultBitmapBilly);
        int tintColor = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
        // Tinted twice: first with the theme's form icon colour, then the wrapped drawable with
        // colorPrimaryDarkText; the wrapped drawable is the one shown.
        DrawableCompat.setTint(defaultDrawableBilly, formIconColor);

        Drawable defaultDrawable2Billy = DrawableCompat.wrap(defaultDrawableBilly);
        DrawableCompat.setTint(defaultDrawable2Billy, tintColor);


        Image innerImage  = (Image) args.getSerializable("image");

        String imageUrl = "defaultPerson";
        // The id "defaultPerson", in any case, marks a recipient with no picture, and the image
        // entry and its id must be non-null. Any other id goes to the tile view with centre-crop
        // scaling.
        if(!innerImage.getImageId().equalsIgnoreCase(imageUrl)) {
            personImage.clearImage();
            personImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mode = "zero_account";
            personImage.setImageURL(parentActivity, innerImage.getImageId(), innerImage.isFace(), true, null);
        }
        else {
            mode = "zero_invite";
            personImage.clearImage();
            personImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            personImage.setImageDrawable(defaultDrawable2Billy);
        }

        ForegroundColorSpan fontColorRed = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan fontColorDefaultText = new ForegroundColorSpan(spannableTextColor);
        ForegroundColorSpan fontColorDefaultTextBlack = new ForegroundColorSpan(spannableTotalColor);


        // Roboto fonts are loaded from assets each time the view is created; they style the
        // Amount, Fees and Total rows built below.
        robotoBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        robotoRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        CustomTypefaceSpan robotoBoldSpan = new CustomTypefaceSpan("", robotoBold);
        CustomTypefaceSpan robotoRegularSpan = new CustomTypefaceSpan("", robotoRegular);
        // The reference is set again only when it is not empty; an empty one keeps the text
        // already set above.
        if(!shopriteTokenRedeemRequest.getReference().isEmpty()) {
            reference.setText( shopriteTokenRedeemRequest.getReference());
        }

        // init labels and text

        BigDecimal fee = ((ShopriteTokenEnquireResponse) args.getSerializable("response")).getFee();
        LinearLayout fees = view.findViewById(R.id.fees);

        // The rows are built in code inside the fees container, in this order: a vertical block
        // holding the Amount and Fees rows, a divider, a bold Total row and a second divider.
        LinearLayout feesLayout = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams feesLayoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        feesLayout.setOrientation(LinearLayout.VERTICAL);
        feesLayout.setLayoutParams(feesLayoutParams);
        feesLayout.setId(View.generateViewId());

        LinearLayout feeLayout = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams feeLayoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        feeLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Margins are raw pixel values, so they are not scaled for screen density.
        feeLayoutParams.setMarginStart(25);
        feeLayoutParams.setMarginEnd(25);
        feeLayout.setLayoutParams(feeLayoutParams);
        feeLayout.setId(View.generateViewId());

        TextView keyLabel = new TextView(parentActivity);
        LinearLayout.LayoutParams keyLabelParams = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weights of 6 and 4 on zero-width views split each row 60/40 between the label and the
        // amount.
        keyLabelParams.weight = 6.0f;
        keyLabel.setLayoutParams(keyLabelParams);
        keyLabel.setTextColor(spannableTextColor);
        keyLabel.setTextSize(14.0f);
        keyLabel.setTypeface(robotoRegular);
        keyLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        SpannableStringBuilder sbKeyLabel = new SpannableStringBuilder();
        sbKeyLabel.append("\u2022")
                .append(" ")
                .append("Amount");
        keyLabel.setText(sbKeyLabel);

        TextView valueLabel = new TextView(parentActivity);
        LinearLayout.LayoutParams valueLabelParams = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueLabelParams.weight = 4.0f;
        valueLabel.setLayoutParams(valueLabelParams);
        valueLabel.setTextColor(spannableTotalColor);
        valueLabel.setTextSize(14.0f);
        valueLabel.setTypeface(robotoRegular);
        valueLabel.setGravity(Gravity.END);
        valueLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        // The locale's decimal separator becomes a point. A locale with a decimal comma turns
        // "R 100,00" into "R 100.00"; grouping separators are kept.
        valueLabel.setText(mNumberFormat.format(amountBigDecimal).replace(decimalSeparator, '.'));

        feeLayout.addView(keyLabel);
        feeLayout.addView(valueLabel);

        feesLayout.addView(feeLayout);

        LinearLayout feeLayout2 = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams feeLayoutParams2 = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        feeLayout2.setOrientation(LinearLayout.HORIZONTAL);
        feeLayoutParams2.setMarginStart(25);
        feeLayoutParams2.setMarginEnd(25);
        feeLayout2.setLayoutParams(feeLayoutParams2);
        feeLayout2.setId(View.generateViewId());

        TextView keyLabel2 = new TextView(parentActivity);
        LinearLayout.LayoutParams keyLabelParams2 = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyLabelParams2.weight = 6.0f;
        keyLabel2.setLayoutParams(keyLabelParams2);
        keyLabel2.setTextColor(spannableTextColor);
        keyLabel2.setTextSize(14.0f);
        keyLabel2.setTypeface(robotoRegular);
        keyLabel2.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        SpannableStringBuilder sbKeyLabel2 = new SpannableStringBuilder();
        sbKeyLabel2.append("\u2022")
                .append(" ")
                .append("Fees");
        keyLabel2.setText(sbKeyLabel2);

        TextView valueLabel2 = new TextView(parentActivity);
        LinearLayout.LayoutParams valueLabelParams2 = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueLabelParams2.weight = 4.0f;
        valueLabel2.setLayoutParams(valueLabelParams2);
        valueLabel2.setTextColor(spannableTotalColor);
        valueLabel2.setTextSize(14.0f);
        valueLabel2.setTypeface(robotoRegular);
        valueLabel2.setGravity(Gravity.END);
        valueLabel2.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        // The fee is formatted from its double value with the same rules, so a fee of 5.5 shows
        // with two decimals as 5.50.
        valueLabel2.setText(mNumberFormat.format(fee.doubleValue()).replace(decimalSeparator, '.'));

        // The total adds the fee to the amount through the double's decimal string, so 100.00 plus
        // 5.5 gives 105.50.
        BigDecimal total = amountBigDecimal.add(BigDecimal.valueOf(fee.doubleValue()));

        feeLayout2.addView(keyLabel2);
        feeLayout2.addView(valueLabel2);

        feesLayout.addView(feeLayout2);

        fees.addView(feesLayout);

        View line = new View(parentActivity);
        // The divider is a plain view 2 pixels tall spanning the full width, coloured with the
        // theme's line colour.
        ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 2);
        line.setLayoutParams(lineParams);
        line.setPadding(10, 0, 10, 0);
        line.setBackgroundColor(lineColor);

        fees.addView(line);


        LinearLayout totalLayout = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams totalLayoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        totalLayout.setOrientation(LinearLayout.HORIZONTAL);
        totalLayoutParams.setMarginStart(25);
        totalLayoutParams.setMarginEnd(25);
        totalLayout.setLayoutParams(totalLayoutParams);
        totalLayout.setId(View.generateViewId());

        TextView keyLabelTotal = new TextView(parentActivity);
        LinearLayout.LayoutParams keyLabelTotalParams = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyLabelTotalParams.weight = 6.0f;
        keyLabelTotal.setLayoutParams(keyLabelTotalParams);
        keyLabelTotal.setTextColor(spannableTextColor);
        keyLabelTotal.setTextSize(15.0f);
        keyLabelTotal.setTypeface(robotoBold);
        keyLabelTotal.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        // The Fees label builder is cleared and reused for "Total". The Fees label is unaffected,
        // because a plain TextView keeps its own copy of the text it was given.
        sbKeyLabel2.clear();
        sbKeyLabel2.append("Total");
        keyLabelTotal.setText(sbKeyLabel2);

        TextView valueLabelTotal = new TextView(parentActivity);
        LinearLayout.LayoutParams valueLabelTotalParams = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueLabelTotalParams.weight = 4.0f;
        valueLabelTotal.setLayoutParams(valueLabelTotalParams);
        valueLabelTotal.setTextColor(spannableTotalColor);
        valueLabelTotal.setTextSize(15.0f);
        valueLabelTotal.setTypeface(robotoBold);
        valueLabelTotal.setGravity(Gravity.END);
        valueLabelTotal.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        // The total uses the BigDecimal sum directly, with the same two-decimal floor rule and
        // separator swap.
        valueLabelTotal.setText(mNumberFormat.format(total).replace(decimalSeparator, '.'));

        totalLayout.addView(keyLabelTotal);
        totalLayout.addView(valueLabelTotal);

        fees.addView(totalLayout);

        View totalLine = new View(parentActivity);
        ViewGroup.LayoutParams totalLineParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 2);
        totalLine.setLayoutParams(totalLineParams);
        totalLine.setPadding(10, 0, 10, 0);
        totalLine.setBackgroundColor(lineColor);

        fees.addView(totalLine);

        // The attachment list is bound again with a fresh adapter over the same static list.
        // setHasFixedSize tells RecyclerView that content changes do not alter the list's own
        // size.
        RecyclerView attachmentView =  (RecyclerView) view.findViewById(R.id.attachmentView);
        RecyclerView.LayoutManager attachLayoutManager = new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false);
        attachmentView.setLayoutManager(attachLayoutManager);
        PaymentsAttachmentAdapter attachmentsAdapter = new PaymentsAttachmentAdapter(parentActivity, SendMoneyConfirmAndThankyouActivity.getAttachments());
        attachmentView.setAdapter(attachmentsAdapter);
        attachmentView.setHasFixedSize(true);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void delete(PaymentsAttachmentAdapter.ViewHolder holder) {

    }

    @Override
    public void view(PaymentsAttachmentAdapter.ViewHolder holder) {

        System.out.println("View File Attachment ");
        AttachmentFile attachmentFile = null;
        for(AttachmentFile attachment: SendMoneyConfirmAndThankyouActivity.getAttachments()){
            if(holder.fileName.getText().toString().equals(attachment.getDisplayName())){
                attachmentFile= attachment;
                break;
            }
        }
        if(attachmentFile != null) {
            Log.w("QUICKPAY_CONFIRM_FRAGMENT", holder.fileName.getText().toString());
            File file = null;
            FileOutputStream fos = null;
            try {
                // The copy goes to a downloads folder under the app's private files directory,
                // named after the attachment's file. Any earlier copy is replaced and the folder
                // is created when missing.
                file = new File(parentActivity.getFilesDir(), "downloads");
                file = new File(file, attachmentFile.getFile().getName());
                if (file.exists()) {
                    file.delete();
                }
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                file.createNewFile();
                fos = new FileOutputStream(file);
                // Full image data is written when present, else the thumbnail; with neither, the
                // file is left empty.
                if (attachmentFile.getImageData() != null) {
                    fos.write(attachmentFile.getImageData());
                } else if (attachmentFile.getThumbNail() != null) {
                    fos.write(attachmentFile.getThumbNail());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // The stream is closed before the URI is built, so every written byte is in
                    // the file before a viewer reads it.
                    fos.close();
                    // The authority must match a FileProvider declared in the manifest whose paths
                    // cover this downloads folder, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri apkURI = FileProvider.getUriForFile(parentActivity, "za.co.talderex.priviro.fileprovider", file);
                    MimeTypeDetector mimeTypeDetector = new MimeTypeDetector();
                    // The MIME type is detected from the written file, so the viewer choice
                    // depends on the file itself rather than on any stored attachment type.
                    String mimeType = mimeTypeDetector.detectMimeType(file.getAbsoluteFile());
                    if (apkURI != null && file.exists()) {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        // The grant flags let the receiving app open the content URI without
                        // needing its own storage access.
                        install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        install.setDataAndType(apkURI, mimeType);
                        PackageManager packageManager = parentActivity.getPackageManager();
                        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(install, 0);
                        // Checking for a matching activity first avoids ActivityNotFoundException
                        // when no installed app handles this MIME type; the toast covers that
                        // case.
                        if (resInfos.size() > 0) {
                            startActivity(install);
                        } else {
                            Toast toast = Toast.makeText(parentActivity, "No viewer available to view file...",
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        System.out.println("Uri is null");
                    }
                } catch (GetBytesException | IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Returns true only when every entry is granted; a null array gives false and an empty array
     * gives true. It stops at the first missing permission. For each granted entry before that, it
     * enables the confirm button and requests the last location, so two granted permissions mean
     * two requests.
     */
    private boolean hasPermissions(String[] PERMISSIONS){

        if(PERMISSIONS != null){

            for (String each : PERMISSIONS){
                if(ContextCompat.checkSelfPermission(parentActivity, each) != PackageManager.PERMISSION_GRANTED){
                    Log.d("PERMISSIONS", "Permission is not granted: " + each);
                    return false;
                }
                Log.d("PERMISSIONS", "Permission already granted: " + each);

                SendMoneyConfirmAndThankyouActivity.confirmButton.setEnabled(true);

                // The result lands asynchronously in the activity's static currentLocation. The
                // activity-scoped listener is dropped when the activity stops, and a null location
                // leaves the old value in place.
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(parentActivity, location -> {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {

                                // Logic to handle location object

                                SendMoneyConfirmAndThankyouActivity.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                            }
                        });
            }
            return true;
        }
        return false;
    }


    /**
     * Called once from onViewCreated with the launcher registered there. When everything is
     * granted it repeats the enable-and-locate steps; otherwise it opens the system prompt handled
     * by the launcher callback.
     */
    private void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher){
        if(hasPermissions(PERMISSIONS)){
            Log.d("PERMISSIONS", "All permissions are already granted");

            SendMoneyConfirmAndThankyouActivity.confirmButton.setEnabled(true);

            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(parentActivity, location -> {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            // Logic to handle location object
                            SendMoneyConfirmAndThankyouActivity.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        }
                    });
        } else {
            multiplePermissionLauncher.launch(PERMISSIONS); // Launching permission request
        }
    }
}
