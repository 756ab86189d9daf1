/*
 * A fragment that builds the notice withdrawal form for the account held in
 * GiveNoticeActivity.fromAccount. onCreateView reads the layout id and theme and picks tint
 * colours. onViewCreated then binds the views, fills the "from" tile and a "to" tile for the
 * customer's primary cheque account, and shows balances rounded down to whole units. It also wires
 * the sooner-release toggle and a watcher that shows the balance left after the typed amount. When
 * the arguments flag insufficient funds, it hides the entry fields, vibrates, shows a top snackbar
 * and relabels the submit button "Finish". onCreateView must run first because it sets the static
 * parentActivity and the tint colours that onViewCreated uses.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

public class GiveNoticeFragment extends Fragment {

    /**
     * Argument key for the layout resource id that onCreateView inflates, so every bundle passed
     * to newInstance has to carry it.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    private SharedPreferences sharedPreferences;
    /**
     * Static, assigned in onCreateView from getActivity(), and read throughout onViewCreated and
     * its listeners.
     */
    private static GiveNoticeActivity parentActivity;
    private Bundle args;
    /**
     * Holds the most recent instance created by newInstance.
     */
    private static GiveNoticeFragment thisFragment;
    private String TAG = "GIVE_NOTICE";
    /**
     * The three tints are resolved per theme in onCreateView; colorTextTint is the one used to
     * tint the tile icons.
     */
    private int colorImgTint;
    private int colorTextTint;
    private int colorDDTint;
    /**
     * These static views are assigned in onViewCreated; soonerRelease and soonerDate are also read
     * by clickOnPayAndClearNow.
     */
    private static TextView accountType;
    private TextView fromAccTitle;
    private TextView fromAccBalance;
    private TextView toAccTitle;
    private TextView toAccBalance;
    private static TileImageView toImage;
    private static TextView normalDueDate;
    private static CheckedTextView soonerRelease;
    private static TextView soonerDate;
    private static TextView noticeHeader;
    private EditText amount;
    private TextView amountLabel;
    private EditText reference;
    private static TileImageView fromImage;
    private ImageView fromIcon;
    private ImageView fromMenuIcon;
    private ImageView toIcon;
    private ImageView toMenuIcon;
    private TextView limits;

    /**
     * Besides content_view, onViewCreated reads normalDueDate, soonerDate, foregone, noticeHeader,
     * insufficient_funds and interestForeGoneAmount from this bundle.
     */
    public static GiveNoticeFragment newInstance(Bundle args) {
        thisFragment = new GiveNoticeFragment();
        thisFragment.setArguments(args);
        return thisFragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // The layout id has to be present under content_view, because it is passed straight to
        // inflate below.
        args = getArguments();
        int layout = args.getInt(PARAM_CONTENT_VIEW);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        parentActivity = (GiveNoticeActivity) getActivity();

        String defaultTheme = "DARK";
        // The theme preference defaults to DARK when unset.
        String value = sharedPreferences.getString("theme", defaultTheme);

        // Only an exact "LIGHT" selects the light theme and colours; any other stored value falls
        // through to dark.
        if (value.equals("LIGHT")) {
            parentActivity.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarTextLight);
            colorDDTint = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        } else {
            parentActivity.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarTextDark);
            colorDDTint = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        }

        return inflater.inflate(layout, container, false);
    }

    /**
     * Each click flips the checked state, and the sooner date follows it: VISIBLE when checked,
     * INVISIBLE otherwise, so it keeps its place in the layout.
     */
    View.OnClickListener clickOnPayAndClearNow = new View.OnClickListener() {
        public void onClick(View v) {
            soonerRelease.toggle();
            soonerDate.setVisibility(soonerRelease.isChecked() ? View.VISIBLE : View.INVISIBLE);
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        accountType = view.findViewById(R.id.accounttype);
        normalDueDate = view.findViewById(R.id.accountnotice);
        noticeHeader = view.findViewById(R.id.soonerNoticeHeader);
        fromImage = view.findViewById(R.id.tile_from_image);
        fromIcon = view.findViewById(R.id.from_tile_icon);
        fromMenuIcon = view.findViewById(R.id.from_tile_menu);
        fromAccTitle = view.findViewById(R.id.from_title);
        fromAccBalance = view.findViewById(R.id.from_tile_balance);
        toImage = view.findViewById(R.id.tile_to_image);
        toIcon = view.findViewById(R.id.to_tile_icon);
        toMenuIcon = view.findViewById(R.id.to_tile_menu);
        toAccTitle = view.findViewById(R.id.to_title);
        toAccBalance = view.findViewById(R.id.to_tile_balance);
        soonerRelease = view.findViewById(R.id.sooner_notice);
        soonerDate = view.findViewById(R.id.sooner_date);

        amount = view.findViewById(R.id.amount);
        reference = view.findViewById(R.id.reference);

        limits = view.findViewById(R.id.limits);

        amountLabel = view.findViewById(R.id.amount_label);
        // Hides the parts of the shared transfer layout that this form does not use: note,
        // recipient, contacts bar, arrow, list and both tile menus.
        view.findViewById(R.id.edit_note).setVisibility(View.GONE);
        view.findViewById(R.id.edit_recipient).setVisibility(View.GONE);
        view.findViewById(R.id.to_contactsbar).setVisibility(View.GONE);
        view.findViewById(R.id._arrow).setVisibility(View.GONE);
        view.findViewById(R.id._list).setVisibility(View.GONE);
        toMenuIcon.setVisibility(View.GONE);
        fromMenuIcon.setVisibility(View.GONE);
        // Adds 25 px of right padding to both balances, which now sit where the hidden menu icons
        // were.
        toAccBalance.setPadding(0, 0, 25, 0);
        fromAccBalance.setPadding(0, 0, 25, 0);

        // Maps the stored int account type to its enum and shows that enum's text.
        accountType.setText(AccountType.getAccountTypeFromInt( GiveNoticeActivity.fromAccount.getAccounttype()).getText());

        fromImage.setImageURL(
                parentActivity,
                GiveNoticeActivity.fromAccount.getImage().getImageId(),
                GiveNoticeActivity.fromAccount.getImage().isFace(),
                true,
                null
        );

        final BZApplication bzapp = (BZApplication) getActivity().getApplicationContext();
        List<ProfileAccount> accountList = bzapp.getCustomerProfile().getProfileAccounts();

        za.co.talderex.priviro.types.ProfileAccount toAccount = null;

        // The destination is the customer's primary cheque account; with none, the to tile stays empty
        for (ProfileAccount account : accountList) {
            if (account.getAccounttype() == AccountType.CHECK.ordinal()) {
                if (account.getCustomerid().equals(GiveNoticeActivity.fromAccount.getCustomerid())) {
                    if (account.isPrimaryAccount()) {
                        // Wraps the library entity in the app's own ProfileAccount type, passing
                        // an empty byte array and the logged-in user's id.
                        toAccount = new za.co.talderex.priviro.types.ProfileAccount(account, new byte[0], AccountsActivity.loggedInUser.getUserID());
                        break;
                    }
                }
            }
        }

        if (toAccount != null) toImage.setImageURL(
                parentActivity,
                toAccount.getImage().getImageId(),
                toAccount.getImage().isFace(),
                true,
                null
        );


        // The loop above only selects CHECK accounts, so whenever a destination was found it gets
        // the tinted bank icon.
        if (toAccount != null && (toAccount.getAccounttype() == AccountType.CURRENT.ordinal()
            || toAccount.getAccounttype() == AccountType.CHECK.ordinal())) {

            Drawable d = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
            DrawableCompat.wrap(d);
            DrawableCompat.setTint(d, colorTextTint);

            toIcon.setImageDrawable(d);
        }

        // Only the 7-, 32- and 45-day notice deposit types get the tinted lock icon; any other
        // type keeps the icon from the layout.
        if ( GiveNoticeActivity.fromAccount.getAccounttype() == AccountType.NOTICE_DEPOSIT_7DAY.ordinal()
            || GiveNoticeActivity.fromAccount.getAccounttype() == AccountType.NOTICE_DEPOSIT_32DAY.ordinal()
            || GiveNoticeActivity.fromAccount.getAccounttype() == AccountType.NOTICE_DEPOSIT_45DAY.ordinal()) {

            Drawable d = ContextCompat.getDrawable(parentActivity, R.drawable.ic_lock_closed);
            DrawableCompat.wrap(d);
            DrawableCompat.setTint(d, colorTextTint);

            fromIcon.setImageDrawable(d);
        }

        final BigDecimal fromVal = GiveNoticeActivity.fromAccount.getDisplayBalance();
        // toVal stays null when no destination was found, and every later use of it sits behind a
        // toAccount null check.
        final BigDecimal toVal = toAccount == null ? null : toAccount.getDisplayBalance();

        Locale currentLocale = Locale.getDefault();
        // An idd of 27 forces the en-ZA locale; otherwise the device default locale decides the
        // currency symbol and separators.
        if (AccountsActivity.loggedInUser.getIdd() == 27) {//ZA
            currentLocale = new Locale("en", "ZA");
        }

        // Tile balances show whole currency units only. FLOOR rounds down rather than to nearest,
        // so 1234.99 shows as 1234, and -10.5 shows as -11, since FLOOR rounds toward negative
        // infinity.
        NumberFormat cf = NumberFormat.getCurrencyInstance(currentLocale);
        cf.setMaximumFractionDigits(0);
        cf.setMinimumFractionDigits(0);
        cf.setRoundingMode(RoundingMode.FLOOR);

        fromAccBalance.setText(cf.format(fromVal.doubleValue()));
        if (toAccount != null) toAccBalance.setText(cf.format(toVal.doubleValue()));

        if (toAccount != null) toAccTitle.setText(toAccount.getName());
        fromAccTitle.setText(GiveNoticeActivity.fromAccount.getName());

        soonerRelease.setOnClickListener(clickOnPayAndClearNow);
        // The date starts INVISIBLE, and the click listener keeps it in step with the checked
        // state from then on.
        soonerDate.setVisibility(View.INVISIBLE);

        // The remaining line stays blank until the first edit of the amount.
        limits.setText("");

        normalDueDate.setText(args.getString("normalDueDate"));

        // Joins the sooner date and the foregone text with a single space. Bundle.getString
        // returns null for a missing key, and %s prints that as "null".
        soonerDate.setText(String.format("%s %s", args.getString("soonerDate"), args.getString("foregone")));

        noticeHeader.setText(args.getString("noticeHeader"));

        view.findViewById(R.id.redo_lasttransaction).setVisibility(View.GONE);

            amount.addTextChangedListener(new TextWatcher() {

            // Runs on every edit. It subtracts the typed amount from the source account's display
            // balance and shows the result with two decimals, rounded down. Nothing clamps the
            // result, so typing more than the balance shows a negative remainder; a balance of
            // 1000 with 250.5 typed shows 749.50.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Locale currentLocale = Locale.getDefault();
                if (AccountsActivity.loggedInUser.getIdd() == 27) {//ZA
                    currentLocale = new Locale("en", "ZA");
                }

                NumberFormat cf = NumberFormat.getCurrencyInstance(currentLocale);

                cf.setMaximumFractionDigits(2);
                cf.setMinimumFractionDigits(2);
                cf.setRoundingMode(RoundingMode.FLOOR);

                // An empty field is treated as "0", so the full balance is shown as remaining.
                if (s.length() == 0) {
                    s = "0";
                }

                double wdAmount;
                try {
                    wdAmount = Double.parseDouble(s.toString());
                } catch (NumberFormatException e) {
                    // An amount that cannot be read yet, such as a lone "." or "-", counts as zero.
                    wdAmount = 0;
                }
                double fundsRemaining = GiveNoticeActivity.fromAccount.getDisplayBalance().doubleValue() - wdAmount;

                // For en-ZA, every comma in the formatted amount becomes a period.
                String remaining = cf.format(fundsRemaining);
                limits.setText(String.format("remaining %s", AccountsActivity.loggedInUser.getIdd() == 27 ? remaining.replace(",", ".") : remaining));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A close action only hides the amount and its label; the reference field stays.
        if (parentActivity.getIntent().getAction().equals("za.co.talderex.close")) {
            amount.setVisibility(View.GONE);
            amountLabel.setVisibility(View.GONE);
        }

        // The insufficient-funds branch hides the amount, the reference and the fourth row, alerts
        // the user, and turns submit into "Finish".
        if (args.getBoolean("insufficient_funds", false)) {

            amount.setVisibility(View.GONE);
            amountLabel.setVisibility(View.GONE);
            reference.setVisibility(View.GONE);
            view.findViewById(R.id.reference_label).setVisibility(View.GONE);
            view.findViewById(R.id.forth_row).setVisibility(View.GONE);

            Vibrator v;
            // VibratorManager exists from API 31 (S); older versions get the Vibrator directly
            // from VIBRATOR_SERVICE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                VibratorManager vm = (VibratorManager) parentActivity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                v = vm.getDefaultVibrator();
            }
            else {
                v = (Vibrator) parentActivity.getSystemService(Context.VIBRATOR_SERVICE);
            }

            // From API 26 the alert is a 400 ms one-shot at amplitude 255, the maximum; older
            // versions use the plain 400 ms vibrate call.
            if(Build.VERSION.SDK_INT >= 26) {
                v.vibrate(VibrationEffect.createOneShot(400, 255));
            } else {
                v.vibrate(400);
            }

            // Reuses the locale from the tile balances, but with two decimals this time, still
            // rounded down.
            cf = NumberFormat.getCurrencyInstance(currentLocale);
            cf.setMaximumFractionDigits(2);
            cf.setMinimumFractionDigits(2);
            cf.setRoundingMode(RoundingMode.FLOOR);

            // Both amounts are inserted into the notice_insufficient_funds string: first the
            // foregone interest, which defaults to 0.00, then the source balance. Here commas
            // become periods whatever the user's idd.
            String text = String.format(getResources().getString(R.string.notice_insufficient_funds), cf.format(args.getDouble("interestForeGoneAmount", 0.00)).replaceAll(",", "."), cf.format(fromVal.doubleValue()).replaceAll(",", "."));

            Snackbar snackbar = Snackbar.make(
                    amount,
                    text,
                    Snackbar.LENGTH_LONG);

            snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
            // Changes the snackbar's FrameLayout params so it shows at the top with 10 px margins
            // on the left, top and right.
            FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)snackbar.getView().getLayoutParams();
            params.gravity = Gravity.TOP;
            params.setMargins(10,10,10,0);
            snackbar.getView().setLayoutParams(params);

            snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));

            TextView tvSnack = snackbar.getView().findViewById(R.id.snackbar_text);
            tvSnack.setTypeface(Typeface.createFromAsset(parentActivity.getAssets(),"fonts/Roboto-Regular.ttf"));

            snackbar.show();

            // submit is a static view on GiveNoticeActivity.
            GiveNoticeActivity.submit.setText("Finish");
        }

    }
}
