/*
 * Shows a confirmation screen for giving notice on an account, either to withdraw an amount or to
 * close the account. newInstance attaches the argument bundle. onCreateView reads the layout id
 * and the theme preference, picks the text colours and inflates. onViewCreated fills the from and
 * to tiles from GiveNoticeActivity.fromAccount and the cached customer profile, hides the layout's
 * editing controls, and builds a column of bullet rows in code under R.id.data. The host must be a
 * GiveNoticeActivity, and GiveNoticeActivity.fromAccount and AccountsActivity.loggedInUser must be
 * set before the view is created, because both methods read them with no null checks.
 */
package za.co.talderex.priviro;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

public class GiveNoticeConfirmFragment extends Fragment {

    /**
     * Bundle key whose int value is the layout resource that onCreateView inflates; onViewCreated
     * then hides several of that layout's views that this screen does not show.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * These view references are static, like parentActivity and thisFragment below, so every
     * instance shares them and each view creation overwrites them with the newest fragment's
     * views.
     */
    private static TextView accountType, normalDueDate, noticeHeader, soonerDate;
    private static CheckedTextView soonerRelease;
    private static TileImageView fromImage, toImage;
    private EditText amount, reference;
    private TextView fromAccBalance, limits, toAccBalance, fromAccTitle, toAccTitle;
    private ImageView fromIcon, toIcon;
    private Bundle args;
    /**
     * Set in onCreateView from getActivity(), then used as the Context for every view, drawable
     * and resource lookup in onViewCreated.
     */
    private static GiveNoticeActivity parentActivity;
    /**
     * Holds the instance most recently returned by newInstance.
     */
    private static GiveNoticeConfirmFragment thisFragment;
    private String TAG = "GIVE_NOTICE_CONFIRM";
    private SharedPreferences sharedPreferences;
    private int colorImgTint;
    private int colorDDTint;
    /**
     * colorTextTint colours the body text rows and tints the tile icons; colorTitleBright colours
     * only the bold heading row.
     */
    private int colorTextTint;
    private int colorTitleBright;

