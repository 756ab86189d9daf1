/*
 * Builds a confirmation screen that lists a business's owners and officials, their authorisation
 * amounts and its support staff, all read from a request held in a view model shared with the
 * hosting activity. create stores the argument bundle, onCreate binds the shared view model and
 * caches the current request, and onCreateView resolves the theme colors from preferences and
 * inflates the layout. onViewCreated then reads the request and builds every row in code. Each
 * person becomes a ConstraintLayout row with an image card, a name, a phone or substitute column,
 * and a roles line. All rows are stacked in one vertical LinearLayout, which is attached to the
 * status_and_result container as the last step. The colors must be set in onCreateView before
 * onViewCreated reads them.
 */
package za.co.talderex.priviro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;

/**
 * Nothing here is editable: the fragment only renders rows from the shared request. Owners whose
 * status is NOT_ON_DOCUMENT or ON_DOCUMENT_NOT_CAPTURE are drawn in the warning color, and owners
 * marked Delete get a deletion notice in place of their roles.
 */
public class FragmentOwnersMandatesStaffChangesConfirm extends Fragment {
    /**
     * Static, so it is shared by every instance of this fragment. create writes it first and
     * onCreate then overwrites it with getArguments(). onCreateView reads businessType from it, so
     * it must be set before the view is created.
     */
    private static Bundle pageData;
    /**
     * Static reference to the hosting activity, assigned in both onCreate and onCreateView. Every
     * view built in onViewCreated uses it as its Context.
     */
    private static AppCompatActivity parentActivity;
    /**
     * Scoped to the activity through ViewModelProvider(parentActivity), so this fragment and the
     * activity see the same request instance.
     */
    private SharedAddBusinessViewModel model;
    /**
     * Written by the LiveData observer set up in onCreate and read again directly in
     * onViewCreated. The rendering loops dereference it without a check, so it must be non-null by
     * the time the view is created.
     */
    private ZeroAddBusinessRequest request;
    private SharedPreferences sharedPreferences;


    /**
     * Theme-dependent colors. onCreateView assigns them from the "theme" preference;
     * formIconColorTint colors the section headers and colorToolbarIconTint colors names, phones
     * and roles.
     */
    private int formIconColorTint;
    private int colorToolbarIconTint;
    private int subToolbarBackground;
    private int toolbarBackground;
    private int colorPlusTint;

    private Context context;

    private final String TAG = "ConfirmOwnersMandates";
    private BusinessType businessType;

    /**
     * Static handle to the instance most recently returned by create; each call to create replaces
     * it.
     */
    private static FragmentOwnersMandatesStaffChangesConfirm thisFragment;

    /**
     * Static factory. It keeps the bundle both in the static pageData and as the fragment's
     * arguments, and the arguments are what the framework hands back when it recreates the
     * fragment.
     */
    public static FragmentOwnersMandatesStaffChangesConfirm create(Bundle argBundle) {
        pageData = argBundle;
        thisFragment = new FragmentOwnersMandatesStaffChangesConfirm();
        thisFragment.setArguments(argBundle);

        return thisFragment;
    }

    /**
     * Casts the host to OwnersMandatesStaffActivity, so any other host activity throws
     * ClassCastException here. It also reloads pageData from the fragment's arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageData = getArguments();
        parentActivity = (OwnersMandatesStaffActivity) getActivity();
        // The view model comes from the activity's store and is observed with the activity as
        // lifecycle owner. Later values of the request therefore update the field for as long as
        // the activity is alive, but they do not rebuild rows that are already drawn.
        model = new ViewModelProvider(parentActivity).get(SharedAddBusinessViewModel.class);

        // Observe the LiveData
        model.getRequest().observe(parentActivity, selectedItem -> {
            request = selectedItem;
        });

        // Cached from getActivity(); later view construction uses parentActivity instead.
        this.context = getActivity();

    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * Runs after onCreateView has returned a view, so getView() has a window token for hiding the
     * soft keyboard. Flag 0 hides it unconditionally.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A keyboard left open by an earlier input screen would otherwise stay over this read-only
        // summary.
        InputMethodManager inputManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
    }

    /**
     * Sets up state that onViewCreated depends on: the host activity, businessType from pageData,
     * and the theme colors. It returns the inflated layout without attaching it, because passing
     * false leaves the adding to the fragment manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        parentActivity = (OwnersMandatesStaffActivity) getActivity();
        // From API 33 (TIRAMISU) the typed getSerializable overload is used; older releases fall
        // back to the untyped call and an explicit cast. If the bundle has no "businessType" key,
        // both paths yield null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            businessType = pageData.getSerializable("businessType", BusinessType.class);
        } else {
            businessType = (BusinessType) pageData.getSerializable("businessType");
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // The preference defaults to "DARK" when unset. Only the exact string "LIGHT" selects the
        // light palette; any other value, including "light" in lower case, falls through to the
        // dark branch.
        String themePref = sharedPreferences.getString("theme", "DARK");
        if (themePref.equals("LIGHT")) {
            // colours for the light theme
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesLight);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            subToolbarBackground = ContextCompat.getColor(parentActivity,R.color.colorSubToolbarBackgroundLight);
            toolbarBackground = ContextCompat.getColor(parentActivity,R.color.colorToolbarBackgroundLight);

            // colorPlusTint resolves to colorWhiteHalf in both branches, so only the other four
            // colors differ between themes.
            colorPlusTint = ContextCompat.getColor(parentActivity,R.color.colorWhiteHalf);
        } else {
            // colours for the dark theme
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            subToolbarBackground = ContextCompat.getColor(parentActivity,R.color.colorSubToolbarBackgroundDark);
            toolbarBackground = ContextCompat.getColor(parentActivity,R.color.colorToolbarBackgroundDark);

            colorPlusTint = ContextCompat.getColor(parentActivity,R.color.colorWhiteHalf);
        }

        // The confirmation layout provides the status_and_result container that onViewCreated
        // fills.
        return inflater.inflate(R.layout.fragment_update_ownersmandatesstaff_confirm_thankyou, container, false);
    }

    /**
     * Builds the whole list in code. The steps are: read the request, set up the currency format
     * and fonts, add the owners header and one row per owner that is not filtered out, then the
     * staff header and either one row per staff member or a "None provided." line. The assembled
     * holder is attached to the layout at the end.
     */
    @SuppressLint({"SetTextI18n", "ResourceType", "UseCompatLoadingForDrawables"})
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logged at error level so it shows under default log filters; businessType is only logged
        // here.
        Log.e(TAG, "Business Type: " + businessType);

