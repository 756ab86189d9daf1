/*
 * Builds the QuickPay confirmation screen and keeps its confirm button tied to location
 * permission. onAttach stores the host activity, onCreateView picks theme colours, and
 * onViewCreated uses those colours to fill the layout from the arguments bundle: sender,
 * recipient, reference, attachments and an amount, fees and total table built in code.
 * onViewCreated also registers a multiple-permission launcher and then calls askPermissions. While
 * fine and coarse location are missing, the host's static confirm button is disabled and
 * explanatory dialogs are shown. Once they are granted, the last known location is stored in the
 * host's static currentLocation, both on first display and again in onResume.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.account.enums.RecipientType;
import za.co.torbeto.phoenix.common.global.recipients.RecipientListItem;

/**
 * Displays the QuickPay confirmation fragment
 */
public class QuickpayConfirmFragment extends Fragment {
    /**
     * Key whose int value in the arguments bundle is the layout resource that onCreateView
     * inflates, so every bundle passed to create must carry it.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private PaymentsConfirmAndThankyouActivity parentActivity;
    /**
     * Set by create to the instance it builds, so it always refers to the most recently created
     * fragment.
     */
    private static QuickpayConfirmFragment thisFragment;
    private List<AttachmentFile> attachments;
    private RecyclerView.LayoutManager attachLayoutManager;
    private RecyclerView attachmentsView;
    private PaymentsAttachmentAdapter attachmentsAdapter;
    /**
     * Theme-dependent colours filled in by onCreateView and read in onViewCreated for icon tints,
     * row text and divider lines. They stay 0 until onCreateView has run.
     */
    private int formIconColor;
    private int labelColor, colorImgTint, labelEmpasize, formTitleText, editTextColor, colorImageOrange;
    private Bundle data;
    private SharedPreferences sharedPreferences;
    /**
     * Tag for this class's own log lines; the permission code logs under "PERMISSIONS" instead.
     */
    private final String TAG = "QUICKPAY_CONFIRM";
    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
    /**
     * Only ever set to false, by the CONTINUE button of the rationale dialog.
     */
    private boolean reRequest = false;
    /**
     * Created in onViewCreated before askPermissions runs. hasPermissions, askPermissions and
     * onResume all call getLastLocation on it, so none of them may run before that assignment.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    public QuickpayConfirmFragment() {
    }

    /**
     * Both permissions must be granted for hasPermissions to return true, and every launch of the
     * launcher asks for the pair together.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Attaches args as the fragment arguments. onCreateView needs PARAM_CONTENT_VIEW from them,
     * and onViewCreated reads payFrom, reference, payAmount, recipient, fees and the
     * recipientDisplay* and recipientImageId keys.
     */
    public static QuickpayConfirmFragment create(Bundle args) {
        thisFragment = new QuickpayConfirmFragment();
        thisFragment.setArguments(args);
        return thisFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle args) {
        // The root view is built from whatever layout id the caller supplied, so that layout must
        // contain every view id that onViewCreated looks up.
        final View view = inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW), container, false);
        // Casting requires the host to be PaymentsConfirmAndThankyouActivity; onAttach makes the
        // same cast.
        parentActivity = (PaymentsConfirmAndThankyouActivity) getActivity();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // With no stored "theme", the default is "DARK". Any value other than exactly "LIGHT"
        // selects the dark colours.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            parentActivity.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            formIconColor = ContextCompat.getColor(parentActivity, R.color.plainbackground_icons_light);
            editTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            formTitleText = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            labelColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            labelEmpasize = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            colorImageOrange = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        } else {
            parentActivity.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            formIconColor = ContextCompat.getColor(parentActivity, R.color.plainbackground_icons_dark);
            editTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            formTitleText = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            labelColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            labelEmpasize = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            colorImageOrange = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        }

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle args) {
        super.onViewCreated(view, args);
        // Starts from the device locale. When the logged-in user's getIdd() returns 27, en_ZA is
        // used instead, and that locale drives both the currency symbol and the separator replaced
        // below.
        Locale currentLocale = Locale.getDefault();
        if(AccountsActivity.loggedInUser.getIdd() == 27) {
            currentLocale = new Locale("en", "ZA");
        }
        // Exactly two decimals with RoundingMode.DOWN, so extra digits are cut rather than
        // rounded. For example, 12.349 shows as 12.34 and -1.239 as -1.23.
        final NumberFormat nf = NumberFormat.getCurrencyInstance(currentLocale);
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.DOWN);
        // The locale's monetary decimal separator. Every formatted value replaces it with '.',
        // which does nothing when the separator is already a dot.
        final char decimalSeparator = DecimalFormatSymbols.getInstance(currentLocale).getMonetaryDecimalSeparator();

        // Also cached in the data field, which the rest of this method reads in place of
        // getArguments().
        data = getArguments();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(parentActivity);
        multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
            // The callback receives a map from each requested permission to whether it was
            // granted. It decides whether to re-explain and re-ask, show a final notice, or enable
            // confirmation.
            multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract,
                    isGranted -> {
                        Log.d("PERMISSIONS", "Launcher result: " + isGranted.toString());
                        // Becomes true if the system says a rationale should be shown for any
                        // permission in the result. Once true, later entries are not rechecked.
                        boolean showRationale = false;
                        for (Map.Entry<String, Boolean> x : isGranted.entrySet()) {
                            String perm = x.getKey();
                            Boolean permRes = x.getValue();
                            Log.w("PERMISSIONS", perm + ": " + permRes);
                            Log.i("PERMISSIONS", perm + ": " + ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, perm));
                            if (!showRationale) {
                                showRationale = ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, perm);
                            }

                        }
                        // A refusal with a rationale available shows the disclosure again and
                        // offers another request. An empty result map contains no false value and
                        // so falls through to the all-granted branch, which enables the button.
                        if (isGranted.containsValue(false) && showRationale) {
                            Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                            // Confirmation stays disabled until a later result grants everything
                            // or hasPermissions finds both granted.
                            PaymentsConfirmAndThankyouActivity.confirmButton.setEnabled(false);
                            //There are permissions that show rationale.
                            //Disclose the reason why they will be used once again and ask again

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                            View disclosureView = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);
                            WebView disclosureWebView = disclosureView.findViewById(R.id.content);
                            disclosureWebView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                            String body = getResources().getString(R.string.startup_prominent_text);
                            // The disclosure text is an HTML string resource rendered in the
                            // WebView with no base URL.
                            disclosureWebView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);

                            Drawable drawable = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
                            drawable = DrawableCompat.wrap(drawable);
                            DrawableCompat.setTint(drawable, ContextCompat.getColor(parentActivity, android.R.color.black));
                            // The dialog cannot be cancelled, so the user must pick DECLINE or
                            // CONTINUE. DECLINE only dismisses it and leaves the button disabled.
                            dialogBuilder.setCancelable(false).setTitle("Location permissions").setIcon(drawable)
                                    .setView(disclosureView)
                                    .setNegativeButton("DECLINE", (dialogInterface, i) -> dialogInterface.dismiss())
                                    .setPositiveButton("CONTINUE", (dialogInterface, i) -> {
                                        reRequest = false;
                                        // Launches the same request again, which brings the result
                                        // back into this callback. The user can go round this loop
                                        // as long as the system still asks for a rationale.
                                        multiplePermissionLauncher.launch(PERMISSIONS);
                                    });
                            AlertDialog dialog = dialogBuilder.create();
                            dialog.show();

                        } else if (isGranted.containsValue(false)) {
                            // This branch is reached when something was refused and no rationale
                            // is available. It shows a different disclosure text with an orange
                            // warning icon and only an OK button, so no new request is made from
                            // here.
                            PaymentsConfirmAndThankyouActivity.confirmButton.setEnabled(false);
                            //No rationale can be shown any more, so show the follow-up disclosure
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                            View disclosureView = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);
                            WebView disclosureWebView = disclosureView.findViewById(R.id.content);
                            disclosureWebView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                            String body = getResources().getString(R.string.startup_prominent_text_again);
                            disclosureWebView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);

                            Drawable drawable = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
                            drawable = DrawableCompat.wrap(drawable);
                            DrawableCompat.setTint(drawable, colorImageOrange);
                            dialogBuilder.setCancelable(false).setTitle("Location permissions").setIcon(drawable)
                                    .setView(disclosureView)
                                    .setNeutralButton("OK", (dialogInterface, i) -> {
                                        dialogInterface.dismiss();

                                    });
                            AlertDialog dialog = dialogBuilder.create();
                            dialog.show();
                        } else {
                            //All permissions granted, enable
                            PaymentsConfirmAndThankyouActivity.confirmButton.setEnabled(true);
                            //Clear the stored preference for each permission
                            for (Map.Entry<String, Boolean> x : isGranted.entrySet()) {
                                String perm = x.getKey();
                                // Each granted permission name is used as a preference key and
                                // removed.
                                sharedPreferences.edit().remove(perm).apply();
                            }
                        }
                    });
            // Must come after the launcher is assigned above, because askPermissions may launch it
            // immediately.
            askPermissions(multiplePermissionLauncher);

        TextView sendFrom = view.findViewById(R.id.sendfrom_textview);
        TextView toTitle = view.findViewById(R.id.transfer_recipient);
        TextView toName = view.findViewById(R.id.to_title);
        TileImageView image = view.findViewById(R.id.tile_to_image);
        TileImageView contactImage = view.findViewById(R.id.tile_pip_image);
        TextView contactName = view.findViewById(R.id.name_text);
        TextView contactTitle = view.findViewById(R.id.title);
        TextView arreferview = view.findViewById(R.id.sendmoney_number);
        TextView reference = view.findViewById(R.id.reference_textview);
        LinearLayout feesView = view.findViewById(R.id.fees);
        LinearLayout locationView = view.findViewById(R.id.location_info);
        attachmentsView = view.findViewById(R.id.attachmentView);
        // The attachments appear in a horizontal list backed by the static
        // PaymentsActivity.attachments list, not by this fragment's own attachments field.
        attachLayoutManager = new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false);
        attachmentsView.setLayoutManager(attachLayoutManager);
        attachmentsAdapter = new PaymentsAttachmentAdapter(parentActivity, PaymentsActivity.attachments);
        attachmentsView.setAdapter(attachmentsAdapter);
        ImageView locationWarningIcon = view.findViewById(R.id.location_notify_icon);
        Drawable locationWarnIconDrawable = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
        locationWarnIconDrawable = DrawableCompat.wrap(locationWarnIconDrawable);
        DrawableCompat.setTint(locationWarnIconDrawable, colorImageOrange);
        locationWarningIcon.setImageDrawable(locationWarnIconDrawable);
        // Tapping the location panel shows an information dialog when both permissions are already
        // held, and otherwise starts the permission request, whose result goes to the callback
        // above.
        locationView.setOnClickListener(view2 -> {
            if (hasPermissions(PERMISSIONS)) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                View disclosureView = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);
                WebView disclosureWebView = disclosureView.findViewById(R.id.content);
                disclosureWebView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
                String body = getResources().getString(R.string.startup_prominent_text);
                disclosureWebView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);

                Drawable drawable = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, ContextCompat.getColor(parentActivity, android.R.color.black));
                dialogBuilder.setCancelable(false).setTitle("Location data").setIcon(drawable)
                        .setView(disclosureView)
                        .setNeutralButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            } else {
                multiplePermissionLauncher.launch(PERMISSIONS);
            }
        });

        // Missing display name or title keys show as empty text.
        contactName.setText(getArguments().getString("recipientDisplayName", ""));
        contactTitle.setText(getArguments().getString("recipientDisplayTitle", ""));

        ImageView singleUserIcon = view.findViewById(R.id.to_tile_icon);
        Drawable singleUserIconDrawable = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
        Drawable personDrawable = ContextCompat.getDrawable(parentActivity, R.drawable.ic_person_silhouette);
        singleUserIconDrawable = DrawableCompat.wrap(singleUserIconDrawable);
        personDrawable = DrawableCompat.wrap(personDrawable);
        DrawableCompat.setTint(singleUserIconDrawable, formIconColor);
        DrawableCompat.setTint(personDrawable, formIconColor);
        singleUserIcon.setImageDrawable(singleUserIconDrawable);

        // A display name of "Cannot verify", in any letter case, replaces the contact picture with
        // a tinted person silhouette and hides the bank icon. Any other name loads the image from
        // recipientImageId and shows the icon.
        if (getArguments().getString("recipientDisplayName", "").equalsIgnoreCase("Cannot verify")) {
            contactImage.clearImage();
            contactImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            contactImage.setImageDrawable(personDrawable);
            contactImage.postInvalidate();
            singleUserIcon.setVisibility(View.GONE);
        } else {
            contactImage.setImageURL(parentActivity, getArguments().getString("recipientImageId"), false, true, null);
            contactImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            singleUserIcon.setVisibility(View.VISIBLE);
        }

        // Retrieve the destination
        final RecipientListItem recipient;
        // Because Tiramisu (Android version 13) has deprecated getSerializable we need to account for that
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Tiramisu
            // The bundle must hold a RecipientListItem under "recipient", because the lines below
            // dereference it without a null check.
            recipient = (data.getSerializable("recipient", RecipientListItem.class));
        } else {
            recipient = (RecipientListItem) (data.getSerializable("recipient"));
        }

        sendFrom.setText(data.getString("payFrom"));
        toName.setText(recipient.getName());
        // Public recipients are labelled by their preferred name as a code; every other recipient
        // type shows its account number.
        if (recipient.getRecipientType().equals(RecipientType.PUBLIC_RECIPIENT))
            toTitle.setText(String.format("%s %s", "Code:", recipient.getPreferredName()));
        else
            toTitle.setText(String.format("%s %s", "Account no:", recipient.getAccountNumber()));


        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The recipient tile image is set only when the recipient has an image with a non-empty
        // id. Otherwise the tile keeps whatever the layout gives it.
        if (recipient.getImage() != null) {
            if (!recipient.getImage().getImageId().isEmpty()) {
                Log.e(TAG, "Seting up recipientImage! " + recipient.getImage().getImageId());
                image.setImageURL(parentActivity, recipient.getImage().getImageId(), recipient.getImage().isFace(), true, null);
            }
        }
        reference.setText(data.getString("reference"));

        // Vertical container holding, in order, the amount row, one row per fee, a divider, the
        // total row, a second divider and a 20dp spacer. It is added to the fees view from the
        // layout at the end.
        LinearLayout feesLayout = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams feesLayoutParams;
        feesLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, // width
                LinearLayout.LayoutParams.WRAP_CONTENT  //height
        );
        feesLayout.setOrientation(LinearLayout.VERTICAL);
        feesLayout.setLayoutParams(feesLayoutParams);
        feesLayout.setId(View.generateViewId());

        LinearLayout amountLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams amountLayoutParams = null;
        amountLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, // width
                LinearLayout.LayoutParams.WRAP_CONTENT  //height
        );

        amountLayout.setOrientation(LinearLayout.HORIZONTAL);

        // LayoutParams margins are in pixels, so 25 and 10 are the same pixel counts on every
        // screen density.
        amountLayoutParams.setMargins(25, 10, 25, 0);
        amountLayout.setLayoutParams(amountLayoutParams);
        amountLayout.setId(View.generateViewId());

        TextView amountLabelTextView = new TextView(getContext());
        LinearLayout.LayoutParams amountLabelLayoutParams;
        amountLabelLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a width of 0, the weights 7 and 3 split the row 70/30 between the label and the
        // value. Every fee row and the total row use the same split.
        amountLabelLayoutParams.weight = 7;
        amountLabelTextView.setLayoutParams(amountLabelLayoutParams);
        amountLabelTextView.setTextColor(labelColor);
        amountLabelTextView.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        amountLabelTextView.setTextSize(14);
        amountLabelTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append("\u2022");
        str.append(" " + "Amount");
        amountLabelTextView.setText(str);
        amountLayout.addView(amountLabelTextView);

        TextView amountTextValueView = new TextView(getContext());
        LinearLayout.LayoutParams amountTextLayoutParams;
        amountTextLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        amountTextLayoutParams.weight = 3;
        amountTextValueView.setLayoutParams(amountTextLayoutParams);
        amountTextValueView.setTextColor(editTextColor);
        amountTextValueView.setTextSize(14);
        amountTextValueView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        amountTextValueView.setGravity(Gravity.END);
        amountTextValueView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

        Log.w("IN_FRAGMENT", String.format("%s", data.getDouble("payAmount", 0d)));
        // A missing "payAmount" reads as 0.0. BigDecimal.valueOf goes through the double's string
        // form, so 12.5 becomes exactly 12.5 before any fee is added.
        BigDecimal total = BigDecimal.valueOf(data.getDouble("payAmount"));
        // The locale's decimal separator in the formatted text becomes a dot, so a decimal
        // comma such as "R12,50" is shown as "R12.50". Each fee row and the total get the same
        // replacement.
        String formattedTotal = nf.format(total).replace(decimalSeparator, '.');
        Log.d("IN_FRAGMENT", String.format("After format: %s", formattedTotal));
        amountTextValueView.setText(formattedTotal);
        amountLayout.addView(amountTextValueView);
        feesLayout.addView(amountLayout);

        ArrayList<TransactionFee> fees;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Tiramisu
            // The bundle must hold a list under "fees", possibly empty, because the loop below
            // iterates it directly. An empty list adds no fee rows and leaves the total equal to
            // the amount.
            fees = data.getParcelableArrayList("fees", TransactionFee.class);
        } else {
            //noinspection unchecked
            fees = (ArrayList<TransactionFee>) data.getSerializable("fees");
        }
        SpannableStringBuilder spanTxt;

        for (TransactionFee fee : fees) {
            Log.w(TAG, "Fee name: " + fee.getDescription() + " amount: " + fee.getAmount());
            // A fee with no amount is set to zero on the fee object itself, so the shown row, the
            // total and any other holder of that list all see 0.
            if (fee.getAmount() == null) {
                fee.setAmount(BigDecimal.ZERO);
            }

            LinearLayout feeLayout = new LinearLayout(parentActivity);
            LinearLayout.LayoutParams feeLayoutParams;
            feeLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, // width
                    LinearLayout.LayoutParams.WRAP_CONTENT  //height
            );

            feeLayout.setOrientation(LinearLayout.HORIZONTAL);
            feeLayoutParams.setMargins(25, 00, 25, 0);
            feeLayout.setLayoutParams(feeLayoutParams);
            feeLayout.setId(View.generateViewId());

            TextView feeLabelTextView = new TextView(parentActivity);
            LinearLayout.LayoutParams feeLabelLayoutParams1;
            feeLabelLayoutParams1 = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            feeLabelLayoutParams1.weight = 7;
            feeLabelTextView.setLayoutParams(feeLabelLayoutParams1);
            feeLabelTextView.setTextColor(editTextColor);
            feeLabelTextView.setTextSize(14);
            feeLabelTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
            feeLabelTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            spanTxt = new SpannableStringBuilder();
            spanTxt.append("\u2022");
            spanTxt.append(" ").append(fee.getDescription());
            feeLabelTextView.setText(spanTxt);

            TextView feeTextValueView = new TextView(parentActivity);
            LinearLayout.LayoutParams feeTextLayoutParams;
            feeTextLayoutParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            feeTextLayoutParams.weight = 3;
            feeTextLayoutParams.gravity = Gravity.END;
            feeTextValueView.setLayoutParams(feeTextLayoutParams);
            feeTextValueView.setTextColor(editTextColor);
            feeTextValueView.setTextSize(14);
            feeTextValueView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
            feeTextValueView.setGravity(Gravity.END);
            feeTextValueView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

            // Each fee row goes through the same truncating formatter and separator replacement as
            // the amount.
            String feeText = nf.format(fee.getAmount()).replace(decimalSeparator, '.');
            feeTextValueView.setText(feeText);

            // The total is the exact sum, formatted only once at the end. For an amount of 100
            // with fees of 5.50 and 1.25 it is 106.75.
            total = total.add(fee.getAmount());
            feeLayout.addView(feeLabelTextView);
            feeLayout.addView(feeTextValueView);
            feesLayout.addView(feeLayout);
        }

        LinearLayout horizontalLine = new LinearLayout(getContext());
        Resources r = getResources();
        // Converts 1dp to pixels for the divider height, truncated to an int. At a density of 3.0
        // that gives 3 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
        LinearLayout.LayoutParams viewLineParams;
        viewLineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, // width
                px  //height
        );
        horizontalLine.setOrientation(LinearLayout.VERTICAL);
        viewLineParams.setMarginStart(20);
        viewLineParams.setMarginEnd(20);
        horizontalLine.setLayoutParams(viewLineParams);
        horizontalLine.setBackgroundColor(labelColor);
        horizontalLine.setId(View.generateViewId());
        feesLayout.addView(horizontalLine);

        LinearLayout totalLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams totalLayoutParams = null;
        totalLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, // width
                LinearLayout.LayoutParams.WRAP_CONTENT  //height
        );

        totalLayout.setOrientation(LinearLayout.HORIZONTAL);

        totalLayoutParams.setMargins(25, 0, 25, 0);
        totalLayout.setLayoutParams(totalLayoutParams);
        totalLayout.setId(View.generateViewId());

        TextView totalLabelTextView = new TextView(getContext());
        LinearLayout.LayoutParams totalLabelLayoutParams;
        totalLabelLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        totalLabelLayoutParams.weight = 7;
        totalLabelTextView.setLayoutParams(totalLabelLayoutParams);
        totalLabelTextView.setTextColor(labelEmpasize);
        totalLabelTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf"));
        totalLabelTextView.setTextSize(14);
        totalLabelTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        totalLabelTextView.setText("Total");
        totalLayout.addView(totalLabelTextView);

        TextView totalTextValueView = new TextView(getContext());
        LinearLayout.LayoutParams totalTextLayoutParams;
        totalTextLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        totalTextLayoutParams.weight = 3;
        totalTextValueView.setLayoutParams(totalTextLayoutParams);
        totalTextValueView.setTextColor(editTextColor);
        totalTextValueView.setTextSize(14);
        totalTextValueView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf"));
        totalTextValueView.setGravity(Gravity.END);
        totalTextValueView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

        // Because the formatter truncates, the shown total can differ from the sum of the shown
        // rows. For example, an amount of 0.006 and a fee of 0.006 each show 0.00, but their total
        // of 0.012 shows 0.01.
        String totalString = nf.format(total).replace(decimalSeparator, '.');
        totalTextValueView.setText(totalString);

        totalLayout.addView(totalTextValueView);
        feesLayout.addView(totalLayout);

        LinearLayout horizontalLine2 = new LinearLayout(getContext());
        Resources r2 = getResources();
        int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r2.getDisplayMetrics());
        LinearLayout.LayoutParams viewLineParams2;
        viewLineParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, // width
                px2  //height
        );
        horizontalLine2.setOrientation(LinearLayout.VERTICAL);
        viewLineParams2.setMarginStart(20);
        viewLineParams2.setMarginEnd(20);
        horizontalLine2.setLayoutParams(viewLineParams2);
        horizontalLine2.setBackgroundColor(labelColor);
        horizontalLine2.setId(View.generateViewId());
        feesLayout.addView(horizontalLine2);

        LinearLayout spaceView = new LinearLayout(getContext());
        // The 20dp gap below the second divider, which at a density of 2.0 is 40 px.
        int px3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams spaceViewParams;
        spaceViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, // width
                px3  //height
        );
        spaceView.setOrientation(LinearLayout.VERTICAL);
        spaceViewParams.setMarginStart(25);
        spaceViewParams.setMarginEnd(25);
        spaceView.setLayoutParams(spaceViewParams);
        feesLayout.addView(spaceView);

        // Only now does the built table become visible, inside the fees container from the
        // inflated layout.
        feesView.addView(feesLayout);

        // The same static attachment list that feeds the adapter decides whether the "No
        // attachments" text is shown or hidden.
        if (PaymentsActivity.attachments.isEmpty()) {
            SpannableStringBuilder builder = new SpannableStringBuilder("No attachments");
            TextView attachText = view.findViewById(R.id.attachments_textview);
            attachText.setText(builder);
            attachText.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.attachments_textview).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so parentActivity is set before the theme lookup. The host
        // must be PaymentsConfirmAndThankyouActivity or this cast throws.
        parentActivity = (PaymentsConfirmAndThankyouActivity) context;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Checking again on every resume re-enables confirmation and refreshes the stored location
        // after permissions are granted outside this screen. When the last location is null,
        // currentLocation keeps its previous value.
        if (hasPermissions(PERMISSIONS)) {
            PaymentsConfirmAndThankyouActivity.confirmButton.setEnabled(true);
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(parentActivity, location -> {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            // Logic to handle location object
                            PaymentsConfirmAndThankyouActivity.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        }
                    });
        }
    }

    //Ask/check permissions
    private void askPermissions(ActivityResultLauncher<String[]> mPermissionResultLauncher) {
        // When either permission is missing, the request is launched and the outcome is handled by
        // the launcher callback. Otherwise confirmation is enabled and a last-location lookup
        // starts straight away.
        if (!hasPermissions(PERMISSIONS)) {
            mPermissionResultLauncher.launch(PERMISSIONS);
        } else {
            Log.d("PERMISSIONS", "All permissions are already granted");
            PaymentsConfirmAndThankyouActivity.confirmButton.setEnabled(true);
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(parentActivity, location -> {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            // Logic to handle location object
                            PaymentsConfirmAndThankyouActivity.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        }
                    });
        }
    }

    //All permissions are granted if true
    private boolean hasPermissions(String[] permissions) {
        // A null array counts as not granted. The loop stops and returns false at the first
        // permission that is not granted.
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(parentActivity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Log.d("PERMISSIONS", "Permission already granted: " + permission);
                // Besides checking, every permission found granted also enables the confirm button
                // and starts a last-location lookup that writes to the host's static
                // currentLocation.
                PaymentsConfirmAndThankyouActivity.confirmButton.setEnabled(true);
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(parentActivity, location -> {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                // Logic to handle location object
                                PaymentsConfirmAndThankyouActivity.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                            }
                        });

            }
            // Reached only when no permission in the array failed the check, which includes an
            // empty array.
            return true;
        }
        return false;
    }
}
