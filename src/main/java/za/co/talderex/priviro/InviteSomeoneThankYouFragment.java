/*
 * Shows the confirmation after an invite: it reads the invitee's name and number from its
 * arguments, splits the number into groups with spaces, and renders the invite_sms_thankyou string
 * resource as HTML in a WebView added to the content layout. The host InviteSomeoneActivity,
 * captured in onAttach, supplies the theme and the WebView context, so it has to be attached
 * before onCreateView runs.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class InviteSomeoneThankYouFragment extends Fragment {
    /**
     * Holds the most recent instance made by create; each call replaces it.
     */
    private static InviteSomeoneThankYouFragment thisFragment = null;
    final String TAG = "INVITE_CONFIRM_FRAGMENT";
    private static final String PARAM_CONTENT_VIEW = "content_view";

    private LinearLayout content;

    private InviteSomeoneActivity parentActivity;
    private SharedPreferences sharedPreferences;
    private int colorImgTint;
    private int colorFormImgTint;

    private ActivityResultLauncher<Intent> resultHandler = null;

    /**
     * The args need content_view as an int layout id; cellphoneNumber and name are read later with
     * empty defaults.
     */
    public static InviteSomeoneThankYouFragment create(Bundle args) {
        thisFragment = new InviteSomeoneThankYouFragment();
        thisFragment.setArguments(args);

        return thisFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String theme = sharedPreferences.getString("theme", "DARK");
        // Any value other than "LIGHT", including a missing key, selects the dark theme and tints.
        if (theme.equals("LIGHT")) {
            this.parentActivity.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(this.parentActivity, R.color.colorToolbarIconsLight);
            colorFormImgTint = ContextCompat.getColor(this.parentActivity, R.color.colorPrimaryOrange);
        } else {
            this.parentActivity.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(this.parentActivity, R.color.colorToolbarIconsDark);
            colorFormImgTint = ContextCompat.getColor(this.parentActivity, R.color.colorPrimaryOrangeSemi);
        }

        return inflater.inflate(args.getInt(PARAM_CONTENT_VIEW), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NumberFormat numberFormat;
        StringBuilder msg;

        Locale locale = Locale.getDefault();

        numberFormat = NumberFormat.getCurrencyInstance(AccountsActivity.loggedInUser.getIdd() == 27 ? new Locale("en", "ZA") : locale);
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setRoundingMode(RoundingMode.FLOOR);

        content = (LinearLayout) view.findViewById(R.id.content);

        msg = new StringBuilder(getArguments().getString("cellphoneNumber", ""));
        // Splits the number 3-3-rest: "0821234567" becomes "082 1234567" and then "082 123 4567",
        // since the second offset counts the space already inserted. The number needs at least six
        // characters or insert throws StringIndexOutOfBoundsException, and that includes the empty
        // default.
        msg.insert(3, " ").insert(7, " ");

        WebView thankYouWebView = new WebView(parentActivity);
        // The resource string is formatted with the name, the spaced number and the logged-in
        // user's name, in that order, then loaded as HTML in UTF-8 with no base URL.
        thankYouWebView.loadDataWithBaseURL(null, String.format(getResources().getString(R.string.invite_sms_thankyou), getArguments().getString("name", ""), msg, AccountsActivity.loggedInUser.getUserName()), "text/html", "utf-8", null);
        // Transparent so the surrounding layout's background shows through the WebView.
        thankYouWebView.setBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent));
        content.addView(thankYouWebView);
        content.requestLayout();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity type.
        this.parentActivity = (InviteSomeoneActivity) context;
    }
}