        // Takes the current LiveData value directly instead of waiting for the observer, so rows
        // reflect the request as it is at view creation.
        request = model.getRequest().getValue();

        // Logs whether a request exists. The code below still dereferences request either way.
        Log.e(TAG, request == null ? "Null" : "Request present");
        Locale currentLocale = Locale.getDefault();
        // When the logged-in user's getIdd() returns 27, the currency locale is forced to en_ZA;
        // any other value keeps the device default locale.
        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            currentLocale = new Locale("en", "ZA");
        }
        // The currency formatter turns authoriser amounts into whole units with the locale's
        // currency symbol and grouping.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(currentLocale);
        numberFormat.setMaximumFractionDigits(0); // Ensure no decimal places
        numberFormat.setMinimumFractionDigits(0);
        // FLOOR combined with zero fraction digits truncates toward negative infinity. For
        // example, 25000.99 prints as 25000 in currency form, and -10.5 prints as -11.
        numberFormat.setRoundingMode(RoundingMode.FLOOR);


        // Looks up the same container that is fetched again as statusHolder at the end of this
        // method.
        LinearLayout vfyDeclarationDetailsHolder = view.findViewById(R.id.status_and_result);  //the container linear layout

            /**
             * Add label for Detailed Owners & officials layout
             */
        ForegroundColorSpan fcsR = new ForegroundColorSpan(Color.RED);
        // fcsW and fcsB use the same theme color; only fcsR is fixed to red.
        ForegroundColorSpan fcsW = new ForegroundColorSpan(colorToolbarIconTint);
        ForegroundColorSpan fcsB = new ForegroundColorSpan(colorToolbarIconTint);


        // Both Roboto fonts are loaded from the app's assets each time the view is created and are
        // shared by every row built below.
        Typeface externalFontBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface externalFontRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        // A single span instance is attached to both section headers.
        CustomTypefaceSpan boldSpan = new CustomTypefaceSpan("", externalFontBold);
        CustomTypefaceSpan regularSpan = new CustomTypefaceSpan("", externalFontRegular);


        // Every header and row goes into this vertical holder, which is added to the screen in one
        // step at the end. Until then no partially built list is visible.
        LinearLayout detailHolder = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams paramDetailHolder = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        detailHolder.setOrientation(LinearLayout.VERTICAL);
        detailHolder.setLayoutParams(paramDetailHolder);
        // Dynamically created views have no id by default, so ids are generated for the views that
        // need one.
        int detailHolderId = View.generateViewId();
        detailHolder.setId(detailHolderId);

        /**
         * Owner header bev
         */
        LinearLayout vfyDetailBevOwnersOfficialsHeader = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams paramVfyDetailBevOwnersOfficialsHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        vfyDetailBevOwnersOfficialsHeader.setOrientation(LinearLayout.HORIZONTAL);
        // Margins are in pixels, left/top/right/bottom; the 20 px bottom margin separates the
        // header from the first owner row.
        paramVfyDetailBevOwnersOfficialsHeader.setMargins(25, 5, 15, 20);
        vfyDetailBevOwnersOfficialsHeader.setLayoutParams(paramVfyDetailBevOwnersOfficialsHeader);
        int vfyDetailBevOwnersOfficialsHeaderId = View.generateViewId();
        vfyDetailBevOwnersOfficialsHeader.setId(vfyDetailBevOwnersOfficialsHeaderId);


        TextView vfyDetailBevOwnersOfficialsHeaderVal = new TextView(parentActivity);
        // A width of 0 with weight 10 makes the text take the header's full width, because it is
        // the only weighted child.
        LinearLayout.LayoutParams paramVfyDetailBevOwnersOfficialsHeaderVal = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramVfyDetailBevOwnersOfficialsHeaderVal.weight = 10.0f;
        vfyDetailBevOwnersOfficialsHeaderVal.setLayoutParams(paramVfyDetailBevOwnersOfficialsHeaderVal);
        int vfyDetailBevOwnersOfficialsHeaderValId = View.generateViewId();
        vfyDetailBevOwnersOfficialsHeaderVal.setId(vfyDetailBevOwnersOfficialsHeaderValId);
        vfyDetailBevOwnersOfficialsHeaderVal.setTextColor(formIconColorTint);
        vfyDetailBevOwnersOfficialsHeaderVal.setTextSize(15);
        // Set the Regular font
        vfyDetailBevOwnersOfficialsHeaderVal.setTypeface(externalFontRegular);
        vfyDetailBevOwnersOfficialsHeaderVal.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        // The header text is the owners-and-officials string resource with ", Authorisers"
        // appended.
        SpannableStringBuilder vfyDetailBevOwnersOfficialsHeaderSpec = new SpannableStringBuilder(parentActivity.getResources().getString(R.string.register_business_owners_and_officials_header));
        vfyDetailBevOwnersOfficialsHeaderSpec.append(", Authorisers");
        // The bold span runs from 0 to the full length, after the append, so the appended text is
        // bold too. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from inheriting the span.
        vfyDetailBevOwnersOfficialsHeaderSpec.setSpan(boldSpan, 0, vfyDetailBevOwnersOfficialsHeaderSpec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        vfyDetailBevOwnersOfficialsHeaderVal.setText(vfyDetailBevOwnersOfficialsHeaderSpec, TextView.BufferType.SPANNABLE);

        vfyDetailBevOwnersOfficialsHeader.addView(vfyDetailBevOwnersOfficialsHeaderVal);
        detailHolder.addView(vfyDetailBevOwnersOfficialsHeader);

        // Iterates the owners in request order. Each one that passes the filter becomes one
        // ConstraintLayout row appended to detailHolder.
        for (TypeOfOwnerRoleAndStatus ownerDetail : request.getBusinessOwners()) {

            // Skips any owner whose preferred name starts with "who owns ", "directors of" or
            // "members of ". The check is case-sensitive, so "Directors of X" is not skipped; note
            // also that "directors of" has no trailing space.
            if (ownerDetail.getPreferredName().startsWith("who owns ")|| ownerDetail.getPreferredName().startsWith("directors of") || ownerDetail.getPreferredName().startsWith("members of "))
                continue;

            // The row is a ConstraintLayout so that the card, name, phone and roles can be placed
            // with the ConstraintSet applied at the end of the loop body.
            ConstraintLayout vfyDetailBevOwner = new ConstraintLayout(parentActivity);
            ConstraintLayout.LayoutParams paramvfyDetailBevOwner = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            paramvfyDetailBevOwner.setMargins(45, 5, 45, 15);
            vfyDetailBevOwner.setLayoutParams(paramvfyDetailBevOwner);

            /**
             * Add card and image
             */
            // Create a CardView
            CardView cardView = new CardView(parentActivity);
            // The card's id is referenced by the name, phone and role constraints, so it must be
            // set before the ConstraintSet is built.
            int vfyCardViewId = View.generateViewId();
            cardView.setId(vfyCardViewId);
            cardView.setRadius(15);
            cardView.setCardBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent));
            // Width and height of 0 mean match-constraint: the card's size comes from the ratio
            // and from the horizontal weight it shares with the name and phone views.
            ConstraintLayout.LayoutParams cardParams = new ConstraintLayout.LayoutParams(
                    0,
                    0);

            // The ratio is width to height, so a card that resolves to 150 px wide is 100 px tall.
            cardParams.dimensionRatio = "1.5:1"; // Set width to height ratio
            // The card, name and phone are linked both ways and form a horizontal chain, so the
            // weights 15, 55 and 30 split the row's width. For a 1000 px row, before margins, that
            // gives about 150, 550 and 300 px.
            cardParams.horizontalWeight = 15.0f;

            cardView.setLayoutParams(cardParams);

            cardView.setElevation(0);
            cardView.setCardBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent)); // Set transparent background

            // Create an ImageView
            TileImageView imageView = new TileImageView(parentActivity);
            // The image gets its own id; the ConstraintSet does not refer to it, because the image
            // is laid out inside the card.
            int vfyVimageId = View.generateViewId();
            imageView.setId(vfyVimageId);
            // Fills the card so the image occupies the card's whole area.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // Add the ImageView to the CardView
            cardView.addView(imageView);

            /**
             * Load image for each fico
             */
            if (ownerDetail.getImage().getImageId().equalsIgnoreCase("defaultPerson")) {
                // An image id of "defaultPerson" (compared case-insensitively) selects the bundled
                // silhouette instead of loading an image by id.
                Bitmap personBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
                Drawable personDrawable = new BitmapDrawable(getResources(), personBitmap);

                // Both candidate colors are resolved up front; the status check below chooses
                // between them.
                int normalColor = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
                int redColor = ContextCompat.getColor(parentActivity, R.color.appWarnings);

                // Determine the color based on status
                int color = (ownerDetail.getStatus().equals("NOT_ON_DOCUMENT") || ownerDetail.getStatus().equals("ON_DOCUMENT_NOT_CAPTURE")) ? redColor : normalColor;

// Set the tint color
                DrawableCompat.wrap(personDrawable).setTint(color);

                // FIT_CENTER together with adjusted bounds keeps the whole silhouette visible
                // inside the card.
                imageView.setImageDrawable(personDrawable);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); // Scale the image to fit within the bounds
                imageView.setAdjustViewBounds(true); // Adjust the bounds of the ImageView to maintain the aspect ratio
            } else if (ownerDetail.getImage().getImageId().equalsIgnoreCase("defaultBusiness")) {
                // "defaultBusiness" selects the business icon, which is tinted by the same status
                // rule as the person silhouette.
                Drawable businessDrawable = ContextCompat.getDrawable(parentActivity, R.drawable.ic_business);
                Drawable wrappedDrawable = DrawableCompat.wrap(businessDrawable);

                int normalColor = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
                int redColor = ContextCompat.getColor(parentActivity, R.color.appWarnings);

                // Determine the color based on status
                int color = (ownerDetail.getStatus().equals("NOT_ON_DOCUMENT") || ownerDetail.getStatus().equals("ON_DOCUMENT_NOT_CAPTURE")) ? redColor : normalColor;

// Set the tint color
                DrawableCompat.wrap(businessDrawable).setTint(color);


                imageView.setImageDrawable(businessDrawable);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); // Scale the image to fit within the bounds
                imageView.setAdjustViewBounds(true); // Adjust the bounds of the ImageView to maintain the aspect ratio
            } else {
                // Any other image id is passed to TileImageView.setImageURL together with the
                // owner's face flag, true and null. CENTER_CROP then fills the card, so edges may
                // be cropped.
                imageView.setImageURL(parentActivity, ownerDetail.getImage().getImageId(), ownerDetail.getImage().isFace(), true, null);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); // Scale the image to fill the bounds
            }

            // The warning color is resolved for every row, even rows without a flag. It colors
            // both the "Missing info!" label and the names of flagged owners.
            int ownerDetailBevBorderColor = ContextCompat.getColor(parentActivity, R.color.appWarnings);
            // The label is added only when the status is NOT_ON_DOCUMENT or
            // ON_DOCUMENT_NOT_CAPTURE and the owner is not marked Delete. A flagged owner being
            // deleted still gets the red tint and red name, but no label.
            if ((ownerDetail.getStatus().equals("NOT_ON_DOCUMENT") || ownerDetail.getStatus().equals("ON_DOCUMENT_NOT_CAPTURE")) && !ownerDetail.getUpdateOrAdd().equalsIgnoreCase("Delete")) {
                // Create a TextView
                TextView textView = new TextView(parentActivity);
                LinearLayout.LayoutParams detailsParamLbl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                detailsParamLbl.setMargins(0, 15, 0, 0);
                textView.setLayoutParams(detailsParamLbl);
                // Only the first line of each pair in the owner loop is shown.
                int label1Id = View.generateViewId();
                textView.setId(label1Id);
                textView.setTextColor(ownerDetailBevBorderColor);
                textView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorWhiteOpaque));
                // The small size lets the two-line rotated text fit across the card.
                textView.setTextSize(8);
                // Set the Bold font
                textView.setTypeface(externalFontBold);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

                SpannableStringBuilder label1Spec = new SpannableStringBuilder();
                // The newline splits the label into two centred lines, "Missing" and "info!".
                label1Spec.append("Missing\ninfo!");
                textView.setText(label1Spec);

                // Rotate the TextView by -45 degrees
                textView.setRotation(-45);
                // The label is partly transparent, so the owner image can be seen through it.
                textView.setAlpha(0.8f);
                cardView.addView(textView);

            }

            // The card is added to the row before the ConstraintSet clones the row, so its
            // constraints can be recorded.
            vfyDetailBevOwner.addView(cardView);

            /**
             * Add names of fico
             */
            TextView vfyDetailBevOwnerName = new TextView(parentActivity);
            // Weight 55 is the name's share of the card-name-phone chain.
            ConstraintLayout.LayoutParams paramVfyDetailBevOwnerName = new ConstraintLayout.LayoutParams(0,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            paramVfyDetailBevOwnerName.horizontalWeight = 55.0f;
            paramVfyDetailBevOwnerName.rightMargin = 5;
            paramVfyDetailBevOwnerName.leftMargin = 5;
            vfyDetailBevOwnerName.setLayoutParams(paramVfyDetailBevOwnerName);
            // Uses the same two-status test as the image tint, without the Delete exception, so a
            // flagged owner's name is red even when the owner is being deleted.
            if ((ownerDetail.getStatus().equals("NOT_ON_DOCUMENT") || ownerDetail.getStatus().equals("ON_DOCUMENT_NOT_CAPTURE")))
                vfyDetailBevOwnerName.setTextColor(ownerDetailBevBorderColor);
            else
                vfyDetailBevOwnerName.setTextColor(colorToolbarIconTint);
            vfyDetailBevOwnerName.setTextSize(13);
            // Set the Bold font
            vfyDetailBevOwnerName.setTypeface(externalFontBold);
            vfyDetailBevOwnerName.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            int vfyDetailBevOwnerNameId = View.generateViewId();
            vfyDetailBevOwnerName.setId(vfyDetailBevOwnerNameId);

            SpannableStringBuilder vfyDetailBevOwnerNameSpec = new SpannableStringBuilder();
            // Shows the preferred name, which is also the value the skip filter and the authoriser
            // match test.
            vfyDetailBevOwnerNameSpec.append(ownerDetail.getPreferredName());

            vfyDetailBevOwnerName.setText(vfyDetailBevOwnerNameSpec);

            vfyDetailBevOwner.addView(vfyDetailBevOwnerName);

            /**
             * add the phone numbers
             */
            TextView vfyDetailBevPhone = new TextView(parentActivity);
            // Weight 30 is the phone column's share of the chain; its text is aligned to the
            // view's end.
            ConstraintLayout.LayoutParams paramVfyDetailBevPhone = new ConstraintLayout.LayoutParams(0,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            paramVfyDetailBevPhone.horizontalWeight = 30.0f;
            paramVfyDetailBevPhone.rightMargin = 5;
            paramVfyDetailBevPhone.leftMargin = 2;
            vfyDetailBevPhone.setLayoutParams(paramVfyDetailBevPhone);
            vfyDetailBevPhone.setTextColor(colorToolbarIconTint);
            vfyDetailBevPhone.setTextSize(11);
            // Set the Regular font
            vfyDetailBevPhone.setTypeface(externalFontRegular);
            vfyDetailBevPhone.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            int vfyDetailBevPhoneId = View.generateViewId();
            vfyDetailBevPhone.setId(vfyDetailBevPhoneId);

            SpannableStringBuilder vfyDetailBevPhoneSpec = new SpannableStringBuilder();

            // The column's content depends on the owner. For a fudiciary owner it shows the ID or
            // passport number. For nationality null or exactly "South Africa" it shows the phone
            // number, but only when the owner is not marked Delete and not flagged. For any other
            // nationality it shows the date of birth.
            if (ownerDetail.isFudiciary()) {
                vfyDetailBevPhoneSpec.append(ownerDetail.getIdOrPassportNumber()); // for fudiciery
            } else if (ownerDetail.getNationality() == null || ownerDetail.getNationality().equals("South Africa")) {
                // For a South African owner who is flagged or marked Delete, the column is left
                // blank.
                if (!ownerDetail.getUpdateOrAdd().equalsIgnoreCase("Delete") && !ownerDetail.getStatus().equals("ON_DOCUMENT_NOT_CAPTURE") && !ownerDetail.getStatus().equals("NOT_ON_DOCUMENT"))
                    vfyDetailBevPhoneSpec.append(ownerDetail.getPhoneNumber());
            } else {
                // The pattern uses the default locale's month abbreviation. In an English locale,
                // 5 March 1990 prints as "Dob 05 Mar-1990".
                vfyDetailBevPhoneSpec.append("Dob ").append(new SimpleDateFormat("dd MMM-yyyy").format(ownerDetail.getDateOfBirth()));
            }

            // Owners that get no text here still get an empty phone view, so the constraints below
            // always have a target.
            vfyDetailBevPhone.setText(vfyDetailBevPhoneSpec);

            vfyDetailBevOwner.addView(vfyDetailBevPhone);

            /**
             * Add roles
             */
            TextView vfyDetailBevOwnerRole = new TextView(parentActivity);
            ConstraintLayout.LayoutParams paramVfyDetailBevOwnerRole = new ConstraintLayout.LayoutParams(0,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // The role view is not part of the card-name-phone chain, so its width comes from its
            // start and end constraints.
            paramVfyDetailBevOwnerRole.horizontalWeight = 80.0f;
            paramVfyDetailBevOwnerRole.leftMargin = 20;
            vfyDetailBevOwnerRole.setLayoutParams(paramVfyDetailBevOwnerRole);
            vfyDetailBevOwnerRole.setTextColor(colorToolbarIconTint);
            vfyDetailBevOwnerRole.setTextSize(11);
            // Set the Regular font
            vfyDetailBevOwnerRole.setTypeface(externalFontRegular);
            vfyDetailBevOwnerRole.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            // Only the starting edge of the role text is set by the text alignment on the line
            // before.
            vfyDetailBevOwnerRole.setGravity(Gravity.START | Gravity.END);
            int vfyDetailBevOwnerRoleId = View.generateViewId();
            vfyDetailBevOwnerRole.setId(vfyDetailBevOwnerRoleId);

            SpannableStringBuilder vfyDetailBevOwnerRoleSpec = new SpannableStringBuilder();
            // The separator starts out empty, so the first role has no leading comma; every later
            // role is prefixed with ", ".
            String remRoles = "";
            // Owners marked Delete (case-insensitively) skip role and authoriser text and show
            // only the deletion notice.
            if (!ownerDetail.getUpdateOrAdd().equalsIgnoreCase("Delete")) {
                // Roles are split on commas without trimming. "Director,Shareholder" becomes
                // "Director, Shareholder", while "Director, Shareholder" becomes "Director,
                // Shareholder" because the second part keeps its leading space.
                String[] rolesArray = ownerDetail.getRoles().split(",").clone();
                List<String> roleList = Arrays.asList(rolesArray);

                for (String role : roleList) {
                    vfyDetailBevOwnerRoleSpec.append(remRoles).append(role);
                    remRoles = ", ";
                }

                // An owner counts as an authoriser only when the country code, phone number and
                // preferred name all match case-insensitively; a difference in any one of the
                // three leaves the amount off.
                for (TypeOfAuthoriser authoriser : request.getAuthorisers()) {
                    if (ownerDetail.getPhoneCountryCode().equalsIgnoreCase(authoriser.getPhoneCountryCode()) && ownerDetail.getPhoneNumber().equalsIgnoreCase(authoriser.getPhoneNumber()) && ownerDetail.getPreferredName().equalsIgnoreCase(authoriser.getPreferredName())) {
                        // The text added is ",  auth + " followed by the amount, with two spaces
                        // after the comma because ", " and " auth + " are joined. Only the first
                        // matching authoriser is used.
                        vfyDetailBevOwnerRoleSpec.append(", ").append(" auth + ").append(numberFormat.format(authoriser.getAuthAmount()));
                        break;
                    }
                }

                // The text is set after the authoriser loop, so any amount suffix is included.
                vfyDetailBevOwnerRole.setText(vfyDetailBevOwnerRoleSpec);

                // Flagged owners that are not being deleted get their roles line in the warning
                // color; other owners keep the theme color.
                if (ownerDetail.getStatus().equals("NOT_ON_DOCUMENT") || ownerDetail.getStatus().equals("ON_DOCUMENT_NOT_CAPTURE"))
                    vfyDetailBevOwnerRole.setTextColor(ContextCompat.getColor(parentActivity, R.color.appWarnings));
            } else {
                // The deletion notice replaces the roles completely and is shown in bold in the
                // warning color.
                vfyDetailBevOwnerRoleSpec.append("Delete on Update!");
                vfyDetailBevOwnerRole.setTextColor(ContextCompat.getColor(parentActivity, R.color.appWarnings));
                vfyDetailBevOwnerRole.setTypeface(externalFontBold);
                vfyDetailBevOwnerRole.setText(vfyDetailBevOwnerRoleSpec);
            }

            // The role view must be a child of the row before clone(), because clone records only
            // existing children.
            vfyDetailBevOwner.addView(vfyDetailBevOwnerRole);

            // Cloning after all four children are added captures their ids and sizes. connect then
            // anchors them, and applyTo writes the result back onto the same row.
            ConstraintSet cs = new ConstraintSet();
            cs.clone(vfyDetailBevOwner);
            // The card is pinned to the parent's start, top and bottom, so its height follows the
            // row, and its end links to the name to start the chain.
            cs.connect(vfyCardViewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            cs.connect(vfyCardViewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            cs.connect(vfyCardViewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            cs.connect(vfyCardViewId, ConstraintSet.END, vfyDetailBevOwnerNameId, ConstraintSet.START, 0);
            // The name starts 15 px after the card, sits at the top, ends at the phone and rests
            // above the role line.
            cs.connect(vfyDetailBevOwnerNameId, ConstraintSet.START, vfyCardViewId, ConstraintSet.END, 15);
            cs.connect(vfyDetailBevOwnerNameId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            cs.connect(vfyDetailBevOwnerNameId, ConstraintSet.END, vfyDetailBevPhoneId, ConstraintSet.START, 0);
            cs.connect(vfyDetailBevOwnerNameId, ConstraintSet.BOTTOM, vfyDetailBevOwnerRoleId, ConstraintSet.TOP, 0);
            // The phone follows the name and ends at the parent's end; its bottom sits on the role
            // line, so it shares the name's row.
            cs.connect(vfyDetailBevPhoneId, ConstraintSet.START, vfyDetailBevOwnerNameId, ConstraintSet.END, 0);
            cs.connect(vfyDetailBevPhoneId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            cs.connect(vfyDetailBevPhoneId, ConstraintSet.BOTTOM, vfyDetailBevOwnerRoleId, ConstraintSet.TOP, 0);
            // The role line spans from 15 px after the card to the parent's end, below the name
            // and down to the row's bottom.
            cs.connect(vfyDetailBevOwnerRoleId, ConstraintSet.START, vfyCardViewId, ConstraintSet.END, 15);
            cs.connect(vfyDetailBevOwnerRoleId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            cs.connect(vfyDetailBevOwnerRoleId, ConstraintSet.TOP, vfyDetailBevOwnerNameId, ConstraintSet.BOTTOM, 0);
            cs.connect(vfyDetailBevOwnerRoleId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            // The constraints are applied before the row is added to the holder, so the row is
            // already complete when it is attached.
            cs.applyTo(vfyDetailBevOwner);

            // Rows are added in request order, so the list shows owners in the order the request
            // gives them.
            detailHolder.addView(vfyDetailBevOwner);
        }

        /**
         * Add label and details for support staff
         */
        LinearLayout vfyDetailBevStaffHeader = new LinearLayout(parentActivity);
        // Header for the support-staff section, built the same way as the owners header.
        LinearLayout.LayoutParams paramVfyDetailBevStaffHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        vfyDetailBevStaffHeader.setOrientation(LinearLayout.HORIZONTAL);
        // A top margin of 35 instead of 5 separates the staff section from the last owner row.
        paramVfyDetailBevStaffHeader.setMargins(25, 35, 15, 20);
        vfyDetailBevStaffHeader.setLayoutParams(paramVfyDetailBevStaffHeader);
        int vfyDetailBevStaffHeaderId = View.generateViewId();
        vfyDetailBevStaffHeader.setId(vfyDetailBevStaffHeaderId);

        TextView vfyDetailBevStaffHeaderVal = new TextView(parentActivity);
        LinearLayout.LayoutParams paramVfyDetailBevStaffHeaderVal = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramVfyDetailBevStaffHeaderVal.weight = 10.0f;
        vfyDetailBevStaffHeaderVal.setLayoutParams(paramVfyDetailBevStaffHeaderVal);
        int vfyDetailBevStaffHeaderValId = View.generateViewId();
        vfyDetailBevStaffHeaderVal.setId(vfyDetailBevStaffHeaderValId);
        vfyDetailBevStaffHeaderVal.setTextColor(formIconColorTint);
        vfyDetailBevStaffHeaderVal.setTextSize(15);
        // Set the Regular font
        vfyDetailBevStaffHeaderVal.setTypeface(externalFontRegular);
        vfyDetailBevStaffHeaderVal.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        // The support-staff string resource is bolded over its full length with the same span as
        // the owners header.
        SpannableStringBuilder vfyDetailBevStaffHeaderSpec = new SpannableStringBuilder(parentActivity.getResources().getString(R.string.register_business_support_header));
        vfyDetailBevStaffHeaderSpec.setSpan(boldSpan, 0, vfyDetailBevStaffHeaderSpec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        vfyDetailBevStaffHeaderVal.setText(vfyDetailBevStaffHeaderSpec, TextView.BufferType.SPANNABLE);

        vfyDetailBevStaffHeader.addView(vfyDetailBevStaffHeaderVal);
        detailHolder.addView(vfyDetailBevStaffHeader);

        // An empty staff list produces a single "None provided." line instead of rows.
        if (!request.getSupportStaffs().isEmpty()) {
            // Staff rows use the same card-name-phone-roles layout as owner rows but have no
            // status flags, skip filter or Delete handling.
            for (TypeOfAccountStaffAndStatus staffRegStatus : request.getSupportStaffs()) {
                // Uses the same 45/5/45/15 margins as the owner rows.
                ConstraintLayout vfyDetailBevStaff = new ConstraintLayout(parentActivity);
                ConstraintLayout.LayoutParams paramvfyDetailBevStaff = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                paramvfyDetailBevStaff.setMargins(45, 5, 45, 15);
                vfyDetailBevStaff.setLayoutParams(paramvfyDetailBevStaff);

                // Create a CardView
                CardView cardViewBSM = new CardView(parentActivity);
                // The card id is needed for the ConstraintSet connections further down.
                int vfyCardViewBSMId = View.generateViewId();
                cardViewBSM.setId(vfyCardViewBSMId);
                cardViewBSM.setRadius(15); // Set border radius
                cardViewBSM.setCardBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent)); // Set transparent background
                ConstraintLayout.LayoutParams cardParamsBSM = new ConstraintLayout.LayoutParams(
                        0,
                        0);

                // Same 1.5:1 card and weight 15 as the owner rows, so staff images line up with
                // owner images.
                cardParamsBSM.dimensionRatio = "1.5:1"; // Set width to height ratio
                cardParamsBSM.horizontalWeight = 15.0f;

                cardViewBSM.setLayoutParams(cardParamsBSM);

                cardViewBSM.setElevation(0);
                cardViewBSM.setCardBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent)); // Set transparent background

                // Create an ImageView
                TileImageView imageViewBSM = new TileImageView(parentActivity);
                int vfyVimageIdBSM = View.generateViewId();
                imageViewBSM.setId(vfyVimageIdBSM);
                imageViewBSM.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                cardViewBSM.addView(imageViewBSM);
                /**
                 * Load image for each staff member
                 */
                if (staffRegStatus.getImage().getImageId().equalsIgnoreCase("defaultPerson")) {
                    // Staff have only two image cases, "defaultPerson" or an image loaded by id;
                    // there is no business icon for staff.
                    Bitmap personBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
                    Drawable personDrawable = new BitmapDrawable(getResources(), personBitmap);

                    int normalColor = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);

                    // Staff silhouettes always use the normal color, because staff have no status
                    // that would turn them red.
                    int color = normalColor;

// Set the tint color
                    DrawableCompat.wrap(personDrawable).setTint(color);


                    imageViewBSM.setImageDrawable(personDrawable);
                    imageViewBSM.setScaleType(ImageView.ScaleType.FIT_CENTER); // Scale the image to fit within the bounds
                    imageViewBSM.setAdjustViewBounds(true); // Adjust the bounds of the ImageView to maintain the aspect ratio
                } else {
                    // Same loading call and CENTER_CROP scaling as the owner images, using the
                    // staff member's image id and face flag.
                    imageViewBSM.setImageURL(parentActivity, staffRegStatus.getImage().getImageId(), staffRegStatus.getImage().isFace(), true, null);
                    imageViewBSM.setScaleType(ImageView.ScaleType.CENTER_CROP); // Scale the image to fill the bounds
                }

                // The card is added before the name, phone and roles so that all four exist when
                // the row is cloned.
                vfyDetailBevStaff.addView(cardViewBSM);

                /**
                 * Add names of staff
                 */
                TextView vfyDetailBevStaffName = new TextView(parentActivity);
                ConstraintLayout.LayoutParams paramVfyDetailBevStaffName = new ConstraintLayout.LayoutParams(0,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                // The same 55 weight as the owner name keeps the staff columns aligned with the
                // owner columns.
                paramVfyDetailBevStaffName.horizontalWeight = 55.0f;
                paramVfyDetailBevStaffName.rightMargin = 5;
                paramVfyDetailBevStaffName.leftMargin = 5;
                vfyDetailBevStaffName.setLayoutParams(paramVfyDetailBevStaffName);
                vfyDetailBevStaffName.setTextColor(colorToolbarIconTint);
                vfyDetailBevStaffName.setTextSize(13);
                // Set the Bold font
                vfyDetailBevStaffName.setTypeface(externalFontBold);
                vfyDetailBevStaffName.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                int vfyDetailBevStaffNameId = View.generateViewId();
                vfyDetailBevStaffName.setId(vfyDetailBevStaffNameId);

                SpannableStringBuilder vfyDetailBevStaffNameSpec = new SpannableStringBuilder();
                // Staff rows show getName(), while owner rows show the preferred name.
                vfyDetailBevStaffNameSpec.append(staffRegStatus.getName());
                vfyDetailBevStaffName.setText(vfyDetailBevStaffNameSpec);

                vfyDetailBevStaff.addView(vfyDetailBevStaffName);

                /**
                 * add the phone numbers
                 */
                TextView vfyDetailBevStaffPhone = new TextView(parentActivity);
                ConstraintLayout.LayoutParams paramVfyDetailBevStaffPhone = new ConstraintLayout.LayoutParams(0,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                paramVfyDetailBevStaffPhone.horizontalWeight = 30.0f;
                paramVfyDetailBevStaffPhone.rightMargin = 5;
                paramVfyDetailBevStaffPhone.leftMargin = 2;
                vfyDetailBevStaffPhone.setLayoutParams(paramVfyDetailBevStaffPhone);
                vfyDetailBevStaffPhone.setTextColor(colorToolbarIconTint);
                vfyDetailBevStaffPhone.setTextSize(11);
                // Set the Regular font
                vfyDetailBevStaffPhone.setTypeface(externalFontRegular);
                vfyDetailBevStaffPhone.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                int vfyDetailBevStaffPhoneId = View.generateViewId();
                vfyDetailBevStaffPhone.setId(vfyDetailBevStaffPhoneId);

                SpannableStringBuilder vfyDetailBevStaffPhoneSpec = new SpannableStringBuilder();
                // The phone number is shown unconditionally; staff rows have no nationality or
                // Delete rule.
                vfyDetailBevStaffPhoneSpec.append(staffRegStatus.getPhoneNumber());
                vfyDetailBevStaffPhone.setText(vfyDetailBevStaffPhoneSpec);

                vfyDetailBevStaff.addView(vfyDetailBevStaffPhone);

                /**
                 * Add roles
                 */
                TextView vfyDetailBevStaffRole = new TextView(parentActivity);
                ConstraintLayout.LayoutParams paramVfyDetailBevStaffRole = new ConstraintLayout.LayoutParams(0,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                paramVfyDetailBevStaffRole.horizontalWeight = 80.0f;
                paramVfyDetailBevStaffRole.leftMargin = 20;
                vfyDetailBevStaffRole.setLayoutParams(paramVfyDetailBevStaffRole);
                vfyDetailBevStaffRole.setTextColor(colorToolbarIconTint);
                vfyDetailBevStaffRole.setTextSize(11);
                // Set the Regular font
                vfyDetailBevStaffRole.setTypeface(externalFontRegular);
                vfyDetailBevStaffRole.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                vfyDetailBevStaffRole.setGravity(Gravity.START | Gravity.END);
                int vfyDetailBevStaffRoleId = View.generateViewId();
                vfyDetailBevStaffRole.setId(vfyDetailBevStaffRoleId);

                SpannableStringBuilder vfyDetailBevStaffRoleSpec = new SpannableStringBuilder();
                String remRoles = "";

                // The staff type is split on commas and rejoined with ", " in the same way as
                // owner roles, and untrimmed spaces are kept.
                String[] rolesArray = staffRegStatus.getStaffType().split(",").clone();
                List<String> roleList = Arrays.asList(rolesArray);

                for (String role : roleList) {
                    vfyDetailBevStaffRoleSpec.append(remRoles).append(role);
                    remRoles = ", ";
                }

                // Staff are matched to an authoriser by country code and phone number only,
                // case-insensitively. Only the first match is used.
                for (TypeOfAuthoriser authoriser : request.getAuthorisers()) {
                    if (staffRegStatus.getPhoneCountryCode().equalsIgnoreCase(authoriser.getPhoneCountryCode()) && staffRegStatus.getPhoneNumber().equalsIgnoreCase(authoriser.getPhoneNumber())) {
                        // Same suffix as for owners. For example, type "Manager" with an amount of
                        // 25000.99 becomes "Manager,  auth + " followed by 25000 in the locale's
                        // currency format.
                        vfyDetailBevStaffRoleSpec.append(", ").append(" auth + ").append(numberFormat.format(authoriser.getAuthAmount()));
                        break;
                    }
                }
                // The text is set after the loop so that any authoriser suffix is shown.
                vfyDetailBevStaffRole.setText(vfyDetailBevStaffRoleSpec);

                vfyDetailBevStaff.addView(vfyDetailBevStaffRole);

                // Same constraint scheme as the owner rows: card on the left at full height, name
                // and phone chained along the top, roles below.
                ConstraintSet cs = new ConstraintSet();
                cs.clone(vfyDetailBevStaff);
                cs.connect(vfyCardViewBSMId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
                cs.connect(vfyCardViewBSMId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                cs.connect(vfyCardViewBSMId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                cs.connect(vfyCardViewBSMId, ConstraintSet.END, vfyDetailBevStaffNameId, ConstraintSet.START, 0);
                cs.connect(vfyDetailBevStaffNameId, ConstraintSet.START, vfyCardViewBSMId, ConstraintSet.END, 15);
                cs.connect(vfyDetailBevStaffNameId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                cs.connect(vfyDetailBevStaffNameId, ConstraintSet.END, vfyDetailBevStaffPhoneId, ConstraintSet.START, 0);
                cs.connect(vfyDetailBevStaffNameId, ConstraintSet.BOTTOM, vfyDetailBevStaffRoleId, ConstraintSet.TOP, 0);
                cs.connect(vfyDetailBevStaffPhoneId, ConstraintSet.START, vfyDetailBevStaffNameId, ConstraintSet.END, 0);
                cs.connect(vfyDetailBevStaffPhoneId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
                cs.connect(vfyDetailBevStaffPhoneId, ConstraintSet.BOTTOM, vfyDetailBevStaffRoleId, ConstraintSet.TOP, 0);
                cs.connect(vfyDetailBevStaffRoleId, ConstraintSet.START, vfyCardViewBSMId, ConstraintSet.END, 15);
                cs.connect(vfyDetailBevStaffRoleId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
                cs.connect(vfyDetailBevStaffRoleId, ConstraintSet.TOP, vfyDetailBevStaffNameId, ConstraintSet.BOTTOM, 0);
                cs.connect(vfyDetailBevStaffRoleId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                // The constraints are applied before the row is added to the holder.
                cs.applyTo(vfyDetailBevStaff);

                // Staff rows follow the staff header in list order.
                detailHolder.addView(vfyDetailBevStaff);
            }
        } else {
            // Fallback line used only when the support-staff list is empty.
            LinearLayout vfyDetailBevNoStaffHeader = new LinearLayout(parentActivity);
            LinearLayout.LayoutParams paramVfyDetailBevNoStaffHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            vfyDetailBevNoStaffHeader.setOrientation(LinearLayout.HORIZONTAL);
            // No bottom margin, since nothing follows this line in the holder.
            paramVfyDetailBevNoStaffHeader.setMargins(25, 25, 15, 0);
            vfyDetailBevNoStaffHeader.setLayoutParams(paramVfyDetailBevNoStaffHeader);
            int vfyDetailBevNoStaffHeaderId = View.generateViewId();
            vfyDetailBevNoStaffHeader.setId(vfyDetailBevNoStaffHeaderId);


            TextView vfyDetailBevNoStaffHeaderVal = new TextView(parentActivity);
            LinearLayout.LayoutParams paramVfyDetailBevNoStaffHeaderVal = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramVfyDetailBevNoStaffHeaderVal.weight = 10.0f;
            vfyDetailBevNoStaffHeaderVal.setLayoutParams(paramVfyDetailBevNoStaffHeaderVal);
            vfyDetailBevNoStaffHeaderVal.setTextColor(colorToolbarIconTint);
            vfyDetailBevNoStaffHeaderVal.setTextSize(11);
            // Set the Regular font
            vfyDetailBevNoStaffHeaderVal.setTypeface(externalFontRegular);
            vfyDetailBevNoStaffHeaderVal.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            SpannableStringBuilder vfyDetailBevStaffHeaderNoneSpec = new SpannableStringBuilder();
            // append returns the same builder, so the span is set on "None provided." itself,
            // covering its full length.
            vfyDetailBevStaffHeaderNoneSpec.append("None provided.").setSpan(regularSpan, 0, vfyDetailBevStaffHeaderNoneSpec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            vfyDetailBevStaffHeaderNoneSpec.setSpan(regularSpan, vfyDetailBevStaffHeaderNoneSpec.length(), vfyDetailBevStaffHeaderNoneSpec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            vfyDetailBevNoStaffHeaderVal.setText(vfyDetailBevStaffHeaderNoneSpec);
            // A single line keeps the fallback text from wrapping.
            vfyDetailBevNoStaffHeaderVal.setMaxLines(1);

            vfyDetailBevNoStaffHeader.addView(vfyDetailBevNoStaffHeaderVal);
            // After this line the holder holds, in order: the owners header, the owner rows, the
            // staff header, and either the staff rows or this fallback.
            detailHolder.addView(vfyDetailBevNoStaffHeader);
        }
        // The same status_and_result container from the inflated layout; it receives the whole
        // holder in one step.
        LinearLayout statusHolder = view.findViewById(R.id.status_and_result);
        // Adding the holder last attaches the list, complete, to the screen. The container is not
        // cleared first, so running this method again on the same view would add a second copy.
        statusHolder.addView(detailHolder);
    }
}
