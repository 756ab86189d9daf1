/*
 * Shows the confirmation screen after a transfer, using values passed in the fragment's argument
 * Bundle: sender title, recipient account, reference, amount and fee list. onAttach stores the
 * host activity, and onCreateView then uses it to pick the light or dark theme and text colours
 * and to inflate the layout named in the arguments. onViewCreated fills the recipient tile and
 * reference, then builds four summary rows in code: amount, transfer fee, total and a success
 * line. Amounts are formatted by one currency formatter that always shows two decimals, rounded
 * down.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.account.enums.FeeType;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

public class TransferThankyouFragment extends Fragment {

    /**
     * Holds the most recent instance made by create; each call to create overwrites it.
     */
    private static TransferThankyouFragment thisFragment;
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private Activity parentActivity;
    private Bundle args;
    private SharedPreferences sharedPreferences;
    private ProfileAccount toAccount;
    /**
     * Colour values resolved from resources in onCreateView and read later in onViewCreated, so
     * they are only valid after onCreateView has run.
     */
    private int colorImgTint, formIconColor, editTextColor, formTitleText, labelColor, labelEmpasize;
    final String TAG = "Thankyou";
    private Bundle data;

    private RecyclerView attachmentsView;
    private RecyclerView.LayoutManager attachLayoutManager;
    private PaymentsAttachmentAdapter attachmentsAdapter;
    private List<AttachmentFile> attachments;

    /**
     * The Bundle must carry the layout id under "content_view", plus "toAccount",
     * "fromAccountTitle", "reference", "amount" (a double) and "fees" (a list of TransactionFee),
     * which onCreateView and onViewCreated read.
     */
    public static TransferThankyouFragment create(Bundle args){
        thisFragment = new TransferThankyouFragment();
        thisFragment.setArguments(args);
        return thisFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // parentActivity is set in onAttach, which runs before this, so the theme and colour
        // lookups below can use it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Only the exact value "LIGHT" selects the light theme; a missing setting defaults to
        // "DARK", and any other value also falls to the dark branch. Four of the text colours
        // share one resource within each branch.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            parentActivity.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            formIconColor = ContextCompat.getColor(parentActivity, R.color.plainbackground_icons_light);
            editTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            formTitleText = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            labelColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            labelEmpasize = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
        } else {
            parentActivity.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            formIconColor = ContextCompat.getColor(parentActivity, R.color.plainbackground_icons_dark);
            editTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            formTitleText = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            labelColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            labelEmpasize = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
        }

        // The layout to inflate comes from the caller's arguments, so one fragment class can show
        // different confirmation layouts.
        return inflater.inflate(args.getInt(PARAM_CONTENT_VIEW), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View attachLayout = view.findViewById(R.id.attachments_layout);
        // The attachment section is hidden here, although its list is still given an adapter
        // further down.
        attachLayout.setVisibility(View.GONE);

        // Used for the currency format unless the user's dialling code is 27.
        Locale locale = Locale.getDefault();
        // South African users (dialling code 27) get the en_ZA currency format
        NumberFormat currencygFormat = NumberFormat.getCurrencyInstance(AccountsActivity.loggedInUser.getIdd() == 27 ? new Locale("en", "ZA") : locale);
        // Fixing both fraction limits at two means 5 shows as 5.00, and with FLOOR below 12.349
        // shows as 12.34 rather than 12.35.
        currencygFormat.setMaximumFractionDigits(2);
        currencygFormat.setMinimumFractionDigits(2);
        currencygFormat.setRoundingMode(RoundingMode.FLOOR);
        // The separator override only applies when the formatter is a DecimalFormat; otherwise it
        // keeps the locale's own symbols.
        if (currencygFormat instanceof DecimalFormat) {
            DecimalFormatSymbols symbols = ((DecimalFormat) currencygFormat).getDecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            symbols.setMonetaryDecimalSeparator('.');
            ((DecimalFormat) currencygFormat).setDecimalFormatSymbols(symbols);
        }
        // Same Bundle as the arguments read in onCreateView; kept in a field for the reads below.
        data = getArguments();

        TextView sendfromTextView = view.findViewById(R.id.sendfrom_textview);
        TextView toTextView = view.findViewById(R.id.transfer_recipient);
        TextView toTileTitle = view.findViewById(R.id.to_tile_title);
        TileImageView personImage = view.findViewById(R.id.personImage);
        TextView sendMoneyNumberTextView = view.findViewById(R.id.sendmoney_number);
        TextView referenceTextView = view.findViewById(R.id.reference_textview);
        LinearLayout feesLayout = view.findViewById(R.id.fees);
        attachmentsView = view.findViewById(R.id.attachmentView);

        // Horizontal, not reversed, so attachments would scroll side by side in list order.
        attachLayoutManager = new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false);

        TextView toDetails = view.findViewById(R.id.to_textview);
        attachmentsView.setLayoutManager(attachLayoutManager);
        attachmentsAdapter = new PaymentsAttachmentAdapter(parentActivity, TransferConfirmActivity.getAttachments());
        attachmentsView.setAdapter(attachmentsAdapter);

        // Deserialized from the arguments and used for every recipient field below, so a missing
        // "toAccount" entry fails here.
        toAccount = (ProfileAccount) data.getSerializable("toAccount");
        sendfromTextView.setText(data.getString("fromAccountTitle"));
        // The stored account type is an int compared with the enum's ordinal; only CHECK accounts
        // show the account id after the name, e.g. "Savings, 12345", while other types show the
        // name alone.
        if (toAccount.getAccounttype() == AccountType.CHECK.ordinal()) {
            toDetails.setText(String.format("%s, %s", toAccount.getName(), toAccount.getAccountid()));
        } else {
            toDetails.setText(String.format("%s", toAccount.getName()));
        }
        toTileTitle.setText(toAccount.getName());
        toTextView.setText(toAccount.getCustomerName());
        personImage.setImageURL(parentActivity, toAccount.getImage().getImageId(), toAccount.getImage().isFace(), true, null);

        referenceTextView.setText(data.getString("reference"));

        // Summary rows: amount, fees, total and the success message
        LinearLayout transferFees =  new LinearLayout(parentActivity);
        // The rows container spans the full width and grows to fit its four rows.
        LinearLayout.LayoutParams transferFeesParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        transferFees.setOrientation(LinearLayout.VERTICAL);
        transferFees.setLayoutParams(transferFeesParams);
        transferFees.setId(View.generateViewId());

        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Margins are in pixels; the first row gets a 10 px top gap, the next two none, and the
        // message row 25.
        linearLayoutParams.setMargins(25,10,25,0);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setId(View.generateViewId());

        TextView textView = new TextView(getContext());
        // Width 0 with weight 7 against the value cell's weight 3 splits each row 70/30 between
        // label and amount.
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.weight = 7;
        textView.setLayoutParams(textViewParams);
        textView.setTextColor(labelColor);
        // Throws if the fragment is no longer attached to an activity; the later font loads call
        // getActivity() without this check.
        textView.setTypeface(Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/Roboto-Regular.ttf"));
        textView.setTextSize(14);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        textView.setText("Amount");
        linearLayout.addView(textView);

        textView = new TextView(getContext());
        textViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.weight = 3;
        textView.setLayoutParams(textViewParams);
        textView.setTextColor(editTextColor);
        textView.setTextSize(14);

        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        // The decimal separator is a dot, so a locale that writes 12,50 displays 12.50. The
        // locale's grouping separator is kept.
        textView.setText(currencygFormat.format(data.getDouble("amount")));
        linearLayout.addView(textView);


        transferFees.addView(linearLayout);
        linearLayout = new LinearLayout(getContext());
        linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutParams.setMargins(25,0,25,0);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setId(View.generateViewId());

        textView = new TextView(getContext());
        textViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.weight = 7;
        textView.setLayoutParams(textViewParams);
        textView.setTextColor(labelColor);
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        textView.setTextSize(14);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        textView.setText("Fees");
        linearLayout.addView(textView);

        textView = new TextView(getContext());
        textViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.weight = 3;
        textView.setLayoutParams(textViewParams);
        textView.setTextColor(editTextColor);
        textView.setTextSize(14);
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

        ArrayList<TransactionFee> fees = (ArrayList<TransactionFee>)data.getSerializable("fees");
        // Starts at zero so that a fee list with no TRANSFER entry shows 0.00 in the Fees row and
        // adds nothing to the total.
        BigDecimal transferFee = new BigDecimal(0.00);
        // The "fees" entry must be present, since the loop reads it directly.
        for (TransactionFee tran : fees) {
            // Only the first TRANSFER fee is used and any other fee types are ignored, e.g.
            // [SERVICE 2.00, TRANSFER 5.50, TRANSFER 1.00] gives a Fees row of 5.50.
            if (tran.getFeeType().equals(FeeType.TRANSFER)) {
               transferFee = tran.getAmount();
               break;
            }
        }
        // Converted to double here, while the total below formats the BigDecimal directly.
        textView.setText(currencygFormat.format(transferFee.doubleValue()));
        linearLayout.addView(textView);
        transferFees.addView(linearLayout);

        linearLayout = new LinearLayout(getContext());
        linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutParams.setMargins(25,0,25,0);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setId(View.generateViewId());

        textView = new TextView(getContext());
        textViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.weight = 7;
        textView.setLayoutParams(textViewParams);
        textView.setTextColor(labelEmpasize);
        // The Total label and its value use the bold font to set them apart from the amount and
        // fee rows.
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf"));
        textView.setTextSize(14);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        textView.setText("Total");
        linearLayout.addView(textView);

        textView = new TextView(getContext());
        textViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.weight = 3;
        textView.setLayoutParams(textViewParams);
        textView.setTextColor(editTextColor);
        textView.setTextSize(14);
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf"));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        // The total is added as BigDecimal and then floored to cents. For example, amount 100.00
        // plus fee 5.50 shows 105.50.
        textView.setText(currencygFormat.format(transferFee.add(BigDecimal.valueOf(data.getDouble("amount")))));
        linearLayout.addView(textView);

        transferFees.addView(linearLayout);

        linearLayout = new LinearLayout(getContext());
        linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutParams.setMargins(25,25,25,0);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setId(View.generateViewId());

        textView = new TextView(getContext());
        // This row holds one full-width text view with no weight, unlike the two-column rows
        // above.
        textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textViewParams);
        textView.setTextColor(labelColor);
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf"));
        textView.setTextSize(14);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        // String.format is given no arguments, so the text is shown unchanged.
        textView.setText(String.format("Transfer success"));
        linearLayout.addView(textView);

        transferFees.addView(linearLayout);

        // All four rows go into one new container appended to the layout's fees area, so each call
        // to onViewCreated adds another full set of rows.
        feesLayout.addView(transferFees);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a TransferConfirmActivity or this cast throws; the stored activity
        // supplies the theme, colours, fonts context and image loading used later.
        parentActivity = (TransferConfirmActivity) context;
    }
}
