/*
 * Builds and shows a transfer receipt as a dialog, entirely from values put into its argument
 * Bundle and from the attachment list held by the host activity class. create() stores the Bundle
 * as the arguments. The framework then calls onAttach, which keeps the host activity, before
 * onCreateView, which needs that reference. onCreateView picks theme colors from the stored
 * "theme" preference and inflates the layout whose id was passed in. It then fills the sender,
 * recipient, reference, trace id, token, a rotated date stamp, amount, fee and total rows,
 * attachment rows and the SMS message. Dismissing the dialog finishes the host activity.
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
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.torbeto.phoenix.common.global.shoprite.dto.internal.ShopriteTokenEnquireRequest;
import za.co.torbeto.phoenix.common.global.shoprite.dto.internal.ShopriteTokenEnquireResponse;
import za.co.torbeto.phoenix.common.global.shoprite.dto.internal.ShopriteTokenResponse;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/**
 * Dialog fragment whose whole view is assembled in onCreateView; apart from the host reference,
 * its fields are only written and read during that one call.
 */
public class SendMoneyThankyouFragment extends AppCompatDialogFragment {

    private final String TAG = "SM_THANKYOU_FRAGMENT";

    /**
     * The stamp container and its date label; the container is rotated by the angle sent in the
     * token response.
     */
    private LinearLayout stamp;
    private TextView stampDateTime;

    /**
     * Theme colors: the light and dark branches of onCreateView each assign all nine of these
     * color fields, so none keeps a value from an earlier theme.
     */
    private int formIconColor;
    private int colorImgTint;
    private int lineColor;
    private int editTextColor;
    private int formTitleText;
    private int redColor;

    /**
     * Argument key holding the layout resource id to inflate; if the caller leaves it out, getInt
     * returns 0 and inflating id 0 fails.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Static, so it is shared by every instance and holds only the instance made by the latest
     * create call.
     */
    private static SendMoneyThankyouFragment thisFragment;

    /**
     * Assigned in onAttach and null before it; onCreateView uses it as the Context for themes,
     * colors and every view it builds.
     */
    private SendMoneyConfirmAndThankyouActivity parentActivity;

    private int toolbarImgTint;

    /**
     * Colors for row labels and row values; in both themes they resolve to the same color
     * resource, so labels and amounts currently match.
     */
    private int spannableTextColor;
    private int spannableTotalColor;

