/*
 * A fragment that shows the confirmation after a notice withdrawal request. onCreateView takes the
 * layout id and theme colours from its arguments and preferences. onViewCreated appends a crumb
 * bar to the content area and fills the header from the serialized "fromAccount" argument. It then
 * builds a vertical block in code with three rows: a "Confirmed:" heading, a bullet naming the
 * amount or the account being closed, and a bullet with the response's due date and the
 * destination account. The destination name is looked up in GiveNoticeActivity.userProfile by the
 * request's to-account id, and the bullet text uses GiveNoticeActivity.fromAccount for the source
 * account name.
 */
package za.co.talderex.priviro;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.global.notice.dto.NoticeWithdrawRequest;
import za.co.torbeto.phoenix.common.global.notice.dto.NoticeWithdrawResponse;

public class GiveNoticeThankyouFragment extends Fragment {

    /**
     * Argument key for the layout resource id that onCreateView inflates.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    private SharedPreferences sharedPreferences;
    /**
     * Static, set in onCreateView, and used by onViewCreated to create every view, so onCreateView
     * must run first.
     */
    private static GiveNoticeActivity parentActivity;
    private Bundle args;
    private static GiveNoticeThankyouFragment thisFragment;
    private String TAG = "GIVE_NOTICE_THANK_YOU";
    /**
     * colorTextTint colours the bullet rows and colorTitleBright the heading; colorDDTint resolves
     * to the same colour in both themes.
     */
    private int colorImgTint;
    private int colorTextTint;
    private int colorTitleBright;
    private int colorDDTint;
    LinearLayout dataLayout;

