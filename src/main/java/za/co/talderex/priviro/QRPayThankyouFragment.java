/*
 * Shows a receipt dialog after a QR payment, built from the request, response, account and fee
 * details that the caller puts in the argument bundle. create stores the bundle. onAttach records
 * the hosting QRPayConfirmAndThankyouActivity. onCreateView reads the saved theme preference to
 * pick colours and inflates the layout whose id is passed in the bundle. onViewCreated then fills
 * in the sender, the masked recipient, the reference, a rotated date stamp, the amount, fee and
 * total rows built in code, and the attachment list, and dismissing the dialog finishes the host
 * activity.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.torbeto.phoenix.common.global.qrpay.dto.QRPayRequest;
import za.co.torbeto.phoenix.common.global.qrpay.dto.QrPayResponse;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/**
 * Dialog fragment whose host must be a QRPayConfirmAndThankyouActivity, because onAttach casts the
 * context to that type and later steps use it as the Context for colours and for every view
 * created in code.
 */
public class QRPayThankyouFragment extends AppCompatDialogFragment {

    /**
     * Reassigned to each new instance that create builds.
     */
    private static QRPayThankyouFragment thisFragment;
    /**
     * Bundle key for the layout resource id that onCreateView inflates.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * The argument bundle, saved in onCreateView; onViewCreated reads the request, response and
     * fee list from it.
     */
    private Bundle args;

    /**
     * Set in onAttach, which runs before onCreateView, so it is ready when the theme colours are
     * resolved.
     */
    private QRPayConfirmAndThankyouActivity parentActivity;


    /**
     * The rotatable stamp container and its date text, both looked up in onViewCreated.
     */
    private LinearLayout stamp;
    private TextView stampDateTime;
    /**
     * Theme-dependent colours, resolved in onCreateView from the saved theme preference and read
     * while the rows are built in onViewCreated.
     */
    private int redColor;

    private int lineColor;
    private int spannableTextColor;
    private int spannableTotalColor;
    private int toolbarImgTint;
    private int colorImgTint;
    private int formIconColor;
    private int editTextColor;
    private int formTitleText;

    private final String TAG = "QRPAY_THANKYOU_FRAGMENT";

