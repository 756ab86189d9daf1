/*
 * Builds the confirmation screen that lists business owners and officials, with their roles and
 * authorisation amounts, before changes are confirmed. It gets its lists from an activity-scoped
 * OwnersSaveModel whose observers replace the owners and authorisers fields. onCreate reads the
 * arguments and subscribes to the model, onCreateView picks theme colours from the "theme"
 * preference, and onViewCreated builds one row per visible owner from those fields. Each row is a
 * ConstraintLayout with an image card, name, personal detail and a roles line. Owners marked
 * "Delete" show in red with "Delete on confirm" in place of roles.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import za.co.talderex.priviro.types.OwnersSaveModel;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;

public class OwnersMandatesConfirmFragment extends Fragment {
    private final String
            TAG = "ConfirmOwnersMandates";
    /**
     * Theme colours, filled in onCreateView from the "theme" preference before onViewCreated reads
     * them to style the rows.
     */
    private int
            formIconColorTint,
            subToolbarBackground,
            colorToolbarIconTint,
            toolbarBackground,
            colorPlusTint,
            colorRed;
    private BusinessType businessType;
    private OwnersSaveModel model;
    /**
     * Start empty and are replaced as a whole each time the model emits, so a row list built
     * before any emission holds only the heading.
     */
    private List<TypeOfOwnerRoleAndStatus> owners = new ArrayList<>();
    private List<TypeOfAuthoriser> authorisers = new ArrayList<>();
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * These three are static, so every instance of this fragment shares them; each call to create
     * and each onCreate overwrites them with the latest values.
     */
    private static AppCompatActivity parentActivity;
    private static Bundle pageData;
    private static OwnersMandatesConfirmFragment thisFragment;


    /**
     * Stores the bundle both as arguments and in the static field; onCreate reads it back from
     * getArguments, so a fragment recreated by the system still finds its "businessType".
     */
    public static OwnersMandatesConfirmFragment create(Bundle data) {
        pageData = data;
        thisFragment = new OwnersMandatesConfirmFragment();
        thisFragment.setArguments(pageData);
        return thisFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageData = getArguments();
        // The host must be an OwnersMandatesActivity, otherwise this cast throws
        // ClassCastException.
        parentActivity = (OwnersMandatesActivity) getActivity();
        // The provider is keyed on the activity, so this model instance is shared with the other
        // fragments of the same activity and outlives this fragment.
        model = new ViewModelProvider(parentActivity).get(OwnersSaveModel.class);
        // Observers are tied to the activity's lifecycle, not the fragment's, so they stay
        // registered while the activity lives.
        model.getAuthorisersData().observe(parentActivity,
                dataObject -> {
                    authorisers = dataObject;
                });
        model.getOwnersData().observe(parentActivity,
                dataObject -> {
                    owners = dataObject;
                });

        context = getActivity();

        // Arguments must be non-null and hold "businessType"; the value is only written to the log
        // in onViewCreated.
        businessType = (BusinessType) pageData.getSerializable("businessType");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so getView() is non-null here and its window
        // token can be used to close the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact value "LIGHT" selects the light palette; a missing preference defaults to
        // "DARK" and any other string also takes the dark branch.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesLight);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            subToolbarBackground = ContextCompat.getColor(parentActivity, R.color.colorSubToolbarBackgroundLight);
            toolbarBackground = ContextCompat.getColor(parentActivity, R.color.colorToolbarBackgroundLight);
            colorPlusTint = ContextCompat.getColor(parentActivity, R.color.colorWhiteHalf);
            colorRed = ContextCompat.getColor(parentActivity, R.color.appWarnings);
        } else { // Dark theme
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            subToolbarBackground = ContextCompat.getColor(parentActivity, R.color.colorSubToolbarBackgroundDark);
            toolbarBackground = ContextCompat.getColor(parentActivity, R.color.colorToolbarBackgroundDark);
            colorPlusTint = ContextCompat.getColor(parentActivity, R.color.colorWhiteHalf);
            colorRed = ContextCompat.getColor(parentActivity, R.color.appWarnings);
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_update_ownersmandatesstaff_confirm_thankyou, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "Business Type: " + businessType);
        NumberFormat fmt = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // loggedInUser must already be set by AccountsActivity; otherwise the currency formatter
        // keeps the device's default locale.
        if (AccountsActivity.loggedInUser.getIdd() == 27) { // ZAR
            fmt = NumberFormat.getCurrencyInstance(new Locale("en", "ZA"));
        }
        // Zero fraction digits with FLOOR rounding means amounts are cut down to whole units, so
        // 99.99 prints as 99; this formatter is used only for authoriser amounts.
        fmt.setMaximumFractionDigits(0);
        fmt.setMinimumFractionDigits(0);
        fmt.setRoundingMode(RoundingMode.FLOOR);

        LinearLayout layout = view.findViewById(R.id.status_and_result);
        @ColorInt int redTint = Color.RED;
        ForegroundColorSpan strikethroughColor = new ForegroundColorSpan(redTint);
        ForegroundColorSpan colorNormalText = new ForegroundColorSpan(colorToolbarIconTint);
        ForegroundColorSpan colorWhiteText = new ForegroundColorSpan(colorToolbarIconTint);

        CustomTypefaceSpan bold;
        CustomTypefaceSpan regular;
        Typeface typefaceBold;
        Typeface typefaceRegular;
        typefaceBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "Roboto-Bold.ttf");
        typefaceRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "Roboto-Regular.ttf");
        bold = new CustomTypefaceSpan("", typefaceBold);
        regular = new CustomTypefaceSpan("", typefaceRegular);

        // Vertical container holding the heading row and then one ConstraintLayout per shown
        // owner, added to status_and_result at the end.
        LinearLayout linearLayout = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setId(View.generateViewId());

        LinearLayout title = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        title.setOrientation(LinearLayout.HORIZONTAL);
        // LayoutParams margins are in pixels, so spacing differs across screen densities.
        titleLayout.setMargins(25, 5, 15, 20);
        title.setLayoutParams(titleLayout);
        title.setId(View.generateViewId());

        TextView titleText = new TextView(parentActivity);
        // Zero width with weight 10 makes the heading text take the whole width of the row, since
        // it is the row's only weighted child.
        LinearLayout.LayoutParams titleTextLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTextLayout.weight = 10;
        titleText.setLayoutParams(titleTextLayout);
        titleText.setId(View.generateViewId());
        titleText.setTextColor(formIconColorTint);
        titleText.setTextSize(15);
        titleText.setTypeface(typefaceRegular);
        titleText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        SpannableStringBuilder entityText = new SpannableStringBuilder(parentActivity.getResources().getString(R.string.register_business_owners_and_officials_header));
        entityText.append(", Authorisers");
        // The bold span runs from 0 to the full length, so the resource text and the appended ",
        // Authorisers" are both bold.
        entityText.setSpan(bold, 0, entityText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setText(entityText, TextView.BufferType.SPANNABLE);
        title.addView(titleText);
        linearLayout.addView(title);
        for (TypeOfOwnerRoleAndStatus sar : owners) {
            // Entries whose preferred name begins with one of these three phrases get no row; the
            // check is case-sensitive and the name must be non-null.
            if (sar.getPreferredName().startsWith("who owns ") || sar.getPreferredName().startsWith("directors of") || sar.getPreferredName().startsWith("members of ")) {
                continue;
            }
            ConstraintLayout constLayout = new ConstraintLayout(parentActivity);
            ConstraintLayout.LayoutParams constLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            constLayoutParams.setMargins(45, 5, 45, 15);
            constLayout.setLayoutParams(constLayoutParams);

            CardView cardView = new CardView(parentActivity);
            cardView.setId(View.generateViewId());
            cardView.setRadius(15);
            cardView.setCardBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent));
            // Both sizes are 0 so the constraints size the card, with the 1.5:1 ratio fixing
            // height from width, for example 150 px wide gives 100 px tall.
            ConstraintLayout.LayoutParams cardLayoutParams = new ConstraintLayout.LayoutParams(0, 0);
            cardLayoutParams.dimensionRatio = "1.5:1";
            cardLayoutParams.horizontalWeight = 15;
            cardView.setLayoutParams(cardLayoutParams);
            cardView.setElevation(0);
            cardView.setCardBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent));

            // Every view that ConstraintSet refers to needs an id, which is why each child gets
            // View.generateViewId before the constraints are connected.
            TileImageView ivImage = new TileImageView(parentActivity);
            ivImage.setId(View.generateViewId());
            LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            ivImage.setLayoutParams(ivLayoutParams);
            cardView.addView(ivImage);

            // Image id is matched case-insensitively: "defaultPerson" shows a tinted silhouette,
            // "defaultBusiness" a tinted business icon, and any other id is loaded through
            // TileImageView.setImageURL with CENTER_CROP.
            if (sar.getImage().getImageId().equalsIgnoreCase("defaultPerson")) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                int colorTint = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
                // An owner marked for deletion gets its silhouette tinted with the theme's warning
                // colour; all others use colorPrimaryDarkText.
                if (!sar.getUpdateOrAdd().equalsIgnoreCase("Delete")) {
                    Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(wrappedDrawable, colorTint);
                } else {
                    @ColorInt int strikeColor = colorRed;
                    Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(wrappedDrawable, strikeColor);
                }
                ivImage.setImageDrawable(drawable);
                ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ivImage.setAdjustViewBounds(true);
            } else if (sar.getImage().getImageId().equalsIgnoreCase("defaultBusiness")) {
                Drawable d = ContextCompat.getDrawable(parentActivity, R.drawable.ic_business);
                DrawableCompat.wrap(d);
                DrawableCompat.setTint(d, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));
                ivImage.setImageDrawable(d);
                ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ivImage.setAdjustViewBounds(true);
            } else {
                ivImage.setImageURL(parentActivity, sar.getImage().getImageId(), sar.getImage().isFace(), true, null);
                ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            constLayout.addView(cardView);

            TextView tvName = new TextView(parentActivity);
            ConstraintLayout.LayoutParams tvLayoutParams = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            tvLayoutParams.horizontalWeight = 55;
            tvLayoutParams.rightMargin = 5;
            tvLayoutParams.leftMargin = 5;
            tvName.setLayoutParams(tvLayoutParams);
            tvName.setTextColor(colorToolbarIconTint);
            tvName.setTextSize(13);
            tvName.setTypeface(typefaceBold);
            tvName.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            tvName.setId(View.generateViewId());

            SpannableStringBuilder nameText = new SpannableStringBuilder();
            nameText.append(sar.getPreferredName());
            // Deletion is detected with a case-insensitive "Delete" match, the same test used for
            // the image tint and the roles line.
            if (sar.getUpdateOrAdd().equalsIgnoreCase("Delete")) {
                tvName.setTextColor(colorRed);
            }
            tvName.setText(nameText);
            constLayout.addView(tvName);

            TextView tvPersonalInfo = new TextView(parentActivity);
            tvLayoutParams = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            tvLayoutParams.horizontalWeight = 30;
            tvLayoutParams.rightMargin = 5;
            tvLayoutParams.leftMargin = 2;

            tvPersonalInfo.setLayoutParams(tvLayoutParams);
            tvPersonalInfo.setTextColor(colorToolbarIconTint);
            tvPersonalInfo.setTextSize(11);
            tvPersonalInfo.setTypeface(typefaceRegular);
            tvPersonalInfo.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            tvPersonalInfo.setId(View.generateViewId());

            SpannableStringBuilder info = new SpannableStringBuilder();
            // Detail shown depends on the owner: fiduciaries show their ID or passport number,
            // owners whose nationality is not exactly "South Africa" show date of birth, and South
            // Africans show their phone number, or nothing if it is null.
            if (sar.isFudiciary()) {
                info.append(sar.getIdOrPassportNumber());
            } else if (!sar.getNationality().equals("South Africa")) {
                // Pattern "dd MMM-yyyy" gives text like "Dob 05 Mar-1980", with the month name in
                // the device's default locale.
                info.append("Dob ").append(new SimpleDateFormat("dd MMM-yyyy").format(sar.getDateOfBirth()));
            } else {
                if (Objects.nonNull(sar.getPhoneNumber())) {
                    info.append(sar.getPhoneNumber());
                }
            }

            tvPersonalInfo.setText(info);
            constLayout.addView(tvPersonalInfo);

            TextView tvRoles = new TextView(parentActivity);
            tvLayoutParams = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            tvLayoutParams.horizontalWeight = 80;
            tvLayoutParams.leftMargin = 20;

            tvRoles.setLayoutParams(tvLayoutParams);
            tvRoles.setTextColor(colorToolbarIconTint);
            tvRoles.setTextSize(11);
            tvRoles.setTypeface(typefaceRegular);
            tvRoles.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            tvRoles.setGravity(Gravity.START | Gravity.END);
            tvRoles.setId(View.generateViewId());

            SpannableStringBuilder roleText = new SpannableStringBuilder();
            if (!sar.getUpdateOrAdd().equalsIgnoreCase("Delete")) {
                // Roles are split on commas and rejoined with ", ", so "Director,Shareholder"
                // becomes "Director, Shareholder"; pieces are not trimmed, so "A, B" gives "A,  B"
                // with two spaces.
                List<String> roles = Arrays.asList(sar.getRoles().split(",").clone());
                String prefix2 = "";
                for (String role : roles) {
                    roleText.append(prefix2).append(role);
                    prefix2 = ", ";
                }

                for (TypeOfAuthoriser auth : authorisers) {
                    if (sar.getPhoneCountryCode() != null && sar.getPhoneNumber() != null &&
                            sar.getPhoneCountryCode().equalsIgnoreCase(auth.getPhoneCountryCode()) &&
                            sar.getPhoneNumber().equalsIgnoreCase(auth.getPhoneNumber()) &&
                            sar.getPreferredName().equalsIgnoreCase(auth.getPreferredName())
                    ) {
                        // Only the first authoriser matching on country code, phone and name (all
                        // case-insensitive) adds an amount. The amount is floored to whole units
                        // and any comma becomes a dot, so in a locale with comma grouping 12500.75
                        // shows as "12.500". An owner without a phone country code or number gets
                        // no amount, and the owner's name must be non-null.
                        roleText.append(", ").append(" auth + ").append(fmt.format(auth.getAuthAmount()).replace(",", "."));
                        break;
                    }
                }
            } else {
                // Owners being deleted get this fixed red note in place of their roles and any
                // authorisation amount.
                roleText.append("Delete on confirm");
                tvRoles.setTextColor(colorRed);
            }
            tvRoles.setText(roleText);
            constLayout.addView(tvRoles);


            ConstraintSet set = new ConstraintSet();
            // Cloning after all four children are added copies their current layout params, so the
            // connections below are added on top of them.
            set.clone(constLayout);

            set.connect(cardView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            set.connect(cardView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            set.connect(cardView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            // Card end to name start, name to info, and info back to name form a horizontal chain,
            // so the zero widths share the row by the weights 15, 55 and 30.
            set.connect(cardView.getId(), ConstraintSet.END, tvName.getId(), ConstraintSet.START, 0);

            set.connect(tvName.getId(), ConstraintSet.START, cardView.getId(), ConstraintSet.END, 15);
            set.connect(tvName.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            set.connect(tvName.getId(), ConstraintSet.END, tvPersonalInfo.getId(), ConstraintSet.START, 0);
            // Name and roles are linked top to bottom and to the parent, stacking the name above
            // the roles line.
            set.connect(tvName.getId(), ConstraintSet.BOTTOM, tvRoles.getId(), ConstraintSet.TOP, 0);

            set.connect(tvPersonalInfo.getId(), ConstraintSet.START, tvName.getId(), ConstraintSet.END, 0);
            set.connect(tvPersonalInfo.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            // Personal info sits beside the name, its bottom pinned to the top of the roles line
            // so both texts share the same baseline area.
            set.connect(tvPersonalInfo.getId(), ConstraintSet.BOTTOM, tvRoles.getId(), ConstraintSet.TOP, 0);

            // Roles start 15 px after the card and stretch to the parent's end, so they run under
            // both the name and the personal info.
            set.connect(tvRoles.getId(), ConstraintSet.START, cardView.getId(), ConstraintSet.END, 15);
            set.connect(tvRoles.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            set.connect(tvRoles.getId(), ConstraintSet.TOP, tvName.getId(), ConstraintSet.BOTTOM, 0);
            set.connect(tvRoles.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

            // Constraints only take effect once applied; the row is then appended below the
            // previous one.
            set.applyTo(constLayout);
            linearLayout.addView(constLayout);
        }
        // The built list is attached once, after all rows exist, so the screen shows only the data
        // held in owners and authorisers when the view was created.
        layout.addView(linearLayout);
    }
}