    /**
     * Expects the Bundle to hold "content_view", "fromAccount", "sendToIdd", "request", "response"
     * and "tResponse"; onCreateView reads each one without a null check.
     */
    public static SendMoneyThankyouFragment create(Bundle arguments) {

        thisFragment = new SendMoneyThankyouFragment();
        Bundle args = arguments;

        thisFragment.setArguments(args);
        return thisFragment;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle arguments = getArguments();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // With no stored preference the default is "DARK", and any value other than exactly
        // "LIGHT" also takes the dark branch.
        String currentTheme = sharedPreferences.getString("theme", "DARK");


        if (currentTheme.equals("LIGHT")) {
            // Applies the theme to the host activity rather than to this fragment, before any
            // colors are resolved.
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
        }
        else {
            parentActivity.setTheme(R.style.AppTheme_Dark);

            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            formIconColor = ContextCompat.getColor(parentActivity, R.color.plainbackground_icons_dark);
            editTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            formTitleText = ContextCompat.getColor(parentActivity, R.color.colorEditTextBorderDark);

            lineColor = ContextCompat.getColor(getContext(), R.color.colorEditTextTextDark);
            spannableTextColor = ContextCompat.getColor(getContext(), R.color.colorEditTextTextDark);
            spannableTotalColor = ContextCompat.getColor(getContext(), R.color.colorEditTextTextDark);
            redColor = ContextCompat.getColor(getContext(), R.color.colorLightRed);
            toolbarImgTint = ContextCompat.getColor(getContext(), R.color.colorToolbarIconsDark);
        }

        View view;
        // The layout must contain every id looked up below, or the matching findViewById returns
        // null and the later setText or addView throws.
        int resId = arguments.getInt(PARAM_CONTENT_VIEW);
        view = inflater.inflate(resId, container, false);

        // The sender account must be present as a Serializable; its name fills the "from" field.
        ProfileAccount fromAccount = (ProfileAccount) getArguments().getSerializable("fromAccount");

        stamp = view.findViewById(R.id.zerostamp);
        stampDateTime = view.findViewById(R.id.stamp_datetime);

        StyleSpan boldBlack = new StyleSpan(Typeface.BOLD);
        StyleSpan boldRed = new StyleSpan(Typeface.NORMAL);
        ForegroundColorSpan redColor = new ForegroundColorSpan(Color.RED);


        TextView sendFromView = view.findViewById(R.id.sendfrom_textview);
        TextView toView = view.findViewById(R.id.to_textview);
        TextView referenceView = view.findViewById(R.id.reference_textview);
        TextView traceIdView = view.findViewById(R.id.traceid_textview);
        TextView tokenView = view.findViewById(R.id.token_textview);
        Locale localeLoc = Locale.getDefault();

        // A dialling code of exactly "27" switches dates and currency to the en-ZA locale; any
        // other code keeps the device default. A missing "sendToIdd" makes equals throw.
        if (arguments.getString("sendToIdd").equals("27")) {
            localeLoc = new Locale("en", "ZA");
        }

        // The stamp pattern comes from a string resource; the detailed pattern appends a 24-hour
        // time to the date_format resource.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.date_stamp_format), localeLoc);
        SimpleDateFormat detailedDateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format) + " HH:mm:ss", localeLoc);
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(localeLoc);
        // Exactly two decimals, rounded toward negative infinity: 12.349 shows as 12.34, and
        // -0.001 shows as -0.01.
        currencyFormat.setMaximumFractionDigits(2);
        currencyFormat.setMinimumFractionDigits(2);
        currencyFormat.setRoundingMode(RoundingMode.FLOOR);
        // The separator is taken from the same locale as the formatter, so the replace calls below
        // match the separator the formatter actually wrote.
        String decimalSeparator = String.valueOf(DecimalFormatSymbols.getInstance(localeLoc).getMonetaryDecimalSeparator());

        // Three serialized objects feed the receipt: the request supplies name, phone, amount and
        // reference; the enquire response supplies the fee; the token response supplies stamp,
        // trace id, token and SMS text.
        ShopriteTokenEnquireRequest request = (ShopriteTokenEnquireRequest) arguments.getSerializable("request");
        ShopriteTokenEnquireResponse response = (ShopriteTokenEnquireResponse) arguments.getSerializable("response");
        ShopriteTokenResponse sResponse = (ShopriteTokenResponse) arguments.getSerializable("tResponse");

        // Overwritten a few lines below by the name-plus-number text, so only that later value is
        // seen.
        toView.setText(request.getName());
        sendFromView.setText(fromAccount.getName());

        BigDecimal amount = request.getAmount();
        // longValue drops any fraction before the value is used as the stamp's rotation in
        // degrees, so 12.7 turns into 12 degrees.
        long randomNo = sResponse.getStampRotation().longValue();

        stamp.setRotation(randomNo);

        long currentMillis = System.currentTimeMillis();
        Log.e(TAG, "System millis: " + currentMillis);
        Log.e(TAG, "Stamp millis: " +  sResponse.getStampDateTime());

        Date date;

        // A missing stamp time falls back to the device clock. Otherwise, for example, 10000
        // seconds becomes 10,000,000 ms, minus 7,200,000 gives 2,800,000 ms since the epoch.
        if (sResponse.getStampDateTime() == null) {
            date = new Date();
        }
        else {
            // Stamp time is in seconds; shifted back by two hours
            date = new Date((sResponse.getStampDateTime().longValue() * 1000L) - 7200000L);
        }


        Log.w(TAG, "Timestamp: " + simpleDateFormat.format(date));

        // The stamp label shows only the short stamp pattern in the locale chosen above.
        stampDateTime.setText(simpleDateFormat.format(date));
        detailedDateFormat.format(date);

        // Trace id and token are shown exactly as returned, with no formatting.
        traceIdView.setText(sResponse.getTraceId());

        tokenView.setText(sResponse.getToken());

        // Both branches build the same text, dropping the phone number's first character: name
        // "Ann", code "27" and phone "0821234567" give "Ann, [+27]821234567". An empty phone
        // number makes substring throw.
        if (arguments.getString("sendToIdd").equals("27")) {
            toView.setText(new SpannableStringBuilder(String.format("%s, [+%s]%s", request.getName(), arguments.getString("sendToIdd"), request.getPhoneNumber().substring(1))));
        }
        else {
            toView.setText(new SpannableStringBuilder(String.format("%s, [+%s]%s", request.getName(), arguments.getString("sendToIdd"), request.getPhoneNumber().substring(1))));
        }

        ForegroundColorSpan redRed = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan whiteColor = new ForegroundColorSpan(spannableTextColor);
        ForegroundColorSpan blueColor = new ForegroundColorSpan(spannableTotalColor);

        // Both font files must exist under the app's assets; the bold one is used for totals and
        // headings, the regular one for ordinary rows.
        Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface normalFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        CustomTypefaceSpan boldFontSpan = new CustomTypefaceSpan("", boldFont);
        CustomTypefaceSpan normalFontSpan = new CustomTypefaceSpan("", normalFont);

        // An empty reference leaves the layout's own text in place; a null reference would throw
        // on length().
        if (request.getReference().length() > 0) {
            referenceView.setText(request.getReference());
        }

        // The fees container receives a vertical block holding the Amount and Fees rows, then the
        // Total row as a separate child, so the total sits below them.
        LinearLayout feesContainer = view.findViewById(R.id.fees);
        LinearLayout feesRows = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams feesRowsParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        feesRows.setOrientation(LinearLayout.VERTICAL);
        feesRows.setLayoutParams(feesRowsParam);
        feesRows.setId(View.generateViewId());

        LinearLayout amountRow = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams amountRowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        amountRow.setOrientation(LinearLayout.HORIZONTAL);
        // Margins are given in raw pixels, so the visual inset changes with screen density.
        amountRowParams.setMarginStart(25);
        amountRowParams.setMarginEnd(25);

        amountRow.setLayoutParams(amountRowParams);
        amountRow.setId(View.generateViewId());

        TextView itemNameTextView = new TextView(parentActivity);
        // Label and value share each row by weight 6 to 4, so with zero widths the label takes 60%
        // of the row and the value 40%.
        LinearLayout.LayoutParams itemNameTextParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                6.0f
        );

        itemNameTextView.setLayoutParams(itemNameTextParams);
        itemNameTextView.setTextColor(spannableTextColor);
        itemNameTextView.setTextSize(14);
        itemNameTextView.setTypeface(normalFont);
        itemNameTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);

        SpannableStringBuilder itemNameSpanString = new SpannableStringBuilder();
        itemNameSpanString.append(String.format("Amount"));
        itemNameTextView.setText(itemNameSpanString);

        TextView itemCostTextView = new TextView(parentActivity);
        LinearLayout.LayoutParams itemCostTextParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                4
        );

        itemCostTextView.setLayoutParams(itemCostTextParams);
        itemCostTextView.setTextColor(spannableTotalColor);
        itemCostTextView.setTextSize(14);
        itemCostTextView.setTypeface(normalFont);
        // End gravity together with TEXT_ALIGNMENT_GRAVITY right-aligns the amount in its 40%
        // column.
        itemCostTextView.setGravity(Gravity.END);
        itemCostTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);

        // The locale's decimal separator in the formatted text becomes a dot, so a locale with a
        // comma decimal separator still shows a dot. Grouping separators are left as they are.
        itemCostTextView.setText(currencyFormat.format(amount).replace(decimalSeparator, "."));

        amountRow.addView(itemNameTextView);
        amountRow.addView(itemCostTextView);

        feesRows.addView(amountRow);

        LinearLayout feesRow = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams feesRowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        feesRow.setOrientation(LinearLayout.HORIZONTAL);
        feesRowParams.setMarginStart(25);
        feesRowParams.setMarginEnd(25);

        feesRow.setLayoutParams(feesRowParams);
        feesRow.setId(View.generateViewId());

        itemNameTextView = new TextView(parentActivity);
        itemNameTextParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                6.0f
        );

        itemNameTextView.setLayoutParams(itemNameTextParams);
        itemNameTextView.setTextColor(spannableTextColor);
        itemNameTextView.setTextSize(14);
        itemNameTextView.setTypeface(normalFont);
        itemNameTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);

        itemNameSpanString = new SpannableStringBuilder();
        itemNameSpanString.append("Fees");
        itemNameTextView.setText(itemNameSpanString);

        itemCostTextView = new TextView(parentActivity);
        itemCostTextParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                4
        );

        itemCostTextView.setLayoutParams(itemCostTextParams);
        itemCostTextView.setTextColor(spannableTotalColor);
        itemCostTextView.setTextSize(14);
        itemCostTextView.setTypeface(normalFont);
        itemCostTextView.setGravity(Gravity.END);
        itemCostTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);

        // The fee passes through a double, and BigDecimal.valueOf reuses that double's shortest
        // decimal text, so a fee of 5.5 adds exactly 5.5.
        double feeAmount = response.getFee().doubleValue();
        itemCostTextView.setText(currencyFormat.format(feeAmount).replace(decimalSeparator, "."));

        // Example: amount 100.00 plus fee 5.5 gives 105.50, which the Total row shows after the
        // same floor rounding and separator swap.
        BigDecimal totalAmount = amount.add(BigDecimal.valueOf(feeAmount));

        feesRow.addView(itemNameTextView);
        feesRow.addView(itemCostTextView);
        feesRows.addView(feesRow);

        // Added before the total row, which keeps Amount and Fees above Total in the container.
        feesContainer.addView(feesRows);

        View separator1 = new View(parentActivity);
        separator1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  2));
        separator1.setPadding(10, 0, 10, 0);
        separator1.setBackgroundColor(lineColor);

        LinearLayout totalRow2 = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams totalRow2Params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        totalRow2.setOrientation(LinearLayout.HORIZONTAL);
        totalRow2Params.setMarginStart(25);
        totalRow2Params.setMarginEnd(25);

        totalRow2.setLayoutParams(totalRow2Params);
        totalRow2.setId(View.generateViewId());

        itemNameTextView = new TextView(parentActivity);
        itemNameTextParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                6.0f
        );

        itemNameTextView.setLayoutParams(itemNameTextParams);
        itemNameTextView.setTextColor(spannableTextColor);
        // The Total row uses size 15 and the bold font, set apart from the size 14 regular rows
        // above it.
        itemNameTextView.setTextSize(15);
        itemNameTextView.setTypeface(boldFont);

        itemCostTextView.setGravity(Gravity.END);
        itemCostTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);

        itemNameSpanString.clear();
        itemNameSpanString.append("Total");
        itemNameTextView.setText(itemNameSpanString);

        itemCostTextView = new TextView(parentActivity);
        itemCostTextParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                4
        );

        itemCostTextView.setLayoutParams(itemCostTextParams);
        itemCostTextView.setTextColor(spannableTotalColor);
        itemCostTextView.setTextSize(15);
        itemCostTextView.setTypeface(boldFont);
        itemCostTextView.setGravity(Gravity.END);
        itemCostTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);

        // Formatted with the same currency formatter and separator swap as the amount and fee, so
        // all three values line up in style.
        itemCostTextView.setText(currencyFormat.format(totalAmount).replace(decimalSeparator, "."));

        totalRow2.addView(itemNameTextView);
        totalRow2.addView(itemCostTextView);

        feesContainer.addView(totalRow2);

        View separator2 = new View(parentActivity);
        separator2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  2));
        separator2.setPadding(10, 0, 10, 0);
        separator2.setBackgroundColor(lineColor);

        LinearLayout attachmentsContainer = view.findViewById(R.id.attachments);

        // Read from a static method on the host activity class rather than from the arguments, so
        // it reflects whatever list that class holds when the view is built.
        List<AttachmentFile> attachmentFileList = SendMoneyConfirmAndThankyouActivity.getAttachments();

        LinearLayout attachmentsRows = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams attachmentsRowsParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        attachmentsRows.setOrientation(LinearLayout.VERTICAL);
        attachmentsRows.setLayoutParams(attachmentsRowsParam);
        attachmentsRows.setId(View.generateViewId());

        TextView priorTextView = new TextView(parentActivity);
        LinearLayout.LayoutParams priorTextParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        priorTextView.setLayoutParams(priorTextParams);
        priorTextView.setTextColor(spannableTextColor);
        priorTextView.setTextSize(15);
        priorTextView.setTypeface(boldFont);
        priorTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
        // A null or empty list yields a single "No attachments" row, so the section never appears
        // blank.
        if (attachmentFileList == null || attachmentFileList.size() == 0) {
            LinearLayout attachmentsRow3 = new LinearLayout(parentActivity);
            LinearLayout.LayoutParams attachmentsRowParams3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            attachmentsRow3.setOrientation(LinearLayout.HORIZONTAL);
            attachmentsRowParams3.setMarginStart(25);
            attachmentsRowParams3.setMarginEnd(25);

            attachmentsRow3.setLayoutParams(attachmentsRowParams3);
            attachmentsRow3.setId(View.generateViewId());

            TextView nullTextView = new TextView(parentActivity);
            LinearLayout.LayoutParams nullTextParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            nullTextView.setLayoutParams(nullTextParams);
            nullTextView.setTextColor(spannableTextColor);
            nullTextView.setTextSize(14);
            nullTextView.setTypeface(boldFont);
            nullTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
            nullTextView.setId(View.generateViewId());

            SpannableStringBuilder spanString3 = new SpannableStringBuilder();
            spanString3.append("No attachments");

            nullTextView.setText(spanString3);

            attachmentsRow3.addView(nullTextView);

            attachmentsRows.addView(attachmentsRow3);
        }
        else {
            // One row per file, in list order, each with a bullet column and a file column.
            for (AttachmentFile attachmentFile : attachmentFileList) {
                SpannableStringBuilder spanString3 = new SpannableStringBuilder();

                LinearLayout attachmentsRow2 = new LinearLayout(parentActivity);
                LinearLayout.LayoutParams attachmentsRowParams2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                attachmentsRow2.setOrientation(LinearLayout.HORIZONTAL);
                attachmentsRowParams2.setMarginStart(25);
                attachmentsRowParams2.setMarginEnd(25);

                attachmentsRow2.setLayoutParams(attachmentsRowParams2);
                attachmentsRow2.setId(View.generateViewId());

                TextView bulletTextView = new TextView(parentActivity);
                // Bullet and file text share the row by weight 1 to 9, giving the bullet a tenth
                // of the width.
                LinearLayout.LayoutParams bulletTextParams = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1
                );

                bulletTextView.setLayoutParams(bulletTextParams);
                bulletTextView.setTextColor(spannableTextColor);
                bulletTextView.setTextSize(15);
                bulletTextView.setTypeface(boldFont);
                bulletTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
                bulletTextView.setId(View.generateViewId());

                // A tab before the bullet indents it within its narrow column.
                spanString3.append("\t\u2022");
                bulletTextView.setText(spanString3);

                attachmentsRow2.addView(bulletTextView);

                TextView fileTextView = new TextView(parentActivity);
                LinearLayout.LayoutParams fileTextParams = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        9
                );

                fileTextView.setLayoutParams(fileTextParams);
                fileTextView.setTextColor(spannableTextColor);
                fileTextView.setTextSize(15);
                fileTextView.setTypeface(normalFont);
                fileTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);

                // Shows the display name followed by the display size in brackets, such as "name
                // [size]".
                fileTextView.setText(String.format("%s [%s]", attachmentFile.getDisplayName(), attachmentFile.getDisplaySize()));

                attachmentsRow2.addView(fileTextView);
                attachmentsRows.addView(attachmentsRow2);
            }
        }

        // Added after all rows are built, whichever branch ran.
        attachmentsContainer.addView(attachmentsRows);

        TextView notificationTextView = view.findViewById(R.id.notification_message);
        // The message text from the token response's SMS result is shown as returned.
        notificationTextView.setText(sResponse.getSmsResponse());

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be SendMoneyConfirmAndThankyouActivity; any other host makes this cast
        // throw when the fragment attaches.
        parentActivity = (SendMoneyConfirmAndThankyouActivity)context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing the dialog does more than hide the receipt, because of the step below.
        super.onDismiss(dialog);
        // Dismissing the receipt also finishes the host activity, so closing the dialog leaves the
        // whole send flow, unless the host is only being recreated for a configuration change.
        if (!getActivity().isChangingConfigurations()) {
            getActivity().finish();
        }
    }

}
