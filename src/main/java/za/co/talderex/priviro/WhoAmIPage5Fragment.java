/*
 * Builds a read-only review list of the values held in WhoAmINewActivity.request, one row per
 * editable field, in the order of request.getEditableFields(), each showing a label, an arrow and
 * the value. Unlike the change page it does not compare against another object: most fields always
 * get a row. Middle names, complex, passport number and recovery email are skipped when empty, and
 * the recovery phone is split into space-separated groups. onCreateView must run first to inflate
 * the layout from the arguments, store the host activity statically and choose the tint colours,
 * and onViewCreated then always attaches the built column to update_content.
 */
package za.co.talderex.priviro;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.util.List;

import za.co.torbeto.phoenix.common.external.pojo.whoami.dto.WhoAmI;

public class WhoAmIPage5Fragment extends Fragment {

    /**
     * Names the argument key for the layout resource id; onCreateView reads the same key as the
     * literal "content_view".
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    private final String TAG = "WHOAMI_PAGE_5";

    /**
     * Static and overwritten by each onCreateView; onViewCreated and getRow use it as the Context
     * for every view they create, so they depend on onCreateView having run first.
     */
    private static WhoAmINewActivity parentActivity;
    private static WhoAmIPage5Fragment thisFragment;
    private SharedPreferences sharedPreferences;
    private int colorTextTint;
    private int colorImgTint;
    private int colorDDTint;
    private int popupBackground;

    private LinearLayout updateContent;

    public WhoAmIPage5Fragment() {
    }

    /**
     * @return A new instance of this fragment.
     */
    public static WhoAmIPage5Fragment create(Bundle args) {
        // The arguments must carry a layout id under "content_view", or onCreateView cannot
        // inflate a view.
        thisFragment = new WhoAmIPage5Fragment();
        thisFragment.setArguments(args);
        return thisFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Bundle args = getArguments();
        // Throws ClassCastException if the host is not a WhoAmINewActivity.
        parentActivity = (WhoAmINewActivity) getActivity();
        // Throws if the arguments are null; a missing key makes getInt return 0, which is not a
        // valid layout resource, so inflation fails.
        View rv = inflater.inflate(args.getInt("content_view"), container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String theme = sharedPreferences.getString("theme", "DARK");
        // Any stored value other than "LIGHT", including the "DARK" default for a missing
        // preference, takes the dark branch.
        if(theme.equals("LIGHT")) {
            parentActivity.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarTextLight);
            colorDDTint = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        } else { // Default theme
            parentActivity.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarTextDark);
            colorDDTint = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        }