    /**
     * The bundle must also hold serialized "request", "response" and "fromAccount" entries for
     * onViewCreated.
     */
    public static GiveNoticeThankyouFragment newInstance(Bundle args) {
        thisFragment = new GiveNoticeThankyouFragment();
        thisFragment.setArguments(args);
        return thisFragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        args = getArguments();
        int layout = args.getInt(PARAM_CONTENT_VIEW);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        parentActivity = (GiveNoticeActivity) getActivity();

        String defaultTheme = "DARK";
        String value = sharedPreferences.getString("theme", defaultTheme);

        // Only an exact "LIGHT" selects the light theme; any other stored value, or the DARK
        // default, gives dark.
        if (value.equals("LIGHT")) {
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

        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        dataLayout = view.findViewById(R.id.content);
        LayoutInflater inflater = LayoutInflater.from(parentActivity);
        // inflate with a root and no attach flag attaches the crumb bar to the content layout, so
        // it sits above the block added at the end.
        inflater.inflate(R.layout.layout_crumbbar, dataLayout);

        LinearLayout.LayoutParams params;

        TileImageView entity_logo = view.findViewById(R.id.entity_logo);
        TextView entity_name = view.findViewById(R.id.entity_name);
        TextView account_name = view.findViewById(R.id.account_name);
        // The header shows logo, customer name and account name, with no balance.
        view.findViewById(R.id.account_balance).setVisibility(View.GONE);

        // These casts depend on the caller storing objects of exactly these types under these
        // keys.
        final NoticeWithdrawRequest request = (NoticeWithdrawRequest) args.getSerializable("request");
        final NoticeWithdrawResponse response = (NoticeWithdrawResponse) args.getSerializable("response");

        ProfileAccount fromAccount = (ProfileAccount) args.getSerializable("fromAccount");

        entity_logo.setImageURL(parentActivity, fromAccount.getImage().getImageId(), fromAccount.getImage().isFace(), true, null);
        entity_name.setText(fromAccount.getCustomerName());
        // Reads e.g. "Savings, Notice account", built from the account name and its type's text.
        account_name.setText(String.format("%s, %s account", fromAccount.getName(), fromAccount.getAccountTypeType().getText()));

        // linearLayout is the same R.id.content layout the crumb bar was inflated into.
        LinearLayout linearLayout = view.findViewById(R.id.content);

        LinearLayout payment = null;

        TextView payment_text = null;

        // Both fonts are loaded from the assets folder each time the view is created.
        Typeface roboto_bold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface roboto_r = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        // The block is a vertical LinearLayout. Each row is a horizontal LinearLayout with 25 px
        // start and end margins holding one TextView, and that pattern repeats three times below.
        payment = new LinearLayout(parentActivity);
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        payment.setOrientation(LinearLayout.VERTICAL);
        payment.setLayoutParams(params);
        payment.setId(View.generateViewId());

        payment_text = new TextView(parentActivity);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // First row: the bold "Confirmed:" heading in colorTitleBright.
        payment_text.setText("Confirmed:");
        payment_text.setLayoutParams(param);
        payment_text.setId(View.generateViewId());
        payment_text.setTextColor(colorTitleBright);
        payment_text.setTextSize(14f);
        payment_text.setTypeface(roboto_bold);
        payment_text.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        LinearLayout paymentTextRow = new LinearLayout(parentActivity);
        param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paymentTextRow.setOrientation(LinearLayout.HORIZONTAL);
        param.setMarginStart(25);
        param.setMarginEnd(25);
        paymentTextRow.setLayoutParams(param);
        paymentTextRow.setId(View.generateViewId());

        paymentTextRow.addView(payment_text);

        payment.addView(paymentTextRow);

        payment_text = new TextView(parentActivity);
        param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        Locale currentLocale = Locale.getDefault();
        // An idd of 27 selects the en-ZA locale; any other value uses the device default.
        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            currentLocale = new Locale("en", "ZA");
        }

        NumberFormat cf = NumberFormat.getCurrencyInstance(currentLocale);
        cf.setMaximumFractionDigits(2);
        cf.setMinimumFractionDigits(2);
        // Two decimals with FLOOR: 1500.999 shows as 1500.99. For en-ZA, commas are then turned into periods.
        cf.setRoundingMode(RoundingMode.FLOOR);
        StringBuilder text = new StringBuilder();

        String amount;

        // A close action leaves the amount out and states that notice is given to close the
        // account; any other action names the amount from the request.
        if (!parentActivity.getIntent().getAction().equals("za.co.talderex.close")) {
            amount = cf.format(request.getAmount().doubleValue());
            // For en-ZA the commas in the formatted amount are replaced with periods before it
            // goes into the sentence.
            if (AccountsActivity.loggedInUser.getIdd() == 27) {
                amount = amount.replace(",", ".");
            }
            text.append("\t\u2022 You are withdrawing ").append(amount).append(" from your ").append(GiveNoticeActivity.fromAccount.getName()).append(" account");
        } else {
            text.append("\t\u2022 You are giving notice to close your ").append(GiveNoticeActivity.fromAccount.getName()).append(" account");
        }

        payment_text.setText(text);
        payment_text.setLayoutParams(param);
        payment_text.setId(View.generateViewId());
        payment_text.setTextColor(colorTextTint);
        payment_text.setTextSize(13f);
        payment_text.setTypeface(roboto_r);
        payment_text.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        paymentTextRow = new LinearLayout(parentActivity);
        param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paymentTextRow.setOrientation(LinearLayout.HORIZONTAL);
        param.setMarginStart(25);
        param.setMarginEnd(25);
        paymentTextRow.setLayoutParams(param);
        paymentTextRow.setId(View.generateViewId());

        paymentTextRow.addView(payment_text);

        payment.addView(paymentTextRow);

        payment_text = new TextView(parentActivity);
        param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        StringBuilder sb = new StringBuilder();
        String dueDate;

        // The due date is formatted with the pattern held in the date_givenotice_available_format
        // string resource.
        dueDate = DateFormat.format(getResources().getString(R.string.date_givenotice_available_format), response.getDueDate()).toString();

        // Stays empty when no profile account matches, and the sentence then reads "in your
        // account".
        String targetAccount = "";
        List<za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount> accounts = GiveNoticeActivity.userProfile.getProfileAccounts();
        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount acc : accounts) {
            // Stops at the first account whose id matches the request's destination id.
            if (acc.getAccountid().longValue() == request.getToAccountId()) {
                targetAccount = acc.getName();
                break;
            }
        }

        sb.append("\t\u2022 Your money will be available on ").append(dueDate)
                .append(" in your ").append(targetAccount)
                .append(" account");

        payment_text.setText(sb);
        payment_text.setLayoutParams(param);
        payment_text.setId(View.generateViewId());
        payment_text.setTextColor(colorTextTint);
        payment_text.setTextSize(13f);
        payment_text.setTypeface(roboto_r);
        payment_text.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        paymentTextRow = new LinearLayout(parentActivity);
        param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paymentTextRow.setOrientation(LinearLayout.HORIZONTAL);
        param.setMarginStart(25);
        param.setMarginEnd(25);
        paymentTextRow.setLayoutParams(param);
        paymentTextRow.setId(View.generateViewId());

        paymentTextRow.addView(payment_text);

        payment.addView(paymentTextRow);

        // The finished block is appended after the crumb bar in the content layout.
        linearLayout.addView(payment);
    }
}
