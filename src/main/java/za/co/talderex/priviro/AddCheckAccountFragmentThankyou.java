/*
 * A fragment that inflates the layout whose resource id is passed in its arguments and picks a
 * colour set from the stored "theme" preference. It then builds views in code: a vertical wrapper
 * holding one horizontal row with a single styled TextView, all appended to the layout's
 * content_frame. It also prepares a two-decimal currency NumberFormat, using en-ZA when the
 * logged-in user's idd is 27, along with bold and regular Roboto typefaces. Views are created with
 * the activity stored by onAttach, which the fragment lifecycle always calls before onCreateView.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class AddCheckAccountFragmentThankyou extends Fragment {

    private final String TAG = "ADDCHECK_THANK_FRAGMENT";
    /**
     * Key under which callers must store an int layout resource id in the arguments Bundle; a
     * missing key makes getInt return 0, which is not a valid layout id.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Every call to create overwrites this, so it holds only the most recently created instance.
     */
    private static AddCheckAccountFragmentThankyou thisFragment;
    private LinearLayout contentFrame;
    /**
     * Set in onAttach and used as the Context for every view built in onCreateView.
     */
    private AddCheckAccountActivity parentActivity;

    public AddCheckAccountFragmentThankyou() {
        // Required empty public constructor
    }

    /**
     * The Bundle is handed to setArguments unchanged, so it must already contain
     * PARAM_CONTENT_VIEW.
     */
    public static AddCheckAccountFragmentThankyou create(Bundle args) {
        thisFragment = new AddCheckAccountFragmentThankyou();

        thisFragment.setArguments(args);
        return thisFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Get back arguments
        int contentView = getArguments().getInt(PARAM_CONTENT_VIEW);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View parentView = inflater.inflate(contentView, container, false);

        String theme;
        int colorSemiTransWhite, colorEditTextWhite, checkAccountRedActive, diffMoneyColour, arrowsBackColor;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // With no stored value the default "DARK" applies, and only the exact string "LIGHT"
        // selects the light branch; any other value gets the dark colours.
        theme = (sharedPref.getString("theme", "DARK"));

        if (theme.equals("LIGHT")) {
            colorSemiTransWhite = ContextCompat.getColor(getContext(), R.color.colorEditTextTextLight);
            colorEditTextWhite = ContextCompat.getColor(getContext(), R.color.colorEditTextTextLight);
            diffMoneyColour = ContextCompat.getColor(getContext(), R.color.colorEditTextTextLight);
            checkAccountRedActive = ContextCompat.getColor(getContext(), R.color.colorRed);
            arrowsBackColor = ContextCompat.getColor(getContext(), R.color.colorToolbarIconsLight);

        } else {
            colorSemiTransWhite = ContextCompat.getColor(getContext(), R.color.colorPrimaryOrangeSemi);
            colorEditTextWhite = ContextCompat.getColor(getContext(), R.color.colorPrimaryOrangeSemi);
            diffMoneyColour = ContextCompat.getColor(getContext(), R.color.colorEditTextTextDark);
            checkAccountRedActive = ContextCompat.getColor(getContext(), R.color.colorLightRed);
            arrowsBackColor =ContextCompat.getColor(getContext(), R.color.colorToolbarIconsDark);
        }

        // The inflated layout must contain a LinearLayout with id content_frame, or the final
        // addView fails on null.
        contentFrame = parentView.findViewById(R.id.content_frame);

        //Number format
        Locale currentLocale = Locale.getDefault();
        // AccountsActivity.loggedInUser is static and must be set before this view is created.
        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            currentLocale = new Locale("en", "ZA"); //SA number format
        }

        NumberFormat nf = (NumberFormat.getCurrencyInstance(currentLocale));
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        // FLOOR rounds toward negative infinity once the precision is fixed at two digits, so
        // 12.349 formats as 12.34 and -12.341 as -12.35.
        nf.setRoundingMode(RoundingMode.FLOOR);

        //Build thickFont and thinFont
        android.graphics.Typeface thickFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        android.graphics.Typeface thinFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        // The family name is left empty because the span takes its font from the Typeface object
        // passed in.
        CustomTypefaceSpan thickFontType = new CustomTypefaceSpan("", thickFont);
        CustomTypefaceSpan thinFontType = new CustomTypefaceSpan("", thinFont);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        //Build layout from code to add messages;

        LinearLayout.LayoutParams lparams;

        //Main frame
        LinearLayout messageWrapperLayout = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageWrapperLayout.setOrientation(LinearLayout.VERTICAL);
        messageWrapperLayout.setLayoutParams(lparams2);
        // generateViewId returns runtime ids that do not clash with ids generated from resources.
        messageWrapperLayout.setId(View.generateViewId());

        //Build rowWrapperLayout - wraps each message
        LinearLayout rowWrapperLayout = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowWrapperLayout.setOrientation(LinearLayout.HORIZONTAL);
        // These margins are raw pixels rather than dp, so their visible size varies with screen
        // density.
        lparams3.setMarginStart(25);
        lparams3.setMarginEnd(25);
        rowWrapperLayout.setLayoutParams(lparams3);
        rowWrapperLayout.setId(View.generateViewId());

        //Add messageRow textView
        TextView messageDateView = new TextView(parentActivity);
        lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageDateView.setLayoutParams(lparams);
        messageDateView.setTextColor(colorEditTextWhite);
        // The single-argument setTextSize interprets 14 as scaled pixels (sp).
        messageDateView.setTextSize(14);
        messageDateView.setTypeface(thinFont);
        messageDateView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        ssb = new SpannableStringBuilder();
        String messageContent = "My Messages here...";
        ssb.append(messageContent);

        messageDateView.setText(ssb);

        rowWrapperLayout.addView(messageDateView);

        //Add row wrapper to main wrapper
        messageWrapperLayout.addView(rowWrapperLayout);

        contentFrame.addView(messageWrapperLayout);


        return parentView;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);


        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than AddCheckAccountActivity.
        parentActivity = (AddCheckAccountActivity) context;

    }


}