        return rv;
    }

    @Override
    public void onViewCreated(View layoutView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(layoutView, savedInstanceState);
        // The confirm button is enabled once this view exists, independent of which rows are
        // shown.
        WhoAmINewActivity.confirmButton.setEnabled(true);
        // Null if the inflated layout has no view with this id, in which case the final addView
        // throws.
        updateContent = layoutView.findViewById(R.id.update_content);

        LinearLayout layout = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setLayoutParams(layoutParams);

        // Only the request side is shown here, with no before and after comparison.
        WhoAmI request = WhoAmINewActivity.request.getNewWhoAmI();
        List<String> editableFields = WhoAmINewActivity.request.getEditableFields();
        // Field names with no branch are ignored. idDocumentExpiry and recoveryPhoneCountryCode,
        // which the change page lists, have no branch here, so they never appear.
        for(String field : editableFields) {
            if(field.equals("firstName")) {
                // Fields without an emptiness check always get a row; a null value shows as a
                // blank cell rather than "Wasn't set".
                layout.addView(getRow("First name",  request.getFirstName()));
            } else if(field.equals("lastName")) {
                layout.addView(getRow("Last name",  request.getLastName()));
            } else if(field.equals("middleNames")) {
                // Optional field: the row is omitted entirely when the value is null or empty.
                if(!TextUtils.isEmpty(request.getMiddleNames())) {
                    layout.addView(getRow("Middle name/s", request.getMiddleNames()));
                }
            } else if(field.equals("title")) {
                layout.addView(getRow("Title",  request.getTitle()));
            } else if(field.equals("nickName")) {
                layout.addView(getRow("Preferred name",  request.getNickName()));
            } else if(field.equals("email")) {
                layout.addView(getRow("Email",  request.getEmail()));
            } else if(field.equals("incomeSource")) {
                layout.addView(getRow("Income source",  request.getIncomeSource()));
            } else if(field.equals("sourceOfWealth")) {
                layout.addView(getRow("Wealth source",  request.getSourceOfWealth()));
            } else if(field.equals("resComplex")) {
                if(!TextUtils.isEmpty(request.getResComplex())) {
                    layout.addView(getRow("Res. Complex",  request.getResComplex()));
                }
            } else if(field.equals("resStreet")) {
                layout.addView(getRow("Res. Street",  request.getResStreet()));
            } else if(field.equals("resSuburb")) {
                layout.addView(getRow("Res. Suburb",  request.getResSuburb()));
            } else if(field.equals("resProvince")) {
                layout.addView(getRow("Res. Province",  request.getResProvince()));
            } else if(field.equals("resAreaCode")) {
                layout.addView(getRow("Res. Area code",  request.getResAreaCode()));
            } else if(field.equals("residentialTypeOf")) {
                // The value is shown by its getText(); a null type leaves the cell blank.
                layout.addView(getRow("Res. Type",
                        (request.getResidentialTypeOf() != null)?request.getResidentialTypeOf().getText():""));
            } else if(field.equals("passportNumber")) {
                if(!TextUtils.isEmpty(request.getPassportNumber())) {
                    layout.addView(getRow("Passport no",  request.getPassportNumber()));
                }
            } else if(field.equals("recoveryPhone")) {
                // Group the number as "xxx xxx xxxx"
                StringBuilder sb = new StringBuilder(request.getRecoveryPhone() != null ? request.getRecoveryPhone() : "");
                // The later space is inserted first, so the second index, taken from the grown
                // length, still lands three characters in. For "0821234567" (10 chars), inserting
                // at 6 gives "082123 4567" (11 chars), then 11 - 8 = 3 gives "082 123 4567". A
                // number shorter than 7 characters is shown ungrouped, and a null number as empty.
                if(sb.length() >= 7) {
                    sb.insert(sb.length()-4, " ");
                    sb.insert(sb.length()-8, " ");
                }
                layout.addView(getRow("Recovery phone",  sb.toString()));
            } else if(field.equals("recoveryEmail")) {
                if(!TextUtils.isEmpty(request.getRecoveryEmail())) {
                    layout.addView(getRow("Recovery email", request.getRecoveryEmail()));
                }
            }

        }
        // Attached unconditionally, so the page always shows this column, even when no listed
        // field produced a row.
        updateContent.addView(layout);
    }

    /**
     * Returns one horizontal row with three zero-width children weighted 3, 0.5 and 6. Of the 9.5
     * total, the label gets about 32% of the width, the arrow about 5% and the value about 63%.
     */
    private LinearLayout getRow(String name, String value) {
        // Both fonts are read from the app's assets on every call, so the asset files must exist
        // at these paths.
        Typeface headerFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface valueFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        LinearLayout insType = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams layoutParamsInsType = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        insType.setLayoutParams(layoutParamsInsType);
        insType.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParamsLabel = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsLabel.setMargins(0, 0, 0, 0);
        TextView lblTitle = new TextView(parentActivity);
        layoutParamsLabel.weight = 3f;
        lblTitle.setLayoutParams(layoutParamsLabel);
        lblTitle.setTextColor(colorDDTint);
        lblTitle.setTextSize(13f);
        lblTitle.setTypeface(headerFont);
        lblTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        lblTitle.setId(View.generateViewId());


        SpannableStringBuilder title = new SpannableStringBuilder();
        title.append(name);
        lblTitle.setText(title);
        insType.addView(lblTitle);

        TextView lblNewTo = new TextView(parentActivity);
        LinearLayout.LayoutParams layoutParamsNewTo = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsNewTo.weight = 0.5f;
        lblNewTo.setLayoutParams(layoutParamsNewTo);
        lblNewTo.setTextColor(colorDDTint);
        lblNewTo.setTextSize(16f);
        // Centring the arrow in its fixed-weight slot needs both calls, because the text alignment
        // must be set to follow gravity.
        lblNewTo.setGravity(Gravity.CENTER);
        lblNewTo.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        SpannableStringBuilder newTo = new SpannableStringBuilder();
        newTo.append("\u21d2 ");
        lblNewTo.setText(newTo);
        insType.addView(lblNewTo);

        TextView lblNew = new TextView(parentActivity);
        LinearLayout.LayoutParams layoutParamsNew = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsNew.weight = 6f;
        lblNew.setLayoutParams(layoutParamsNew);
        lblNew.setTextColor(colorTextTint);
        lblNew.setTextSize(13f);
        lblNew.setTypeface(valueFont);
        SpannableStringBuilder newText = new SpannableStringBuilder();
        // A null value is shown as an empty cell.
        newText.append(value != null ? value : "");
        lblNew.setText(newText);
        insType.addView(lblNew);

        return insType;
    }


}
