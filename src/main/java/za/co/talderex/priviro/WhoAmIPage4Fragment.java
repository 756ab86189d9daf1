/*
 * Builds a confirmation list of profile changes: for each editable field whose value differs
 * between WhoAmINewActivity.unSavedRequest and WhoAmINewActivity.request, it adds a row showing
 * the label, the unsaved value and then the request value after an arrow. onCreateView must run
 * first, because it inflates the layout named in the arguments, stores the host activity in a
 * static field and picks the tint colours from the "theme" preference. onViewCreated then builds a
 * vertical column, with a header and one row per changed field from getRow, in the order given by
 * request.getEditableFields(). The column goes into the update_content container only when
 * ZWhoAmIUpdateRequest.compare returns false for the two objects.
 */
package za.co.talderex.priviro;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import java.util.Objects;

import za.co.talderex.priviro.types.TypeOfUser;
import za.co.talderex.priviro.types.ZWhoAmIUpdateRequest;
import za.co.torbeto.phoenix.common.external.pojo.whoami.dto.WhoAmI;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;

public class WhoAmIPage4Fragment extends Fragment {

    /**
     * Names the argument key that must hold the layout resource id; onCreateView reads the same
     * key as the literal "content_view".
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    private final String TAG = "WHOAMI_PAGE_4";

    /**
     * Static, so it is shared by every instance and overwritten by each onCreateView;
     * onViewCreated and getRow use it as the Context for every view they create, so they depend on
     * onCreateView having run first.
     */
    private static WhoAmINewActivity parentActivity;
    /**
     * Holds the most recent instance made by create.
     */
    private static WhoAmIPage4Fragment thisFragment;
    private SharedPreferences sharedPreferences;
    private TypeOfUser loggedInUser;
    private CustomerProfile customerProfile;
    /**
     * The three tints stay 0 until onCreateView assigns them, and every view built later is
     * coloured from them.
     */
    private int colorTextTint;
    private int colorImgTint;
    private int colorDDTint;
    private int popupBackground;

    private LinearLayout updateContent;

    public WhoAmIPage4Fragment() {
    }

