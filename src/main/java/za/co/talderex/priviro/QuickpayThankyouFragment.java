/*
 * Builds the confirmation screen shown after a quick payment by filling an inflated layout from
 * the fragment's argument Bundle. onAttach stores the host activity, which then serves as the
 * Context for every row built in code, so onCreateView depends on attachment having happened
 * first. onCreateView sets up the stamp from the timestamp, angle and status code, and picks
 * colours from the saved theme. It then fills in the payer, recipient and reference, and builds
 * Amount, Fees and Total rows with a two-decimal currency formatter. The attachment list is read
 * from static state on PaymentsConfirmAndThankyouActivity rather than from the arguments.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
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
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.account.enums.RecipientType;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.recipients.RecipientListItem;

public class QuickpayThankyouFragment extends Fragment {

    /**
     * Tag for the status line that onCreateView writes to the error log.
     */
    private final String TAG = "QUICKPAY_THANK_FRAGMENT";
    /**
     * Argument key whose int value is the layout resource inflated as this fragment's view; the
     * caller's Bundle must carry it.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    private TextView  stampDateTime, paidTo, paidFrom, reference, attachments;
    private LinearLayout feesLayout, stamp;
    /**
     * Holds the most recently created instance; each call to create replaces it.
     */
    private static QuickpayThankyouFragment thisFragment;
    /**
     * Set in onAttach and used as the Context for every LinearLayout and TextView built in
     * onCreateView.
     */
    private PaymentsConfirmAndThankyouActivity parentActivity;
    private TextView status;

    /**
     * Stores the caller's Bundle as the arguments; onCreateView reads content_view, stamptime,
     * angle, payFrom, recipient, fees, reference and payAmount from it, plus the optional
     * statusCode and statusMessage.
     */
    public static QuickpayThankyouFragment create(Bundle data){
        thisFragment = new QuickpayThankyouFragment();
        thisFragment.setArguments(data);
        return thisFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle saved){

        Bundle data = null;
        Date txStampTime = null;
        long stampTime;
        int fakerot = 0;
        // stamptime is epoch milliseconds turned into a Date, and angle reads as 0 when the key is
        // absent.
        if((data = this.getArguments()) != null){
            stampTime = data.getLong("stamptime");
            txStampTime = new Date(stampTime);
            fakerot = data.getInt("angle");
        }

        // The layout id comes from the arguments, so the same fragment code can fill any layout
        // that has the ids looked up below.
        View newView = inflater.inflate(data.getInt(PARAM_CONTENT_VIEW), parent, false);

        Toolbar myToolbar = newView.findViewById(R.id.thankyou_toolbar);

        stamp = newView.findViewById(R.id.zerostamp);
        // Rotation is applied only when the caller supplied an angle, so otherwise the layout's
        // own rotation stands.
        if(data.containsKey("angle")){
            stamp.setRotation(fakerot);
        }

        int labelsTextColor = 0;
        int amountColor =0;
        int valuesTextColor = 0;
        int successStampTextColor = 0;
        int downloadDrawableColor = 0;

        // Only the stored value LIGHT selects the light-theme colours; a missing preference
        // defaults to DARK, and any other value also takes the dark branch.
        if(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("theme", "DARK").equals("LIGHT")) {
            amountColor = ContextCompat.getColor(getContext(), R.color.colorEditTextTextLight);
            labelsTextColor = ContextCompat.getColor(getContext(), R.color.colorEditTextTextLight);
            valuesTextColor = ContextCompat.getColor(getContext(), R.color.colorEditTextTextLight);
            successStampTextColor = ContextCompat.getColor(getContext(), R.color.colorRed);
            downloadDrawableColor = ContextCompat.getColor(getContext(), R.color.colorToolbarIconsLight);
        }
        else {
            amountColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryOrangeSemi);
            labelsTextColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryOrangeSemi);
            valuesTextColor = ContextCompat.getColor(getContext(), R.color.colorEditTextTextDark);
            successStampTextColor = ContextCompat.getColor(getContext(), R.color.colorLightRed);
            downloadDrawableColor = ContextCompat.getColor(getContext(), R.color.colorToolbarIconsDark);
        }

        stampDateTime = (TextView) newView.findViewById(R.id.stamp_datetime);
        paidFrom = (TextView) newView.findViewById(R.id.paidfrom_textview);
        paidTo = (TextView) newView.findViewById(R.id.paidto_textview);
        reference = (TextView) newView.findViewById(R.id.reference_textview);
        attachments = (TextView) newView.findViewById(R.id.attachments_textview);
        feesLayout = (LinearLayout) newView.findViewById(R.id.fees);

        status = newView.findViewById(R.id.payment_status);

        // The download icon is tinted with the theme colour chosen above.
        Drawable downloadPDFdrawable = ContextCompat.getDrawable(getContext(),R.drawable.ic_pop_download);
        DrawableCompat.wrap(downloadPDFdrawable);
        DrawableCompat.wrap(downloadPDFdrawable);
        DrawableCompat.setTint(downloadPDFdrawable, downloadDrawableColor);

        // Both patterns come from string resources; the full format appends a 24-hour time, so a
        // date pattern of dd/MM/yyyy becomes dd/MM/yyyy HH:mm:ss.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_stamp_format), Locale.getDefault());
        SimpleDateFormat fullTimeFormat = new SimpleDateFormat(getResources().getString(R.string.date_format) + " " + "HH:mm:ss", Locale.getDefault());
        String zone = fullTimeFormat.format(txStampTime);

        if(txStampTime != null)
            stampDateTime.setText(dateFormat.format(txStampTime));

        Log.e(TAG, "Status: " + getArguments().getInt("statusCode", -1));
        // A missing statusCode reads as -1 and leaves the stamp visible. Any non-negative code
        // other than the SUCCESS ordinal hides the stamp and its date and shows statusMessage
        // instead, falling back to "No status returned" when that message is absent or empty.
        if(getArguments().getInt("statusCode", -1) > -1) {
            if(getArguments().getInt("statusCode", -1) != ErrorCode.SUCCESS.ordinal()){
                stamp.setVisibility(View.GONE);
                stampDateTime.setVisibility(View.GONE);
                TextView statusTV = (TextView) newView.findViewById(R.id.payment_status);
                String message = getArguments().getString("statusMessage", "").isEmpty() ? "No status returned" : getArguments().getString("statusMessage", "");
                statusTV.setText(message);
            }
        }

        Locale locale = Locale.getDefault();
        // When the logged-in user's getIdd() returns 27, amounts are formatted for the en-ZA
        // locale instead of the device default.
        if(AccountsActivity.loggedInUser.getIdd() == 27)
            locale = new Locale("en", "ZA");

        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
        // Fraction digits are pinned at two on both sides, so 5 shows as 5.00 and any third
        // decimal is rounded away.
        currencyFormatter.setMaximumFractionDigits(2);
        currencyFormatter.setMinimumFractionDigits(2);
        // Taken from the same locale as the formatter, so the replace calls below target the
        // separator the formatter actually emits, e.g. 12,50 becomes 12.50 when that separator is
        // a comma.
        final char decimalSeparator = DecimalFormatSymbols.getInstance(locale).getMonetaryDecimalSeparator();

        paidFrom.setText(data.getString("payFrom"));

        Typeface tfBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface tfMed = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        CustomTypefaceSpan spanBold = new CustomTypefaceSpan("", tfBold);
        CustomTypefaceSpan spanRegular = new CustomTypefaceSpan("", tfMed);

        RecipientListItem recipient = null;
        List<TransactionFee> txfees = null;
        //PAYMENT TO
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // On API 33 and later the class-checked getters are used; earlier releases use the
            // older untyped getters and cast the results.
            recipient = data.getSerializable("recipient", RecipientListItem.class);
            txfees = data.getParcelableArrayList("fees", TransactionFee.class);
        }
        else
        {
            recipient = (RecipientListItem) data.getSerializable("recipient");
            txfees = (ArrayList<TransactionFee>) data.getSerializable("fees");
        }
        SpannableStringBuilder paidto = new SpannableStringBuilder();

        // Pay recipients show their account number under the name; every other recipient type
        // shows its preferred name after a "Code:" label.
        if(recipient.getRecipientType().equals(RecipientType.PAY_RECIPIENT))
        {
            paidto.append(recipient.getName())
                    .append("\n");

            paidto.append("Account no: ")
                    .append(String.valueOf(recipient.getAccountNumber()));
        }
        else {
            paidto.append(recipient.getName())
                    .append("\n");

            paidto.append("Code: ")
            .append(String.valueOf(recipient.getPreferredName()));
        }

        paidTo.setText(paidto);

        //Reference
        SpannableStringBuilder ref = new SpannableStringBuilder(getArguments().getString("reference"));
        reference.setText(ref);

        //AMOUNTS
        LinearLayout fullLayout = new LinearLayout(parentActivity);
        // fullLayout stacks the Amount and Fees rows vertically and is then added to feesLayout;
        // the Total row is added to feesLayout separately, after it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        fullLayout.setOrientation(LinearLayout.VERTICAL);
        fullLayout.setLayoutParams(layoutParams);
        fullLayout.setId(View.generateViewId());

        // BigDecimal.valueOf goes through the double's string form, so 150.1 becomes exactly 150.1
        // rather than its binary expansion.
        BigDecimal amount = BigDecimal.valueOf(data.getDouble("payAmount"));
        BigDecimal feesTotal = new BigDecimal(0.00);
        BigDecimal total;
        int viewID;

        //set up new linear layout
        LinearLayout parentLayout = new LinearLayout(parentActivity);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // These margins are in pixels, not dp, and each row built below repeats the same 25-pixel
        // start and end margins.
        layoutParams.setMarginStart(25);
        layoutParams.setMarginEnd(25);
        parentLayout.setLayoutParams(layoutParams);
        viewID = View.generateViewId();
        parentLayout.setId(viewID);
        //beginning of label text
        LinearLayout.LayoutParams labelTxtParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Widths are zero, so the 6 and 4 weights split each row's width 60/40 between the label
        // and the amount.
        labelTxtParams.weight = 6f;
        TextView labelTextView = new TextView(parentActivity);
        labelTextView.setLayoutParams(labelTxtParams);
        labelTextView.setTextColor(labelsTextColor);
        labelTextView.setTextSize(14);
        labelTextView.setTypeface(tfMed);
        labelTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        labelTextView.setText(new SpannableStringBuilder("Amount"));
        ///end of label text

        //begin of amount text
        LinearLayout.LayoutParams amountTxtParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        amountTxtParams.weight = 4f;
        TextView amountTextView = new TextView(parentActivity);
        amountTextView.setLayoutParams(amountTxtParams);
        amountTextView.setTextColor(valuesTextColor);
        amountTextView.setTextSize(14);
        amountTextView.setTypeface(tfMed);
        amountTextView.setGravity(Gravity.END);
        amountTextView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        // The locale's decimal separator becomes a dot; grouping separators are kept.
        amountTextView.setText(currencyFormatter.format(data.getDouble("payAmount")).replace(decimalSeparator, '.'));

        parentLayout.addView(labelTextView);
        parentLayout.addView(amountTextView);

        fullLayout.addView(parentLayout);
        //end of single amount text view layout
        //AMOUNT END

        //Fees
        for(TransactionFee fee : txfees) {
            // Fees are summed exactly in BigDecimal, e.g. fees of 2.50 and 1.00 give 3.50; an
            // empty list leaves the sum at zero, which shows as 0.00.
            feesTotal = feesTotal.add(fee.getAmount());
        }

        //add label and amount views
        LinearLayout feesParent = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams feesLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        feesParent.setOrientation(LinearLayout.HORIZONTAL);
        feesLayoutParams.setMarginStart(25);
        feesLayoutParams.setMarginEnd(25);
        feesParent.setLayoutParams(feesLayoutParams);
        viewID = View.generateViewId();
        feesParent.setId(viewID);

        //begin of label text
        labelTxtParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelTxtParams.weight = 6f;
        labelTextView = new TextView(parentActivity);
        labelTextView.setLayoutParams(labelTxtParams);
        labelTextView.setTextColor(labelsTextColor);
        labelTextView.setTextSize(14);
        labelTextView.setTypeface(tfMed);
        labelTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        SpannableStringBuilder feesLabel = new SpannableStringBuilder("Fees");
        labelTextView.setText(feesLabel);
        //end of label text

        feesParent.addView(labelTextView);

        //begin of amount text
        String feesAmount = currencyFormatter.format(feesTotal.doubleValue()).replace(decimalSeparator, '.');
        amountTxtParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        amountTxtParams.weight = 4f;
        amountTextView = new TextView(parentActivity);
        amountTextView.setLayoutParams(amountTxtParams);
        amountTextView.setTextColor(valuesTextColor);
        amountTextView.setTextSize(14);
        amountTextView.setTypeface(tfMed);
        amountTextView.setGravity(Gravity.END);
        amountTextView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        amountTextView.setText(feesAmount);

        //add amount text view to FEES parent layout
        feesParent.addView(amountTextView);

        //add feesParent to the amounts layout, then the amounts layout to the main fees layout
        fullLayout.addView(feesParent);
        // The Amount and Fees block goes into feesLayout before the Total row is built, so Total
        // always appears last.
        feesLayout.addView(fullLayout);

        /////////////////////////TOTALS

        total = amount.add(feesTotal);

        // The Total row sums the amount and fees, e.g. 100.00 plus 3.50 shows 103.50. It uses the
        // bold face and a 15sp size, against 14sp in the rows above.
        parentLayout = new LinearLayout(parentActivity);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams.setMarginStart(25);
        layoutParams.setMarginEnd(25);
        parentLayout.setLayoutParams(layoutParams);
        viewID = View.generateViewId();
        parentLayout.setId(viewID);
        //beginning of label text
        labelTxtParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelTxtParams.weight = 6f;
        labelTextView = new TextView(parentActivity);
        labelTextView.setLayoutParams(labelTxtParams);
        labelTextView.setTextColor(labelsTextColor);
        labelTextView.setTextSize(15);
        labelTextView.setTypeface(tfBold);
        labelTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        // The Fees label builder is cleared and refilled with "Total" instead of a new builder
        // being created.
        feesLabel.clear();
        feesLabel.append("Total");
        labelTextView.setText(feesLabel);
        ///end of label text

        //begin of amount text
        amountTxtParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        amountTxtParams.weight = 4f;
        amountTextView = new TextView(parentActivity);
        amountTextView.setLayoutParams(amountTxtParams);
        amountTextView.setTextColor(valuesTextColor);
        amountTextView.setTextSize(15);
        amountTextView.setTypeface(tfBold);
        amountTextView.setGravity(Gravity.END);
        amountTextView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        // The BigDecimal total goes straight to the formatter, while the amount and fee figures
        // above are formatted from doubles.
        amountTextView.setText(currencyFormatter.format(total).replace(decimalSeparator, '.'));

        parentLayout.addView(labelTextView);
        parentLayout.addView(amountTextView);

        feesLayout.addView(parentLayout);

        //ATTACHMENTS
        SpannableStringBuilder statement = new SpannableStringBuilder();

        // An empty attachment list shows "No attachments"; otherwise each file name goes on its
        // own new line after a bullet.
        if(PaymentsConfirmAndThankyouActivity.getAttachments().size() == 0)
        {
            statement.append("No attachments");
        }
        else
        {
            for(AttachmentFile att : PaymentsConfirmAndThankyouActivity.getAttachments())
            {
                statement.append("\n \u2022 ")
                        .append(att.getFile().getName())
                        .append(" ");
            }
        }

        attachments.setText(statement);

        return newView;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        // The host must be a PaymentsConfirmAndThankyouActivity, or this cast throws
        // ClassCastException; onCreateView relies on parentActivity being set here.
        parentActivity = (PaymentsConfirmAndThankyouActivity)context;

    }


}
