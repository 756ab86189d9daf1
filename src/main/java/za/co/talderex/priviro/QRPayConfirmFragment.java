/*
 * Shows the confirmation step of a QR payment and must be hosted by
 * QRPayConfirmAndThankyouActivity, since it casts its activity to that type and uses the
 * activity's static confirm button, attachment list and currentLocation. onCreateView picks theme
 * colors from the "theme" preference and inflates the layout id passed in the arguments.
 * onViewCreated then fills in the payee, the masked account, the source account name, a hand-built
 * amount/fee/total table and the attachment strip. It also registers a location-permission
 * launcher and runs the first permission check. Granted location permission enables confirm and
 * stores the last known position, while a denial disables confirm and explains why. Tapping an
 * attachment writes its bytes to app storage and opens them through a FileProvider URI.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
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
import androidx.annotation.NonNull;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.overviewproject.mime_types.GetBytesException;
import org.overviewproject.mime_types.MimeTypeDetector;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.ProfileAccount;

public class QRPayConfirmFragment extends AppCompatDialogFragment implements ViewDeleteAttachment {

    private final String TAG = "QRPAY_CONFIRM";
    /**
     * Argument key holding the layout resource id that onCreateView inflates; getInt yields 0 when
     * the key is missing, so callers must always supply it.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Set by create() to the most recently built instance; each call replaces it.
     */
    private static QRPayConfirmFragment thisFragment;
    private Button save;
    private Button cancel;
    private RecyclerView attachments;
    private RecyclerView.LayoutManager attachLayoutManager;
    private QRPayConfirmAndThankyouActivity parentActivity;
    private String mode = "non_zero_account";
    private List<AttachmentFile> files;
    private ProfileAccount fromAccount;
    private Bundle args;
    private PaymentsAttachmentAdapter attachmentsAdapter;
    private RecyclerView attachmentsView;
    private int colorImageOrange;
    private int spannableTextColor;
    private int spannableTotalColor;
    private int lineColor;
    private SharedPreferences sharedPreferences;
    private ViewGroup rootView;
    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;

    /**
     * Both location permissions are requested together, and hasPermissions treats the set as
     * granted only when each of them is.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Assigned in onViewCreated before askPermissions runs, because hasPermissions and
     * askPermissions call getLastLocation on it.
     */
    private FusedLocationProviderClient mFusedLocationClient;


    /**
     * Factory that attaches the caller's bundle, which must carry PARAM_CONTENT_VIEW plus the
     * payment keys read in onViewCreated, such as toName, reference, toAccountId, amount and
     * fromAccount.
     */
    public static QRPayConfirmFragment create(Bundle args) {
        thisFragment = new QRPayConfirmFragment();
        thisFragment.setArguments(args);
        return thisFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        args = this.getArguments();

        // The cast throws ClassCastException under any other host; this field then serves as
        // context and lifecycle owner throughout the fragment.
        parentActivity = (QRPayConfirmAndThankyouActivity) getActivity();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);

        int layout = args.getInt(PARAM_CONTENT_VIEW);

        // Any stored value other than "LIGHT", including a missing preference, takes the dark
        // branch.
        String theme = sharedPreferences.getString("theme", "DARK");

        // Only the text and line colors differ between the branches: all three take the same light
        // or dark edit-text color, and orange is identical in both. These fields must be set here
        // because onViewCreated tints and colors views with them.
        if (theme.equals("LIGHT")) {
            requireActivity().setTheme(R.style.AppTheme_Light);
            this.lineColor = ContextCompat.getColor(getContext(), R.color.colorEditTextTextLight);
            this.spannableTextColor = ContextCompat.getColor(getContext(), R.color.colorEditTextTextLight);
            this.spannableTotalColor = ContextCompat.getColor(getContext(), R.color.colorEditTextTextLight);
            this.colorImageOrange = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        } else {
            getActivity().setTheme(R.style.AppTheme_Dark);
            this.lineColor = ContextCompat.getColor(getContext(), R.color.colorEditTextTextDark);
            this.spannableTextColor = ContextCompat.getColor(getContext(), R.color.colorEditTextTextDark);
            this.spannableTotalColor = ContextCompat.getColor(getContext(), R.color.colorEditTextTextDark);
            this.colorImageOrange = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layout,container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The payee name read here is put on the title view only after the permission setup
        // further down.
        String toNameSTR = getArguments().getString("toName");
        SpannableStringBuilder biggerText = new SpannableStringBuilder(toNameSTR);
        StyleSpan boldTitle = new StyleSpan(android.graphics.Typeface.BOLD);
        StyleSpan regular = new StyleSpan(android.graphics.Typeface.NORMAL);
        ForegroundColorSpan blackforegroundColorSpan = new ForegroundColorSpan(Color.RED);

        TextView fromAccountText = view.findViewById(R.id.sendfrom_textview);
        TextView toNameTitle = view.findViewById(R.id.to_title);
        TileImageView tiltToImage = view.findViewById(R.id.tile_to_image);
        TileImageView tiltPipImage = view.findViewById(R.id.tile_pip_image);
        TextView toAccountTextView = view.findViewById(R.id.qrpay_accountno);
        TextView toName = view.findViewById(R.id.name_text);
        TextView toTitle = view.findViewById(R.id.title);
        TextView reference = view.findViewById(R.id.reference_textview);
        attachmentsView = (RecyclerView) view.findViewById(R.id.attachmentView);
        LinearLayout locationInfo = view.findViewById(R.id.location_info);


        // The adapter is built over the activity's static attachment list, the same list view()
        // searches when an item is opened.
        attachLayoutManager = new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false);
        attachmentsView.setLayoutManager(attachLayoutManager);
        attachmentsAdapter = new PaymentsAttachmentAdapter(parentActivity, QRPayConfirmAndThankyouActivity.getAttachments());
        attachmentsView.setAdapter(attachmentsAdapter);

        ImageView locationImage = view.findViewById(R.id.location_notify_icon);
        // Tints the warning icon with the orange read in onCreateView, so that method must already
        // have run.
        Drawable imgIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
        DrawableCompat.wrap(imgIcon).setTint(colorImageOrange);
        locationImage.setImageDrawable(imgIcon);

        // When both permissions are already granted, tapping the location row shows the disclosure
        // text; otherwise it asks for them again. hasPermissions also re-enables confirm and
        // refreshes the stored location as a side effect.
        locationInfo.setOnClickListener(click -> {

            if (hasPermissions(PERMISSIONS)) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                LayoutInflater inflater = LayoutInflater.from(parentActivity);

                View alertLayout = inflater.inflate(R.layout.layout_prominent_disclosure, null);
                WebView webView = (WebView) alertLayout.findViewById(R.id.content);
                webView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));

                String text1 = getResources().getString(R.string.startup_prominent_text);

                // The disclosure is an HTML string resource rendered in a WebView with no base
                // URL.
                webView.loadDataWithBaseURL(null, text1, "text/html", "utf-8", null);

                Drawable imgIconP = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
                DrawableCompat.wrap(imgIconP).setTint(ContextCompat.getColor(parentActivity, android.R.color.black));

                // Not cancelable, so only the OK button closes this dialog.
                dialogBuilder
                        .setCancelable(false)
                        .setTitle("Location data")
                        .setIcon(imgIconP)
                        .setView(alertLayout)
                        .setNeutralButton("OK", (dialog, whichButton) -> {
                            dialog.dismiss();
                        });

                // create alert dialog
                AlertDialog alertDialog = dialogBuilder.create();

                // show alert dialog
                alertDialog.show();

            } else {

                multiplePermissionLauncher.launch(PERMISSIONS);

            }

        });

        // Must be assigned before askPermissions below, since hasPermissions dereferences it to
        // fetch the last location.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(parentActivity);

        // REGISTER FOR RESULT With REQUEST Multiple PERMISSIONs
        multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // The callback receives a map from permission name to granted flag. The launcher must
        // exist before askPermissions or the click listener can launch it.
        multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract, isGranted -> {

            Log.d("PERMISSIONS", "Launcher result: " + isGranted.toString());

            // result stays false throughout; it is only the boxed value passed to containsValue to
            // ask whether any permission was denied.
            Boolean result = false;
            boolean reason = false;

            // After the loop, reason is true if shouldShowRequestPermissionRationale returned true
            // for at least one permission, meaning the system will still show its prompt when
            // asked again.
            Iterator itr = isGranted.entrySet().iterator();
            while (itr.hasNext()) {

                Map.Entry pair = (Map.Entry) itr.next();
                String key = (String) pair.getKey();
                Boolean value = (Boolean) pair.getValue();

                Log.w("PERMISSIONS", key + ": " + value);
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, key);
                Log.i("PERMISSIONS", key + ": " + showRationale);
                if (!reason) {
                    reason = showRationale;
                }

            }

            // There are three outcomes. A denial with a rationale available offers CONTINUE to ask
            // again. A denial without one, for example after "don't ask again", only explains and
            // shows OK. No denial enables confirm. An empty result map holds no false value, so it
            // lands in the last branch.
            if (isGranted.containsValue(result) && reason) {

                Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");

                // Confirm stays disabled while any location permission is missing.
                QRPayConfirmAndThankyouActivity.confirmButton.setEnabled(false);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                LayoutInflater inflater = LayoutInflater.from(parentActivity);

                View alertLayout = inflater.inflate(R.layout.layout_prominent_disclosure, null);
                WebView webView = (WebView) alertLayout.findViewById(R.id.content);
                webView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));

                String text1 = getResources().getString(R.string.startup_prominent_text);

                webView.loadDataWithBaseURL(null, text1, "text/html", "utf-8", null);

                Drawable imgIconP = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
                DrawableCompat.wrap(imgIconP).setTint(ContextCompat.getColor(parentActivity, android.R.color.black));

                // Not cancelable: the user must pick DECLINE or CONTINUE.
                dialogBuilder
                        .setCancelable(false)
                        .setTitle("Location permissions")
                        .setIcon(imgIconP)
                        .setView(alertLayout)
                        .setNegativeButton("DECLINE", (dialog, whichButton) -> {
                            dialog.dismiss();
                        })
                        .setPositiveButton("CONTINUE", (dialog, whichButton) -> {
                            // Relaunches the same request, whose result comes back into this
                            // callback; DECLINE leaves confirm disabled.
                            multiplePermissionLauncher.launch(PERMISSIONS);
                        });

                // create alert dialog
                AlertDialog alertDialog = dialogBuilder.create();

                // show alert dialog
                alertDialog.show();

            } else if (isGranted.containsValue(result)) {

                QRPayConfirmAndThankyouActivity.confirmButton.setEnabled(false);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                LayoutInflater inflater = LayoutInflater.from(parentActivity);

                View alertLayout = inflater.inflate(R.layout.layout_prominent_disclosure, null);
                WebView webView = (WebView) alertLayout.findViewById(R.id.content);
                webView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));

                // This branch shows the separate _again text with an orange warning icon and
                // offers no button that relaunches the request.
                String text = getResources().getString(R.string.startup_prominent_text_again);

                webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);

                Drawable imgIconW = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
                DrawableCompat.wrap(imgIconW);
                DrawableCompat.setTint(imgIconW, colorImageOrange);

                dialogBuilder
                        .setCancelable(false)
                        .setTitle("Location permissions")
                        .setIcon(imgIconW)
                        .setView(alertLayout)
                        .setNeutralButton("OK", (dialog, whichButton) -> {
                            dialog.dismiss();
                        });

                // create alert dialog
                AlertDialog alertDialog = dialogBuilder.create();

                // show alert dialog
                alertDialog.show();

            } else {
                // All permissions granted: enable confirm and clear the stored permission keys
                QRPayConfirmAndThankyouActivity.confirmButton.setEnabled(true);
                // Removes from the default preferences every key named after a permission in the
                // result, for example android.permission.ACCESS_FINE_LOCATION.
                Iterator iterator = isGranted.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry pair = (Map.Entry) iterator.next();
                    String key = (String) pair.getKey();
                    sharedPreferences.edit().remove(key).apply();
                }
            }

        });

        // Runs on every view creation: it asks for permissions if any is missing, otherwise it
        // enables confirm and fetches the last location.
        askPermissions(multiplePermissionLauncher);

        toNameTitle.setText(biggerText);
        reference.setText(getArguments().getString("reference"));
        // Masks the account as its first digit, seven x's, then the digits at indexes 8 to 10. For
        // example, 12345678901 shows as "Acc No: 1xxxxxxx901". Fewer than 11 digits, including the
        // default 0 for a missing key, makes substring throw StringIndexOutOfBoundsException.
        String toAccountSTR = String.valueOf(getArguments().getLong("toAccountId")).trim();
        toAccountTextView.setText(String.format("Acc No: %sxxxxxxx%s", toAccountSTR.substring(0, 1), toAccountSTR.substring(8, 11)));
        toName.setText(getArguments().getString("toPersonName"));
        toTitle.setText(getArguments().getString("toPersonTitle"));

        NumberFormat numberFormat;
        Locale defaultLocale = Locale.getDefault();
        // When the logged-in user's getIdd() returns 27, the en-ZA locale replaces the device
        // default for currency formatting.
        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            defaultLocale = new Locale("en", "ZA");
        }

        numberFormat = NumberFormat.getCurrencyInstance(defaultLocale);
        final char decimalSeparator = DecimalFormatSymbols.getInstance(defaultLocale).getMonetaryDecimalSeparator();

        // Exactly two decimals with FLOOR rounding truncates toward negative infinity: 10.239
        // shows as 10.23, and -10.231 shows as -10.24.
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setRoundingMode(RoundingMode.FLOOR);

        BigDecimal amount;

        // The string goes through double first; a null amount or a non-numeric one throws before
        // anything below runs.
        amount = BigDecimal.valueOf(Double.parseDouble(getArguments().getString("amount")));

        // Scans the customer profile's accounts for the one whose id equals the fromAccount
        // argument (default 0) and stops at the first match.
        Iterator it = ((BZApplication) parentActivity
                .getApplicationContext()).getCustomerProfile()
                .getProfileAccounts().iterator();

        while (it.hasNext()) {
            za.co.torbeto.phoenix.jpalibrary.entity.sql
                    .customerprofile.ProfileAccount profileAccount =
                    ((za.co.torbeto.phoenix.jpalibrary.entity.sql
                            .customerprofile.ProfileAccount) it.next());

            if (profileAccount
                    .getAccountid().equals(
                            getArguments().getLong("fromAccount",
                                    0))) {
                // Wraps the matched library entity in the app's ProfileAccount with an empty byte
                // array and the logged-in user's id.
                fromAccount = new ProfileAccount(profileAccount,
                        new byte[0], AccountsActivity.loggedInUser.getUserID());
                break;
            }
        }

        // If no account matched, fromAccount keeps its previous value, which is null on the first
        // display, and this call throws.
        fromAccountText.setText(fromAccount.getName());

            mode = "zero_account";

            tiltPipImage.clearImage();

            ArrayList fees = (ArrayList) this.args.getSerializable("fees");
            ArrayList feeInfo = (ArrayList) this.args.getSerializable("feeInfo");

            // Both tiles load from URLs passed in the arguments; the payee image is cleared first
            // and then center-cropped.
            tiltPipImage.setImageURL(parentActivity, getArguments().getString("personImage"), false, true, null);
            tiltToImage.setImageURL(parentActivity, getArguments().getString("tileImage"), false, true, null);
            tiltPipImage.setScaleType(ImageView.ScaleType.CENTER_CROP);


            ForegroundColorSpan bigger = new ForegroundColorSpan(Color.RED);
            bigger = new ForegroundColorSpan(this.spannableTextColor);
            bigger = new ForegroundColorSpan(this.spannableTotalColor);

            // Value cells and the Total label use Roboto-Bold; the Amount and Fees labels use the
            // face from Roboto-Regular held in typefaceBold.
            Typeface typefaceBoldTitle = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
            Typeface typefaceBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
            CustomTypefaceSpan customTypefaceTitle = new CustomTypefaceSpan("", typefaceBoldTitle);
            CustomTypefaceSpan customTypeface = new CustomTypefaceSpan("", typefaceBold);

            // Builds the summary table in code inside the fees container, in this order: an inner
            // vertical layout with the Amount and Fees rows, a divider, the Total row and a
            // closing divider.
            LinearLayout feesLinearLayout = view.findViewById(R.id.fees);
            LinearLayout outterFeeLinearLayout = new LinearLayout(parentActivity);
            LinearLayout.LayoutParams layoutParamsAmount = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            outterFeeLinearLayout.setOrientation(LinearLayout.VERTICAL);
            outterFeeLinearLayout.setLayoutParams(layoutParamsAmount);
            outterFeeLinearLayout.setId(View.generateViewId());

            // Each row is a horizontal LinearLayout with 25 px side margins, whose zero-width
            // children share the row width by weight.
            LinearLayout ll = new LinearLayout(parentActivity);
            LinearLayout.LayoutParams layoutParamsAmount1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            layoutParamsAmount1.setMarginStart(25);
            layoutParamsAmount1.setMarginEnd(25);
            ll.setLayoutParams(layoutParamsAmount1);
            ll.setId(View.generateViewId());

            TextView tvrf = new TextView(parentActivity);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Label weight 6 against value weight 4 gives the Amount and Fees rows a 60/40 split.
            layoutParams1.weight = 6;
            tvrf.setLayoutParams(layoutParams1);
            tvrf.setTextColor(this.spannableTextColor);
            // setTextSize with a bare float is in sp, so these rows scale with the user's font
            // setting.
            tvrf.setTextSize(14);
            tvrf.setTypeface(typefaceBold);
            tvrf.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            SpannableStringBuilder boldText1 = new SpannableStringBuilder();
            boldText1.append("\u2022").append(" ").append("Amount");


            tvrf.setText(boldText1);

            TextView tvv = new TextView(parentActivity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 4;
            tvv.setLayoutParams(layoutParams);
            tvv.setTextColor(this.spannableTotalColor);
            tvv.setTextSize(14);
            tvv.setTypeface(typefaceBoldTitle);
            tvv.setGravity(Gravity.END);
            tvv.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

            // The locale's decimal separator becomes a period; grouping separators are kept. For
            // example, "1 234,56" shows as "1 234.56". The same replace is
            // applied to the fee and total rows so all three read alike.
            String formattedAmount = numberFormat.format(amount).replace(decimalSeparator, '.');

            tvv.setText(formattedAmount);

            ll.addView(tvrf);
            ll.addView(tvv);

            outterFeeLinearLayout.addView(ll);

            ll = new LinearLayout(parentActivity);
            layoutParamsAmount1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            layoutParamsAmount1.setMarginStart(25);
            layoutParamsAmount1.setMarginEnd(25);
            ll.setLayoutParams(layoutParamsAmount1);
            ll.setId(View.generateViewId());

            tvrf = new TextView(parentActivity);
            layoutParams1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.weight = 6;
            tvrf.setLayoutParams(layoutParams1);
            tvrf.setTextColor(this.spannableTextColor);
            tvrf.setTextSize(14);
            tvrf.setTypeface(typefaceBold);
            tvrf.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            SpannableStringBuilder boldText11 = new SpannableStringBuilder();
            boldText11.append("\u2022").append(" ").append("Fees");

            tvrf.setText(boldText11);

            tvv = new TextView(parentActivity);
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 4;
            tvv.setLayoutParams(layoutParams);
            tvv.setTextColor(this.spannableTotalColor);
            tvv.setTextSize(14);
            tvv.setTypeface(typefaceBoldTitle);
            tvv.setGravity(Gravity.END);
            tvv.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

            // The fee is the constant zero, so the Fees row shows 0.00 in the locale's currency
            // and the total equals the amount; an amount of 150.5 gives a total of 150.50.
            BigDecimal fee = BigDecimal.ZERO;

            formattedAmount = numberFormat.format(fee).replace(decimalSeparator, '.');

            tvv.setText(formattedAmount);

            BigDecimal totalAmount = amount.add(fee);

            ll.addView(tvrf);
            ll.addView(tvv);

            outterFeeLinearLayout.addView(ll);

            feesLinearLayout.addView(outterFeeLinearLayout);

            View divider = new View(parentActivity);
            // The divider is 2 px tall across the full width and takes the theme line color.
            ViewGroup.LayoutParams params22 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);

            divider.setLayoutParams(params22);
            divider.setPadding(10, 0, 10, 0);
            divider.setBackgroundColor(this.lineColor);

            feesLinearLayout.addView(divider);

            ll = new LinearLayout(parentActivity);
            LinearLayout.LayoutParams layoutParamsAmount2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            layoutParamsAmount2.setMarginStart(25);
            layoutParamsAmount2.setMarginEnd(25);
            ll.setLayoutParams(layoutParamsAmount2);
            ll.setId(View.generateViewId());

            tvrf = new TextView(parentActivity);
            layoutParams1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The Total row splits 5/5. Unlike the two rows above, it is added straight to the
            // fees container after the first divider.
            layoutParams1.weight = 5;
            tvrf.setLayoutParams(layoutParams1);
            tvrf.setTextColor(this.spannableTextColor);
            tvrf.setTextSize(14);
            tvrf.setTypeface(typefaceBoldTitle);
            tvrf.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            // Reuses the Fees label builder for the Total text after clearing it.
            boldText11.clear();
            boldText11.append("Total");

            tvrf.setText(boldText11);

            tvv = new TextView(parentActivity);
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 5;
            tvv.setLayoutParams(layoutParams);
            tvv.setTextColor(this.spannableTotalColor);
            tvv.setTextSize(14);
            tvv.setTypeface(typefaceBoldTitle);
            tvv.setGravity(Gravity.END);
            tvv.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

            formattedAmount = numberFormat.format(totalAmount).replace(decimalSeparator, '.');

            tvv.setText(formattedAmount);

            ll.addView(tvrf);
            ll.addView(tvv);

            feesLinearLayout.addView(ll);

            divider = new View(parentActivity);
            ViewGroup.LayoutParams params33 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);

            divider.setLayoutParams(params33);
            divider.setPadding(10, 0, 10, 0);
            divider.setBackgroundColor(this.lineColor);

            feesLinearLayout.addView(divider);

            // Binds the strip a second time with a fresh layout manager and adapter over the same
            // static list; the count check below reads this second adapter.
            attachmentsView = view.findViewById(R.id.attachmentView);

        TextView attachmentsText = view.findViewById(R.id.attachments_text);
            attachLayoutManager = new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false);
            attachmentsView.setLayoutManager(attachLayoutManager);
            attachmentsAdapter = new PaymentsAttachmentAdapter(parentActivity, QRPayConfirmAndThankyouActivity.getAttachments());
            attachmentsView.setAdapter(attachmentsAdapter);

        // With no attachments the caption reads "None"; otherwise it keeps its text from the
        // layout.
        if(attachmentsAdapter.getItemCount()==0) {
                attachmentsText.setText("None");
            }


    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void view(PaymentsAttachmentAdapter.ViewHolder holder) {
        System.out.println("View File Attachment ");

        AttachmentFile target = null;

        for (AttachmentFile attachmentItem : QRPayConfirmAndThankyouActivity.getAttachments()) {
            if (holder.fileName.getText().toString().equals(attachmentItem.getDisplayName())) {
                target = attachmentItem;
                break;
            }
        }

        if (target != null) {
            //view file
            Log.w("QRPAY_CONFIRM", holder.fileName.getText().toString());
            File targetFile = null;
            try {
                FileOutputStream fos = null;
                try {
                    // The copy goes to downloads/<name of the attachment's file> under app-private
                    // storage. Any older copy is deleted first, so createNewFile starts from an
                    // empty file.
                    targetFile = new File(parentActivity.getFilesDir(), "downloads");

                    targetFile  = new File(targetFile, target.getFile().getName());

                    if (targetFile.exists()) {
                        targetFile.delete();
                    }

                    File targetParent = targetFile.getParentFile();
                    if (!targetParent.exists()) {
                        targetParent.mkdirs();
                    }

                    targetFile.createNewFile();

                    fos = new FileOutputStream(targetFile);

                    // Full data is preferred and the thumbnail is the fallback; if both are null
                    // the file is left empty.
                    if (target.getImageData() != null) {
                        fos.write(target.getImageData());
                    } else if (target.getThumbNail() != null) {
                        fos.write(target.getThumbNail());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        fos.close();
                    }

                    // The authority must match a FileProvider the app declares, or getUriForFile
                    // throws IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(parentActivity, "za.co.talderex.priviro.fileprovider", targetFile);
                    MimeTypeDetector x = new MimeTypeDetector();
                    // The MIME type is detected from the written file's contents, not taken from
                    // the attachment; a detection failure reaches the outer catch with
                    // GetBytesException or IOException.
                    String type = x.detectMimeType(targetFile.getAbsoluteFile());

                    if (uri != null && targetFile.exists()) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The grant flags let the chosen viewer read and write through the content
                        // URI without needing storage permission of its own.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setDataAndType(uri, type);

                        PackageManager pm = parentActivity.getPackageManager();

                        // Starting the intent only when queryIntentActivities finds a handler
                        // avoids ActivityNotFoundException; otherwise a long toast is shown.
                        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
                        if (activities.size() > 0) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(
                                    parentActivity,
                                    "No viewer available to view file...",
                                    Toast.LENGTH_LONG
                            ).show();
                        }

                    } else {
                        System.out.println("Uri is null");
                    }
                }
            } catch (IOException | GetBytesException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void delete(PaymentsAttachmentAdapter.ViewHolder holder) {

    }

    /**
     * Returns false for a null array or at the first denied permission, and true once every entry
     * is granted; an empty array returns true with no side effects. For each granted permission
     * reached before a denial, it enables confirm and requests the last location, so with both
     * permissions granted that happens twice.
     */
    private boolean hasPermissions(String[] permissions) {

        if (permissions != null) {

            for (String permission : permissions) {

                if (ContextCompat.checkSelfPermission(this.parentActivity, permission)
                        != PackageManager.PERMISSION_GRANTED) {

                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);

                    return false;

                } else {

                    Log.d("PERMISSIONS", "Permission already granted: " + permission);

                    QRPayConfirmAndThankyouActivity.confirmButton.setEnabled(true);
                    // The success listener is bound to the activity's lifecycle, so it is dropped
                    // if the activity stops first. A null location leaves the previous
                    // currentLocation in place.
                    mFusedLocationClient.getLastLocation()
                            .addOnSuccessListener(this.parentActivity, location -> {
                                // Got last known location. In some rare situations this can be null.
                                if (location != null) {
                                    QRPayConfirmAndThankyouActivity.currentLocation =
                                            new LatLng(location.getLatitude(), location.getLongitude());
                                }
                            });

                }

            }
            return true;
        }
        return false;
    }

    /**
     * Run once from onViewCreated. Because it calls hasPermissions first, a fully granted state
     * enables confirm and requests the location from both methods. The outcome of a launched
     * request is handled by the result callback registered in onViewCreated.
     */
    private void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher) {

        if (!hasPermissions(this.PERMISSIONS)) {
            // Launching here requires the launcher registered earlier in onViewCreated; the user's
            // answer arrives in that callback, not back in this method.
            multiplePermissionLauncher.launch(PERMISSIONS);
        } else {

            Log.d("PERMISSIONS", "All permissions are already granted");

            QRPayConfirmAndThankyouActivity.confirmButton.setEnabled(true);
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this.parentActivity, location -> {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            QRPayConfirmAndThankyouActivity.currentLocation =
                                    new LatLng(location.getLatitude(), location.getLongitude());
                        }
                    });

        }

    }

}