    /**
     * The bundle must hold the content_view layout id plus the keys read in onViewCreated: amount,
     * reference and sooner, then either soonerRelease, minimumInterest and forfeit, or
     * normalRelease.
     */
    public static GiveNoticeConfirmFragment newInstance(Bundle bundle) {

        GiveNoticeConfirmFragment fragment = new GiveNoticeConfirmFragment();

        thisFragment = fragment;
        thisFragment.setArguments(bundle);

        return thisFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        // The arguments are kept in a field because onViewCreated reads the amount, reference and
        // release keys from them later.
        args = getArguments();
        int contentView = args.getInt(PARAM_CONTENT_VIEW);

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        parentActivity = (GiveNoticeActivity) getActivity();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // Any stored value other than exactly "LIGHT", including a missing key (which reads as
        // "DARK"), takes the dark branch.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            // The theme and colours are chosen before inflation, and before onViewCreated builds
            // its rows with these colours.
            parentActivity.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarTextLight);
            colorDDTint = ContextCompat.getColor(parentActivity, R.color.colorEditTextBackgroundLight);
            colorTitleBright = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        } else {
            parentActivity.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarTextDark);
            colorDDTint = ContextCompat.getColor(parentActivity, R.color.colorEditTextBackgroundLight);
            colorTitleBright = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(contentView, container, false);
    }

    /**
     * Runs after onCreateView, so args, parentActivity and the colour fields are already set. It
     * works in three stages: bind the views and hide the unused ones, fill the from and to tiles,
     * then append the bullet rows built in code to R.id.data.
     */
    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        accountType = rootView.findViewById(R.id.accounttype);
        normalDueDate = rootView.findViewById(R.id.accountnotice);
        noticeHeader = rootView.findViewById(R.id.soonerNoticeHeader);
        fromImage = rootView.findViewById(R.id.tile_from_image);
        fromIcon = rootView.findViewById(R.id.from_tile_icon);
        fromAccTitle = rootView.findViewById(R.id.from_title);
        fromAccBalance = rootView.findViewById(R.id.from_tile_balance);
        toImage = rootView.findViewById(R.id.tile_to_image);
        toIcon = rootView.findViewById(R.id.to_tile_icon);
        toAccTitle = rootView.findViewById(R.id.to_title);
        toAccBalance = rootView.findViewById(R.id.to_tile_balance);
        soonerRelease = rootView.findViewById(R.id.sooner_notice);
        soonerDate = rootView.findViewById(R.id.sooner_date);
        amount = rootView.findViewById(R.id.amount);
        reference = rootView.findViewById(R.id.reference);
        limits = rootView.findViewById(R.id.limits);

        // Hidden with GONE rather than INVISIBLE, so these controls take no space and the
        // remaining views close up.
        View editNote = rootView.findViewById(R.id.edit_note);
        editNote.setVisibility(View.GONE);

        View editRecipient = rootView.findViewById(R.id.edit_recipient);
        editRecipient.setVisibility(View.GONE);

        View toContactBar = rootView.findViewById(R.id.to_contactsbar);
        toContactBar.setVisibility(View.GONE);

        // The same local variable is reused for four different views, each of which is only
        // hidden.
        View list = rootView.findViewById(R.id._arrow);
        list.setVisibility(View.GONE);

        list = rootView.findViewById(R.id._list);
        list.setVisibility(View.GONE);

        list = rootView.findViewById(R.id.accountnoticetitle);
        list.setVisibility(View.GONE);

        list = rootView.findViewById(R.id.refnamount_layout);
        list.setVisibility(View.GONE);

        // The amount and reference fields receive the raw bundle strings; the reference field and
        // its label are hidden further down.
        amount.setText(args.getString("amount"));
        reference.setText(args.getString("reference"));
        fromImage.setImageURL(parentActivity, GiveNoticeActivity.fromAccount.getImage().getImageId(),
                GiveNoticeActivity.fromAccount.getImage().isFace(), true, null);

        za.co.talderex.priviro.types.ProfileAccount pa = null;

        // The "to" tile shows the customer's own primary CHECK account, taken from the cached
        // profile. The first match wins. If nothing matches, pa stays null and the to tile stays
        // empty.
        for (ProfileAccount accItr : ((BZApplication)getActivity().getApplicationContext()).getCustomerProfile().getProfileAccounts() ) {
            // All three conditions must hold: CHECK type compared by enum ordinal, the same
            // customer id as the from account, and the primary flag. equals is called on the
            // profile account's id, so a null id there throws.
            if ( accItr.getAccounttype() == AccountType.CHECK.ordinal() &&
                    accItr.getCustomerid().equals(GiveNoticeActivity.fromAccount.getCustomerid()) &&
                    accItr.isPrimaryAccount() ) {
                // copy to account
                pa = new za.co.talderex.priviro.types.ProfileAccount(accItr, new byte[0], AccountsActivity.loggedInUser.getUserID());
                break;
            }
        }

        // set the image using URL image
        if (pa != null) toImage.setImageURL(parentActivity, pa.getImage().getImageId(), pa.getImage().isFace(), true, null);

        // If the primary account is the current account, use its fancy icon
        if ( pa != null && (pa.getAccounttype() == AccountType.CURRENT.ordinal() || pa.getAccounttype() == AccountType.CHECK.ordinal())  ) {
            // The bank icon is tinted with colorTextTint to match the theme chosen in
            // onCreateView; when pa is null the to icon stays as the layout supplies it.
            Drawable icon = ContextCompat.getDrawable(parentActivity,R.drawable.ic_bank_flower);
            DrawableCompat.wrap(icon);
            DrawableCompat.setTint(icon, colorTextTint);
            toIcon.setImageDrawable(icon);
        }

        // If from account is a notice account, lock it
        if ( GiveNoticeActivity.fromAccount.getAccounttype() == AccountType.NOTICE_DEPOSIT_7DAY.ordinal() ||
                GiveNoticeActivity.fromAccount.getAccounttype() == AccountType.NOTICE_DEPOSIT_32DAY.ordinal()  ||
                GiveNoticeActivity.fromAccount.getAccounttype() == AccountType.NOTICE_DEPOSIT_45DAY.ordinal() ) {

            // Only the 7, 32 and 45 day notice types get the lock icon; any other from account
            // keeps the layout's icon.
            Drawable icon = ContextCompat.getDrawable(parentActivity,R.drawable.ic_lock_closed);
            DrawableCompat.wrap(icon);
            DrawableCompat.setTint(icon, colorTextTint);
            fromIcon.setImageDrawable(icon);
        }

        // Obtain account balances
        BigDecimal fromDisplayBalance = GiveNoticeActivity.fromAccount.getDisplayBalance();
        // toDisplayBalance stays null when no to account was found; the formatting step below
        // tests pa, not this value, before using it.
        BigDecimal toDisplayBalance = pa == null ? null : pa.getDisplayBalance();
        // format the amounts without decimals
        Locale locale = Locale.getDefault();

        // Tile currency format: en-ZA when the logged-in user's getIdd() is 27, otherwise the
        // device locale. Zero fraction digits with FLOOR cut the cents off instead of rounding, so
        // 1234.99 shows as 1234 units, not 1235. FLOOR rounds toward negative infinity, so -10.50
        // shows as -11.
        NumberFormat fmt = NumberFormat.getCurrencyInstance( (AccountsActivity.loggedInUser.getIdd() == 27 ? new Locale("en", "ZA") : locale ));
        fmt.setMaximumFractionDigits(0);
        fmt.setMinimumFractionDigits(0);
        fmt.setRoundingMode(RoundingMode.FLOOR);
        // fromDisplayBalance is read with no null check, and the value passes through double
        // before formatting.
        String strFromDisplayBalance = fmt.format(fromDisplayBalance.doubleValue());
        // With no to account the balance text is empty, not a zero amount.
        String strToDisplayBalance = pa == null ? "" : fmt.format(toDisplayBalance.doubleValue());

        // Set the top tiles to their corresponding account balances
        fromAccBalance.setText(strFromDisplayBalance);
        toAccBalance.setText(strToDisplayBalance);

        // Set title to match the account name
        if (pa != null) toAccTitle.setText(pa.getName());
        fromAccTitle.setText(GiveNoticeActivity.fromAccount.getName());

        limits.setText("");

        // The reference is repeated as a bullet row below, so the input field and its label are
        // hidden here.
        reference.setVisibility(View.GONE);
        View label = rootView.findViewById(R.id.reference_label);
        label.setVisibility(View.GONE);

        // The release date is likewise shown as a bullet row below instead of in this view.
        normalDueDate.setVisibility(View.GONE);

        // Find the LinearLayout container by its id
        LinearLayout dataLayout = rootView.findViewById(R.id.data);

        // Both fonts are loaded from the app assets each time the view is created; createFromAsset
        // throws if either file is missing.
        Typeface tfBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface tfRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        /* #1 The main Layout */
        LinearLayout rl = new LinearLayout(parentActivity);
        // rl is the vertical column that receives every bullet row. Rows appear top to bottom in
        // the order they are added, and the column is attached to dataLayout only after the last
        // row.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        rl.setOrientation(LinearLayout.VERTICAL);
        rl.setLayoutParams(params);
        // generateViewId gives each view built in code an id that cannot clash with the ids
        // generated in R.
        rl.setId(View.generateViewId());

        /* #4 The TextView text Layout */
        LinearLayout tvl = new LinearLayout(parentActivity);
        LayoutParams tvlParms = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        tvl.setOrientation(LinearLayout.HORIZONTAL);
        // Margins set through LayoutParams are in pixels, not dp. Every text row uses the same 25
        // px start and end margins; the spacer row in the sooner branch has none.
        tvlParms.setMarginStart(25);
        tvlParms.setMarginEnd(25);
        tvl.setLayoutParams(tvlParms);
        tvl.setId(View.generateViewId());

        /* #5 The title */
        TextView tvTitle = new TextView(parentActivity);
        LayoutParams tvTitleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        tvTitle.setText("Please confirm the following:");
        tvTitle.setLayoutParams(tvTitleParams);
        tvTitle.setId(View.generateViewId());
        tvTitle.setTextColor(colorTitleBright);
        // With one argument setTextSize is in sp, so the heading follows the user's font scale;
        // the body rows use 13 sp.
        tvTitle.setTextSize(14);
        tvTitle.setTypeface(tfBold);
        tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        /* #6 Add the text to its row */
        tvl.addView(tvTitle);
        // The heading sits inside a horizontal wrapper so that the wrapper's margins inset it. The
        // same wrapper pattern repeats for every bullet row below.
        rl.addView(tvl);

        TextView tvNoticePeriod = new TextView(parentActivity);
        LayoutParams tvNoticePeriodParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        Locale locale2 = Locale.getDefault();
        // A second formatter with exactly two fraction digits is used for the withdrawal amount,
        // again with FLOOR, so 100.999 shows as 100.99 units rather than 101.00.
        NumberFormat fmt2 = NumberFormat.getCurrencyInstance( (AccountsActivity.loggedInUser.getIdd() == 27 ? new Locale("en", "ZA") : locale2 ));
        fmt2.setMaximumFractionDigits(2);
        fmt2.setMinimumFractionDigits(2);

        StringBuilder withdrawalText = new StringBuilder();
        String strAmountText;

        fmt2.setRoundingMode(RoundingMode.FLOOR);
        // The intent must carry an action. "za.co.talderex.close" switches the text to a notice to
        // close, and the amount argument is not parsed.
        if ( !parentActivity.getIntent().getAction().equals("za.co.talderex.close") ) {

            // The amount string is parsed with Double.valueOf, so a null, empty or non-numeric
            // amount throws here. A bundle amount of "1500.5" formats with two decimals as 1500.50
            // units, using the chosen locale's separators and currency sign.
            strAmountText = fmt2.format(Double.valueOf(args.getString("amount")).doubleValue());

            // For getIdd() 27, every comma in the formatted text becomes a dot, so a formatted
            // 1500,50 is shown as 1500.50.
            withdrawalText
                    .append("\t\u2022 ")
                    .append("You are withdrawing ")
                    .append(AccountsActivity.loggedInUser.getIdd() == 27 ? strAmountText.replace(",", ".") : strAmountText)
                    .append(" from your ")
                    .append(GiveNoticeActivity.fromAccount.getName());
        } else {

            // In the close case no amount is shown; the sentence names only the account.
            withdrawalText
                    .append("\t\u2022 ")
                    .append("You are giving notice to close your ")
                    .append(GiveNoticeActivity.fromAccount.getName())
                    .append(" account.")
            ;
        }

        tvNoticePeriod.setText(withdrawalText);
        tvNoticePeriod.setLayoutParams((tvNoticePeriodParams));
        tvNoticePeriod.setId(View.generateViewId());
        tvNoticePeriod.setTextColor(colorTextTint);
        tvNoticePeriod.setTextSize(13);
        tvNoticePeriod.setTypeface(tfRegular);
        tvNoticePeriod.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        /* #2 The row holding the withdrawal text */
        LinearLayout tvm = new LinearLayout(parentActivity);
        LayoutParams tvmParms = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        tvm.setOrientation(LinearLayout.HORIZONTAL);
        tvmParms.setMarginStart(25);
        tvmParms.setMarginEnd(25);
        tvm.setLayoutParams(tvmParms);
        tvm.setId(View.generateViewId());

        /* #6 Add the text to its row */
        tvm.addView(tvNoticePeriod);
        rl.addView(tvm);

        TextView tvAccountType = new TextView(parentActivity);
        LayoutParams tvAccountTypeParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        StringBuilder accountTypeText = new StringBuilder();

        // The type name comes from mapping the stored int type back to an AccountType, the reverse
        // of the ordinal comparisons used for the tiles.
        accountTypeText.append("\t\u2022 ")
                .append(GiveNoticeActivity.fromAccount.getName())
                .append(" is a ")
                .append(AccountType.getAccountTypeFromInt(GiveNoticeActivity.fromAccount.getAccounttype()).getText())
                .append(" account");

        tvAccountType.setText(accountTypeText);
        tvAccountType.setLayoutParams(tvAccountTypeParams);
        tvAccountType.setId(View.generateViewId());
        tvAccountType.setTextColor(colorTextTint);
        tvAccountType.setTextSize(13);
        tvAccountType.setTypeface(tfRegular);
        tvAccountType.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        /* #4 The TextView text Layout */
        LinearLayout tvnature = new LinearLayout(parentActivity);
        LayoutParams tvnatureParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        tvnature.setOrientation(LinearLayout.HORIZONTAL);
        tvnatureParams.setMarginStart(25);
        tvnatureParams.setMarginEnd(25);
        tvnature.setLayoutParams(tvnatureParams);
        tvnature.setId(View.generateViewId());

        /* #6 Add the text to its row */
        tvnature.addView(tvAccountType);
        rl.addView(tvnature);

        TextView tvPluralMarker = new TextView(parentActivity);
        LayoutParams tvPluralMarkerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        StringBuilder txtPluralLiteral = new StringBuilder();

        // Read with no null check; an empty string selects the second wording.
        String suppliedReference = args.getString("reference");

        if (suppliedReference.length() > 0) {
            txtPluralLiteral.append("\t\u2022 ").append("The reference that you supplied is ").append(args.getString("reference"));
        } else {
            txtPluralLiteral.append("\t\u2022 ").append("You did not supply a reference");
        }

        tvPluralMarker.setText(txtPluralLiteral);
        tvPluralMarker.setLayoutParams(tvPluralMarkerParams);
        tvPluralMarker.setId(View.generateViewId());
        tvPluralMarker.setTextColor(colorTextTint);
        tvPluralMarker.setTextSize(13);
        tvPluralMarker.setTypeface(tfRegular);
        tvPluralMarker.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        /* #7 The secondary text Layout */
        LinearLayout txm = new LinearLayout(parentActivity);
        LayoutParams txmParms = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        txm.setOrientation(LinearLayout.HORIZONTAL);
        txmParms.setMarginStart(25);
        txmParms.setMarginEnd(25);
        txm.setLayoutParams(txmParms);
        txm.setId(View.generateViewId());
        txm.addView(tvPluralMarker);

        rl.addView(txm);

        // A single date pattern from the string resources formats whichever release date applies.
        // android.text.format.DateFormat reads its pattern letters and uses the device time zone.
        String amountAvailableDateString = parentActivity.getResources().getString(R.string.date_notice_format);
        CharSequence amountAvailableDate;

        // The sooner flag chooses between two groups of rows. When it is true they are a blank
        // spacer, the request line, the sooner release date, the minimum interest and the
        // forfeited interest; otherwise only the normal release date is shown. A missing key reads
        // as false.
        if (args.getBoolean("sooner")) {

            TextView tvm2linebreak = new TextView(parentActivity);
            LayoutParams tvmLinebreak2Parms = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            // A row holding one space works as a blank line; it uses the default text size and has
            // no margins.
            tvm2linebreak.setText(" ");
            tvm2linebreak.setLayoutParams(tvmLinebreak2Parms);
            tvm2linebreak.setId(View.generateViewId());

            /* #4 The TextView text Layout */
            LinearLayout tv2linebreakLayout = new LinearLayout(parentActivity);
            LayoutParams tvl2LinebreakParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            tv2linebreakLayout.setOrientation(LinearLayout.HORIZONTAL);
            tv2linebreakLayout.setLayoutParams(tvl2LinebreakParams);
            tv2linebreakLayout.setId(View.generateViewId());

            /* #6 Add the line break to its row */
            tv2linebreakLayout.addView(tvm2linebreak);
            rl.addView(tv2linebreakLayout);

            // Both interest values are shown exactly as passed in the bundle, with no formatting
            // here; a missing key is appended as the text null.
            String strMinimumInterest = args.getString("minimumInterest");
            String strForfeitedInterest = args.getString("forfeit");

            StringBuilder tvRequestFormatText = new StringBuilder();

            tvRequestFormatText
                    .append("\t\u2022 ")
                    .append("You have requested your money to be available sooner")
            ;

            TextView tvRequestSoonerFormat = new TextView(parentActivity);
            LayoutParams tvRequestFormatParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            tvRequestSoonerFormat.setText(tvRequestFormatText);
            tvRequestSoonerFormat.setLayoutParams(tvRequestFormatParams);
            tvRequestSoonerFormat.setId(View.generateViewId());
            tvRequestSoonerFormat.setTextColor(colorTextTint);
            tvRequestSoonerFormat.setTextSize(13);
            tvRequestSoonerFormat.setTypeface(tfRegular);
            tvRequestSoonerFormat.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);


            /* #4 The TextView text Layout */
            LinearLayout requestSoonerFormat = new LinearLayout(parentActivity);
            LayoutParams requestSoonerFormatParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            requestSoonerFormat.setOrientation(LinearLayout.HORIZONTAL);
            requestSoonerFormatParams.setMarginStart(25);
            requestSoonerFormatParams.setMarginEnd(25);
            requestSoonerFormat.setLayoutParams(requestSoonerFormatParams);
            requestSoonerFormat.setId(View.generateViewId());

            /* #6 Add the text to its row */
            requestSoonerFormat.addView(tvRequestSoonerFormat);
            rl.addView(requestSoonerFormat);

            StringBuilder tvRequestedSooner = new StringBuilder();

            // A missing soonerRelease key defaults to 0, which formats as the start of the Unix
            // epoch in the device time zone.
            amountAvailableDate = DateFormat.format(amountAvailableDateString, new Date(args.getLong("soonerRelease",0)));

            tvRequestedSooner
                    .append("\t\u2022 ")
                    .append("Your money will be available on ")
                    .append(amountAvailableDate);

            TextView tvRequestSooner = new TextView(parentActivity);
            LayoutParams tvRequestSoonerParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            tvRequestSooner.setText(tvRequestedSooner);
            tvRequestSooner.setLayoutParams(tvRequestSoonerParams);
            tvRequestSooner.setId(View.generateViewId());
            tvRequestSooner.setTextColor(colorTextTint);
            tvRequestSooner.setTextSize(13);
            tvRequestSooner.setTypeface(tfRegular);
            tvRequestSooner.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            /* #4 The TextView text Layout */
            LinearLayout tvLayoutRequestSooner = new LinearLayout(parentActivity);
            LayoutParams tvLayoutRequestSoonerParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            tvLayoutRequestSooner.setOrientation(LinearLayout.HORIZONTAL);
            tvLayoutRequestSoonerParams.setMarginStart(25);
            tvLayoutRequestSoonerParams.setMarginEnd(25);
            tvLayoutRequestSooner.setLayoutParams(tvLayoutRequestSoonerParams);
            tvLayoutRequestSooner.setId(View.generateViewId());

            /* #6 Add the text to its row */
            tvLayoutRequestSooner.addView(tvRequestSooner);
            rl.addView(tvLayoutRequestSooner);

            StringBuilder tvMinimumInterest = new StringBuilder();

            tvMinimumInterest
                    .append("\t\u2022 ")
                    .append("Minimum interest forgone is ")
                    .append(strMinimumInterest);

            TextView tvLayoutMinimumInterest = new TextView(parentActivity);
            LayoutParams tvLayoutMinimumInterestParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            tvLayoutMinimumInterest.setText(tvMinimumInterest);
            tvLayoutMinimumInterest.setLayoutParams(tvLayoutMinimumInterestParams);
            tvLayoutMinimumInterest.setId(View.generateViewId());
            tvLayoutMinimumInterest.setTextColor(colorTextTint);
            tvLayoutMinimumInterest.setTextSize(13);
            tvLayoutMinimumInterest.setTypeface(tfRegular);
            tvLayoutMinimumInterest.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            /* #4 The TextView text Layout */
            LinearLayout tvLayoutTvMinimumInterest = new LinearLayout(parentActivity);
            LayoutParams tvTvLayoutMinimumInterestParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            tvLayoutTvMinimumInterest.setOrientation(LinearLayout.HORIZONTAL);
            tvTvLayoutMinimumInterestParams.setMarginStart(25);
            tvTvLayoutMinimumInterestParams.setMarginEnd(25);

            tvLayoutTvMinimumInterest.setLayoutParams(tvTvLayoutMinimumInterestParams);
            tvLayoutTvMinimumInterest.setId(View.generateViewId());

            /* #6 Add the text to its row */
            tvLayoutTvMinimumInterest.addView(tvLayoutMinimumInterest);
            rl.addView(tvLayoutTvMinimumInterest);

            String strForfeit;
            StringBuilder tvAmount = new StringBuilder();

            // The leading newline puts an extra blank line above this bullet, inside the same
            // TextView.
            strForfeit = "\n\t\u2022 You will forfeit ";
            tvAmount.append(strForfeit)
                    .append(strForfeitedInterest)
                    .append(" interest");

            TextView txtForfeited = new TextView(parentActivity);
            LayoutParams txtForfeitedParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            txtForfeited.setText(tvAmount);
            txtForfeited.setLayoutParams(txtForfeitedParams);
            txtForfeited.setId(View.generateViewId());
            txtForfeited.setTextColor(colorTextTint);
            txtForfeited.setTextSize(13);
            txtForfeited.setTypeface(tfRegular);
            txtForfeited.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            /* #4 The TextView text Layout */
            LinearLayout forfeittlayout = new LinearLayout(parentActivity);
            LayoutParams forfeittlayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            forfeittlayout.setOrientation(LinearLayout.HORIZONTAL);
            forfeittlayoutParams.setMarginStart(25);
            forfeittlayoutParams.setMarginEnd(25);
            forfeittlayout.setLayoutParams(forfeittlayoutParams);
            forfeittlayout.setId(View.generateViewId());

            /* #6 Add the text to its row */
            forfeittlayout.addView(txtForfeited);
            rl.addView(forfeittlayout);

        } else {

            // Reads normalRelease instead; a missing key defaults to 0, as in the sooner branch.
            amountAvailableDate = DateFormat.format(amountAvailableDateString, new Date(args.getLong("normalRelease",0)));

            StringBuilder tvAvailableDate = new StringBuilder();

            tvAvailableDate
                    .append("\t\u2022 ")
                    .append("Your money will be available on ")
                    .append(amountAvailableDate);

            TextView tvRequestSooner = new TextView(parentActivity);
            LayoutParams tvRequestSoonerParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            tvRequestSooner.setText(tvAvailableDate);
            tvRequestSooner.setLayoutParams(tvRequestSoonerParams);
            tvRequestSooner.setId(View.generateViewId());
            tvRequestSooner.setTextColor(colorTextTint);
            tvRequestSooner.setTextSize(13);
            tvRequestSooner.setTypeface(tfRegular);
            tvRequestSooner.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            tvRequestSooner.setText(tvAvailableDate);

            /* #4 The TextView text Layout */
            LinearLayout tvLayoutRequestSooner = new LinearLayout(parentActivity);
            LayoutParams tvLayoutRequestSoonerParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            tvLayoutRequestSooner.setOrientation(LinearLayout.HORIZONTAL);
            tvLayoutRequestSoonerParams.setMarginStart(25);
            tvLayoutRequestSoonerParams.setMarginEnd(25);
            tvLayoutRequestSooner.setLayoutParams(tvLayoutRequestSoonerParams);
            tvLayoutRequestSooner.setId(View.generateViewId());

            /* #6 Add the text to its row */
            tvLayoutRequestSooner.addView(tvRequestSooner);
            // This is the last row in either branch. After it the whole column is added to
            // dataLayout in one call.
            rl.addView(tvLayoutRequestSooner);

        }
        /* #3 Add the ParentLayout to the main Layout */
        dataLayout.addView(rl);
    }



}