    /**
     * @return A new instance of this fragment.
     */
    public static WhoAmIPage4Fragment create(Bundle args) {
        // The arguments must carry a layout id under "content_view", or onCreateView cannot
        // inflate a view.
        thisFragment = new WhoAmIPage4Fragment();
        thisFragment.setArguments(args);
        return thisFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Bundle args = getArguments();
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        parentActivity = (WhoAmINewActivity) getActivity();
        // Throws if the arguments are null; a missing key makes getInt return 0, which is not a
        // valid layout resource, so inflation fails.
        View rv = inflater.inflate(args.getInt("content_view"), container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Any stored value other than "LIGHT", including a missing preference that defaults to
        // "DARK", takes the dark branch.
        String theme = sharedPreferences.getString("theme", "DARK");
        if(theme.equals("LIGHT")) {
            parentActivity.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarTextLight);
            // The accent colour is the same orange in both themes; only the text and icon tints
            // differ.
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
        // The activity's static confirm button is enabled as soon as this page's view exists, even
        // when no changed rows are going to be shown.
        WhoAmINewActivity.confirmButton.setEnabled(true);
        // findViewById returns null if the inflated layout has no view with this id, and the
        // addView at the end would then throw.
        updateContent = layoutView.findViewById(R.id.update_content);

        ForegroundColorSpan spanHighlight = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan spanOrange = new ForegroundColorSpan(colorDDTint);
        ForegroundColorSpan spanRed = new ForegroundColorSpan(colorTextTint);
        ForegroundColorSpan spanGreen = new ForegroundColorSpan(colorTextTint);
        Typeface headerFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface valueFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", headerFont);
        CustomTypefaceSpan typefaceSpanText = new CustomTypefaceSpan("", valueFont);

        // Outer column that collects the header and the changed rows; nothing reaches the screen
        // until it is added to updateContent at the end.
        LinearLayout layout = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setLayoutParams(layoutParams);

        // Header
        {
            SpannableStringBuilder text;

            // The header label gets its own full-width wrapper, so it sits above the rows as a
            // separate child of the column.
            LinearLayout insType = new LinearLayout(parentActivity);
            LinearLayout.LayoutParams layoutParamsInsType = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            insType.setLayoutParams(layoutParamsInsType);
            TextView lblText;
            LinearLayout.LayoutParams layoutParamsLabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the 20 px gap under the header varies in size with
            // screen density.
            layoutParamsLabel.setMargins(0, 0, 0, 20);
            lblText = new TextView(parentActivity);
            lblText.setLayoutParams(layoutParamsLabel);
            lblText.setTextColor(colorDDTint);
            lblText.setTextSize(13f);
            lblText.setTypeface(headerFont);
            lblText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            lblText.setId(View.generateViewId());

            text = new SpannableStringBuilder();
            text.append("The following changes to your profile will be updated: ");

            lblText.setText(text);
            insType.addView(lblText);
            layout.addView(insType);
        }

        // In each row, unsavedRequest supplies the left value and request supplies the value shown
        // after the arrow.
        WhoAmI unsavedRequest = WhoAmINewActivity.unSavedRequest.getNewWhoAmI();
        WhoAmI request = WhoAmINewActivity.request.getNewWhoAmI();
        // Row order follows this list. Names that match no branch are ignored, and a name listed
        // twice yields its row twice.
        List<String> editableFields = WhoAmINewActivity.request.getEditableFields();
        for(String field : editableFields) {
            if(field.equals("firstName")) {
                // Objects.equals treats two nulls as equal, so a field null on both sides adds no
                // row, while null against "" counts as a change and both sides then display
                // "Wasn't set".
                if(!Objects.equals(unsavedRequest.getFirstName(), request.getFirstName())) {
                    layout.addView(getRow("First name",  unsavedRequest.getFirstName(), request.getFirstName()));
                }
            } else if(field.equals("lastName")) {
                if(!Objects.equals(unsavedRequest.getLastName(), request.getLastName())) {
                    layout.addView(getRow("Last name",  unsavedRequest.getLastName(), request.getLastName()));
                }
            } else if(field.equals("middleNames")) {
                if(!Objects.equals(unsavedRequest.getMiddleNames(), request.getMiddleNames())) {
                    layout.addView(getRow("Middle name/s",  unsavedRequest.getMiddleNames(), request.getMiddleNames()));
                }
            } else if(field.equals("title")) {
                if(!Objects.equals(unsavedRequest.getTitle(), request.getTitle())) {
                    layout.addView(getRow("Title",  unsavedRequest.getTitle(), request.getTitle()));
                }
            } else if(field.equals("nickName")) {
                if(!Objects.equals(unsavedRequest.getNickName(), request.getNickName())) {
                    layout.addView(getRow("Preferred name",  unsavedRequest.getNickName(), request.getNickName()));
                }
            } else if(field.equals("email")) {
                if(!Objects.equals(unsavedRequest.getEmail(), request.getEmail())) {
                    layout.addView(getRow("Email",  unsavedRequest.getEmail(), request.getEmail()));
                }
            } else if(field.equals("incomeSource")) {
                if(!Objects.equals(unsavedRequest.getIncomeSource(), request.getIncomeSource())) {
                    layout.addView(getRow("Income source",  unsavedRequest.getIncomeSource(), request.getIncomeSource()));
                }
            } else if(field.equals("sourceOfWealth")) {
                if(!Objects.equals(unsavedRequest.getSourceOfWealth(), request.getSourceOfWealth())) {
                    layout.addView(getRow("Wealth source",  unsavedRequest.getSourceOfWealth(), request.getSourceOfWealth()));
                }
            } else if(field.equals("resComplex")) {
                if(!Objects.equals(unsavedRequest.getResComplex(), request.getResComplex())) {
                    layout.addView(getRow("Res. Complex",  unsavedRequest.getResComplex(), request.getResComplex()));
                }
            } else if(field.equals("resStreet")) {
                if(!Objects.equals(unsavedRequest.getResStreet(), request.getResStreet())) {
                    layout.addView(getRow("Res. Street",  unsavedRequest.getResStreet(), request.getResStreet()));
                }
            } else if(field.equals("resSuburb")) {
                if(!Objects.equals(unsavedRequest.getResSuburb(), request.getResSuburb())) {
                    layout.addView(getRow("Res. Suburb",  unsavedRequest.getResSuburb(), request.getResSuburb()));
                }
            } else if(field.equals("resProvince")) {
                if(!Objects.equals(unsavedRequest.getResProvince(), request.getResProvince())) {
                    layout.addView(getRow("Res. Province",  unsavedRequest.getResProvince(), request.getResProvince()));
                }
            } else if(field.equals("resAreaCode")) {
                if(!Objects.equals(unsavedRequest.getResAreaCode(), request.getResAreaCode())) {
                    layout.addView(getRow("Res. Area code",  unsavedRequest.getResAreaCode(), request.getResAreaCode()));
                }
            } else if(field.equals("residentialTypeOf")) {
                // The enum-like values are compared as objects but displayed by their getText();
                // null becomes "", which getRow shows as "Wasn't set".
                if(!Objects.equals(unsavedRequest.getResidentialTypeOf(), request.getResidentialTypeOf())) {
                    layout.addView(getRow("Res. Type",
                            (unsavedRequest.getResidentialTypeOf() != null)?unsavedRequest.getResidentialTypeOf().getText():"",
                            (request.getResidentialTypeOf() != null)?request.getResidentialTypeOf().getText():""));
                }
            } else if(field.equals("passportNumber")) {
                if(!Objects.equals(unsavedRequest.getPassportNumber(), request.getPassportNumber())) {
                    layout.addView(getRow("Passport no",  unsavedRequest.getPassportNumber(), request.getPassportNumber()));
                }
            } else if(field.equals("idDocumentExpiry")) {
                // The expiry values are compared with equals and displayed with toString(); null
                // is handled like an empty value.
                if(!Objects.equals(unsavedRequest.getIdDocumentExpiry(), request.getIdDocumentExpiry())) {
                    layout.addView(getRow("Id expiry",
                            (unsavedRequest.getIdDocumentExpiry() != null)?unsavedRequest.getIdDocumentExpiry().toString():"",
                            (request.getIdDocumentExpiry() != null)?request.getIdDocumentExpiry().toString():""));
                }
            } else if(field.equals("recoveryPhone")) {
                if(!Objects.equals(unsavedRequest.getRecoveryPhone(), request.getRecoveryPhone())) {
                    layout.addView(getRow("Recovery phone",  unsavedRequest.getRecoveryPhone(), request.getRecoveryPhone()));
                }
            } else if(field.equals("recoveryPhoneCountryCode")) {
                if(!Objects.equals(unsavedRequest.getRecoveryPhoneCountryCode(), request.getRecoveryPhoneCountryCode())) {
                    layout.addView(getRow("Recovery phone code",  unsavedRequest.getRecoveryPhoneCountryCode(), request.getRecoveryPhoneCountryCode()));
                }
            } else if(field.equals("recoveryEmail")) {
                if(!Objects.equals(unsavedRequest.getRecoveryEmail(), request.getRecoveryEmail())) {
                    layout.addView(getRow("Recovery email",  unsavedRequest.getRecoveryEmail(), request.getRecoveryEmail()));
                }
            }

        }
        // The header is part of this column, so when compare returns true nothing is attached at
        // all, even if rows were built. When it returns false and no listed field differs, only
        // the header appears.
        if(!ZWhoAmIUpdateRequest.compare(unsavedRequest, request)) {
            updateContent.addView(layout);
        }
    }

    /**
     * Returns one horizontal row with five children: label, colon, old value, arrow, new value.
     * The arrow is wrap_content, and the other four have zero width with weights 2.5, 0.25, 2.5
     * and 4.5. They share the space left after the arrow in that ratio, so of a 9.75 total the new
     * value gets about 46% and the old value about 26%.
     */
    private LinearLayout getRow(String name, String oldValue, String newValue) {
        // A null or empty value on either side is replaced by "Wasn't set", so both value cells
        // always show text.
        if(TextUtils.isEmpty(newValue)) newValue = "Wasn't set";
        if(TextUtils.isEmpty(oldValue)) oldValue = "Wasn't set";

        // Both fonts are loaded from the app's assets on every call, so the asset files must exist
        // at these paths.
        Typeface headerFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface valueFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        LinearLayout insType = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams layoutParamsInsType = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        insType.setLayoutParams(layoutParamsInsType);
        insType.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParamsLabel = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Zero margins keep the label flush, so the weights alone decide its width.
        layoutParamsLabel.setMargins(0, 0, 0, 0);
        TextView lblTitle = new TextView(parentActivity);
        layoutParamsLabel.weight = 2.5f;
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

        // The colon cell has no typeface set, so it uses the TextView default font rather than
        // Roboto.
        TextView lblConcat = new TextView(parentActivity);
        LinearLayout.LayoutParams layoutParamsConcat = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsConcat.weight = 0.25f;
        lblConcat.setLayoutParams(layoutParamsConcat);
        lblConcat.setTextColor(colorDDTint);
        lblConcat.setTextSize(13f);
        SpannableStringBuilder concat = new SpannableStringBuilder();
        concat.append(":");
        lblConcat.setText(concat);
        insType.addView(lblConcat);

        TextView lblOld = new TextView(parentActivity);
        LinearLayout.LayoutParams layoutParamsOld = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsOld.weight = 2.5f;
        lblOld.setLayoutParams(layoutParamsOld);
        lblOld.setTextColor(colorTextTint);
        lblOld.setTextSize(13f);
        lblOld.setTypeface(valueFont);
        SpannableStringBuilder old = new SpannableStringBuilder();
        old.append(oldValue);
        lblOld.setText(old);
        insType.addView(lblOld);

        TextView lblNewTo = new TextView(parentActivity);
        LinearLayout.LayoutParams layoutParamsNewTo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setPadding is in pixels; the 5 px bottom padding sits under the larger 16 sp arrow.
        lblNewTo.setPadding(0, 0, 0, 5);
        lblNewTo.setLayoutParams(layoutParamsNewTo);
        lblNewTo.setTextColor(colorDDTint);
        lblNewTo.setTextSize(16f);
        lblNewTo.setTypeface(valueFont);
        SpannableStringBuilder newTo = new SpannableStringBuilder();
        // Rightwards double arrow followed by a space, separating the old value from the new one.
        newTo.append("\u21d2 ");
        lblNewTo.setText(newTo);
        insType.addView(lblNewTo);

        TextView lblNew = new TextView(parentActivity);
        // Zero width with the largest weight gives the new value the widest column, so long values
        // wrap inside it.
        LinearLayout.LayoutParams layoutParamsNew = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsNew.weight = 4.5f;
        lblNew.setLayoutParams(layoutParamsNew);
        lblNew.setTextColor(colorTextTint);
        lblNew.setTextSize(13f);
        lblNew.setTypeface(valueFont);
        SpannableStringBuilder newText = new SpannableStringBuilder();
        newText.append(newValue);
        lblNew.setText(newText);
        insType.addView(lblNew);

        return insType;
    }
}