    /**
     * Builds the dialog with its bundle, which must carry the layout id under content_view plus
     * fromAccount, request, response, toAccountId and toPersonName, all read later without null
     * checks; feeInfo is also read from it.
     */
    public static QRPayThankyouFragment create(Bundle bundle) {

        thisFragment = new QRPayThankyouFragment();
        thisFragment.setArguments(bundle);
        return thisFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.args = getArguments();


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        // A missing theme preference defaults to DARK, and any stored value other than exactly
        // LIGHT also takes the dark branch, so only LIGHT selects the light colours.
        String dark = sharedPref.getString("theme", "DARK");
        if (dark.equals("LIGHT")) {
            parentActivity.setTheme(R.style.AppTheme_Light);
            this.lineColor = ContextCompat.getColor(this.parentActivity, R.color.colorEditTextTextLight);
            this.spannableTextColor = ContextCompat.getColor(this.parentActivity, R.color.colorEditTextTextLight);
            this.spannableTotalColor = ContextCompat.getColor(this.parentActivity, R.color.colorEditTextTextLight);
            this.redColor = ContextCompat.getColor(this.parentActivity, R.color.colorRed);
            this.toolbarImgTint = ContextCompat.getColor(this.parentActivity, R.color.colorToolbarIconsLight);
            this.colorImgTint = ContextCompat.getColor(this.parentActivity, R.color.colorToolbarIconsLight);
            this.formIconColor = ContextCompat.getColor(this.parentActivity, R.color.plainbackground_icons_light);
            this.editTextColor = ContextCompat.getColor(this.parentActivity, R.color.colorEditTextTextLight);
            this.formTitleText = ContextCompat.getColor(this.parentActivity, R.color.colorEditTextBorderLight);
        } else {
            parentActivity.setTheme(R.style.AppTheme_Dark);
            this.colorImgTint = ContextCompat.getColor(this.parentActivity, R.color.colorToolbarIconsDark);
            this.formIconColor = ContextCompat.getColor(this.parentActivity, R.color.plainbackground_icons_dark);
            this.editTextColor = ContextCompat.getColor(this.parentActivity, R.color.colorEditTextTextDark);
            this.formTitleText = ContextCompat.getColor(this.parentActivity, R.color.colorEditTextBorderDark);
            this.lineColor = ContextCompat.getColor(this.parentActivity, R.color.colorEditTextTextDark);
            this.spannableTextColor = ContextCompat.getColor(this.parentActivity, R.color.colorEditTextTextDark);
            this.spannableTotalColor = ContextCompat.getColor(this.parentActivity, R.color.colorEditTextTextDark);
            this.redColor = ContextCompat.getColor(this.parentActivity, R.color.colorLightRed);
            this.toolbarImgTint = ContextCompat.getColor(this.parentActivity, R.color.colorToolbarIconsDark);
        }

        // The layout comes from the bundle rather than a fixed resource; attachToRoot is false so
        // that the fragment framework adds the view itself.
        return inflater.inflate(args.getInt(PARAM_CONTENT_VIEW), container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // fromAccount must be present, since its name is read below without a null check.
        ProfileAccount fromAccount = (ProfileAccount) getArguments().getSerializable("fromAccount");


        stamp = v.findViewById(R.id.zerostamp);
        stampDateTime = (TextView) v.findViewById(R.id.stamp_datetime);


        StyleSpan b = new StyleSpan(Typeface.BOLD);
        StyleSpan r = new StyleSpan(Typeface.NORMAL);

        ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);


        TextView sendFrom = (TextView) v.findViewById((R.id.sendfrom_textview));

        TextView toPartyText = (TextView) v.findViewById((R.id.to_textview));
        TextView reference = (TextView) v.findViewById((R.id.reference_textview));


        Locale curLocale = Locale.getDefault();
        // When the logged-in user's getIdd() returns 27, the en-ZA locale replaces the device
        // default; both date formats and the currency formatter below use this choice.
        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            curLocale = new Locale("en", "ZA");
        }
        SimpleDateFormat stamp_dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_stamp_format), curLocale);


        // The record format is the date_format string resource followed by a 24-hour time, so
        // 2:05:09 in the afternoon ends in 14:05:09.
        SimpleDateFormat zeroRecord_dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format) + " HH:mm:ss", curLocale);

        // The currency formatter is fixed at exactly two decimals, so 12.5 shows 50 cents and
        // 3.456 rounds to 3.46.
        NumberFormat formatter = NumberFormat.getCurrencyInstance(curLocale);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);

        QRPayRequest qrPayRequest = (QRPayRequest) this.args.getSerializable("request");
        QrPayResponse qrPayResponse = (QrPayResponse) this.args.getSerializable("response");


        // The account id is turned into its decimal digits, and the masking below needs at least
        // eleven of them or substring throws; for 12345678901 it keeps 1 and 901 and shows the
        // person's name followed by 1xxxxxxx901.
        String acctIdTo = String.valueOf(getArguments().getLong("toAccountId")).trim();

        // Show the receiving account masked, keeping only its first and last digits
        toPartyText.setText(String.format("%s, %sxxxxxxx%s", getArguments().getString("toPersonName"), acctIdTo.substring(0, 1), acctIdTo.substring(8, 11)));

        sendFrom.setText(fromAccount.getName());


        // amount
        BigDecimal transAmount = qrPayRequest.getAmount();


        // The stamp's tilt comes from the payment response, so the angle is decided by the
        // response, not set in this screen.
        stamp.setRotation(qrPayResponse.getStampRotation());


        Log.e(TAG, "System millis: " + System.currentTimeMillis());
        Log.e(TAG, "Stamp millis: " + qrPayResponse.getStampDate());

        // The stamp shows the current device time when the view is built; the response's stamp
        // date is only written to the log above.
        Date stampDate = new Date();
        Log.w(TAG, "Timestamp: " + stamp_dateFormat.format(stampDate));

        stampDateTime.setText(stamp_dateFormat.format(stampDate));
        String aformattedString = zeroRecord_dateFormat.format(stampDate);

        fcsRed = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan fcsTextColor = new ForegroundColorSpan(spannableTextColor);
        ForegroundColorSpan fcsTotalColor = new ForegroundColorSpan(spannableTotalColor);

        // Regular type is used for the Amount and Fees rows and bold for the Total row.
        Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        CustomTypefaceSpan boldtypefaceSpan = new CustomTypefaceSpan("", boldTypeface);

        CustomTypefaceSpan regulartypefaceSpan = new CustomTypefaceSpan("", regularTypeface);


        // The reference text is replaced only when non-empty, so an empty reference leaves
        // whatever the layout shows; getToReference must not return null.
        if (qrPayRequest.getToReference().length() > 0) {
            reference.setText(qrPayRequest.getToReference());
        }


        // The fees container gets a vertical section holding the Amount and Fees rows, then the
        // Total row is added to it directly after that section.
        LinearLayout lv = (LinearLayout) v.findViewById(R.id.fees);
        final LinearLayout feesSection = new LinearLayout(this.parentActivity);
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        feesSection.setOrientation(LinearLayout.VERTICAL);
        feesSection.setLayoutParams(llp1);
        feesSection.setId(View.generateViewId());

        final LinearLayout feesitem = new LinearLayout(this.parentActivity);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        feesitem.setOrientation(LinearLayout.HORIZONTAL);
        // setMarginStart and setMarginEnd take pixels, so the 25 is not scaled by screen density.
        llp2.setMarginStart(25);
        llp2.setMarginEnd(25);
        feesitem.setLayoutParams(llp2);
        feesitem.setId(View.generateViewId());

        TextView feesValueName = new TextView(this.parentActivity);
        LinearLayout.LayoutParams llp3a = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With width 0 the row width is shared by weight, so 6 and 4 give the label 60 percent and
        // the value 40 percent.
        llp3a.weight = 6;

        feesValueName.setLayoutParams(llp3a);
        feesValueName.setTextColor(this.spannableTextColor);
        feesValueName.setTextSize(14f);
        feesValueName.setTypeface(regularTypeface);
        feesValueName.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        SpannableStringBuilder feesInitialsPart = new SpannableStringBuilder();

        feesInitialsPart.append(String.format("Amount"));


        feesValueName.setText(feesInitialsPart);


        TextView feesTotalName = new TextView(this.parentActivity);
        LinearLayout.LayoutParams llp3b = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp3b.weight = 4;

        feesTotalName.setLayoutParams(llp3b);
        feesTotalName.setTextColor(this.spannableTotalColor);
        feesTotalName.setTextSize(14f);
        feesTotalName.setTypeface(regularTypeface);
        feesTotalName.setGravity(Gravity.END);
        feesTotalName.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        // The locale's currency decimal separator becomes a period; grouping separators are kept.
        feesTotalName.setText(formatter.format(transAmount).replace(DecimalFormatSymbols.getInstance(curLocale).getMonetaryDecimalSeparator(), '.'));

        feesitem.addView(feesValueName);
        feesitem.addView(feesTotalName);
        feesSection.addView(feesitem);

        final LinearLayout feesLineItem = new LinearLayout(this.parentActivity);
        LinearLayout.LayoutParams llp2c = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        feesLineItem.setOrientation(LinearLayout.HORIZONTAL);
        llp2c.setMarginStart(25);
        llp2c.setMarginEnd(25);
        feesLineItem.setLayoutParams(llp2c);
        feesLineItem.setId(View.generateViewId());

        TextView feesLabel = new TextView(this.parentActivity);
        LinearLayout.LayoutParams llp3ac = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp3ac.weight = 6;

        feesLabel.setLayoutParams(llp3ac);
        feesLabel.setTextColor(this.spannableTextColor);
        feesLabel.setTextSize(14f);
        feesLabel.setTypeface(regularTypeface);
        feesLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        SpannableStringBuilder feesLabelPart = new SpannableStringBuilder();
        feesLabelPart.append("Fees");
        feesLabel.setText(feesLabelPart);

        TextView feesAmount = new TextView(this.parentActivity);
        LinearLayout.LayoutParams llp3bc = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp3bc.weight = 4;

        feesAmount.setLayoutParams(llp3bc);
        feesAmount.setTextColor(this.spannableTotalColor);
        feesAmount.setTextSize(14f);
        feesAmount.setTypeface(regularTypeface);
        feesAmount.setGravity(Gravity.END);
        feesAmount.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

        ArrayList feesArray = (ArrayList) this.args.getSerializable("feeInfo");


        // The fee row always shows zero, and every comma in its formatted text becomes a period,
        // so a locale that writes zero as 0,00 displays 0.00; the amount rows instead swap only
        // the locale's monetary decimal separator.
        feesAmount.setText(formatter.format(new BigDecimal(0)).replace(",", "."));

        feesLineItem.addView(feesLabel);
        feesLineItem.addView(feesAmount);
        feesSection.addView(feesLineItem);

        // Adding the section now puts Amount and Fees above the Total row added later.
        lv.addView(feesSection);


        View separatorView = new View(this.parentActivity);
        separatorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        separatorView.setPadding(10, 0, 10, 0);
        separatorView.setBackgroundColor(lineColor);


        final LinearLayout feesitem2 = new LinearLayout(this.parentActivity);
        LinearLayout.LayoutParams llp2b = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        feesitem2.setOrientation(LinearLayout.HORIZONTAL);
        llp2b.setMarginStart(25);
        llp2b.setMarginEnd(25);
        feesitem2.setLayoutParams(llp2b);
        feesitem2.setId(View.generateViewId());

        TextView feesValueName2 = new TextView(this.parentActivity);
        LinearLayout.LayoutParams llp3ab = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weights 5 and 5 split the Total row evenly, unlike the 6 to 4 split of the rows above.
        llp3ab.weight = 5;

        feesValueName2.setLayoutParams(llp3ab);
        feesValueName2.setTextColor(this.spannableTextColor);
        feesValueName2.setTextSize(14f);
        feesValueName2.setTypeface(boldTypeface);
        feesValueName2.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        // The builder that held the Fees label is cleared and reused for the Total label.
        feesLabelPart.clear();

        feesLabelPart.append("Total");


        feesValueName2.setText(feesLabelPart);


        TextView feesTotalName2 = new TextView(this.parentActivity);
        LinearLayout.LayoutParams llp3bb = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp3bb.weight = 5;

        feesTotalName2.setLayoutParams(llp3bb);
        feesTotalName2.setTextColor(this.spannableTotalColor);
        feesTotalName2.setTextSize(14f);
        feesTotalName2.setTypeface(boldTypeface);
        feesTotalName2.setGravity(Gravity.END);
        feesTotalName2.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

        // Total shows the same request amount as the Amount row, formatted the same way, with no
        // fee added.
        feesTotalName2.setText(formatter.format(transAmount).replace(DecimalFormatSymbols.getInstance(curLocale).getMonetaryDecimalSeparator(), '.'));
        feesitem2.addView(feesValueName2);
        feesitem2.addView(feesTotalName2);
        lv.addView(feesitem2);


        View separatorView2 = new View(this.parentActivity);
        separatorView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        separatorView2.setPadding(10, 0, 10, 0);
        separatorView2.setBackgroundColor(lineColor);


        TextView attachmentTextText = (TextView) v.findViewById((R.id.attachments_textview));


        SpannableStringBuilder attachmentStringBuilder = new SpannableStringBuilder();


        // Attachments come from a static getter on the activity, not from the argument bundle.
        List<AttachmentFile> fileList = QRPayConfirmAndThankyouActivity.getAttachments();


        if (fileList != null && !fileList.isEmpty()) {
            for (AttachmentFile file : fileList) {
                // Each entry starts with a newline, so the text opens on an empty line and then
                // lists one bullet, display name and size per line.
                attachmentStringBuilder.append("\n ").append('\u2022').append(" ").append(file.getDisplayName()).append(" ").append(file.getDisplaySize());
            }
        } else {
            // A null or empty list both give this fallback text.
            attachmentStringBuilder.append("No attachments");
        }
        attachmentTextText.setText(attachmentStringBuilder);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the dialog is hosted by any other activity.
        this.parentActivity = (QRPayConfirmAndThankyouActivity) context;
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Closing the dialog by any means also finishes the host activity, so the user leaves this
        // screen along with the receipt.
        getActivity().finish();
    }


}
