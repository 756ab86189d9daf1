/*
 * Shows a read-only summary of the account settings held in an activity-shared view model, filling
 * both the host activity's crumb bar and the fragment's own inflated layout. create stores the
 * caller's bundle as arguments; onCreate caches the host activity, the arguments, the shared
 * request and the application object, several of them in static fields; onCreateView picks colours
 * and inflates the layout whose id is passed under "content_view". onViewCreated then reads all of
 * that state: CHECK accounts get a QR code, support staff rows and autopay/show-all lines, while
 * other types get a goal line and, when a goal is set, a progress bar via updatePercentages. The
 * lifecycle order matters, because onCreateView and onViewCreated dereference fields that only
 * onCreate sets.
 */
package za.co.talderex.priviro;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import za.co.talderex.priviro.enums.ZeroIcons;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedUpdateAccountSettingsViewModel;
import za.co.talderex.priviro.types.ZAccountSettingsUpdateSettingsRequest;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.business.dto.AccountStaffAndStatus;

public class CheckAccountSettingsFragment2 extends Fragment {

    /**
     * Argument key whose int value is the layout resource id that onCreateView inflates, so the
     * caller chooses the layout.
     */
    private final String PARAM_CONTENT_VIEW = "content_view";

    private Context context;

    /**
     * Static, so every instance in the process shares one request; onCreate reassigns it, and the
     * last instance created wins.
     */
    private static ZAccountSettingsUpdateSettingsRequest request;
    private static SharedUpdateAccountSettingsViewModel model;


    private ViewGroup viewContainer;

    private ProfileAccount selectedProfile;

    /**
     * Static and reassigned in each onCreate; onCreateView and onViewCreated use it for resources,
     * fonts, services and the crumb bar lookup.
     */
    private static AccountSettingsActivity parentActivity;

    private SharedPreferences sharedPreferences;

    private int formIconColorTint;

    private int subToolbarBackground;

    /**
     * Set both by create and by onCreate; updatePercentages reads views through this reference
     * rather than through this, so it must point at the instance whose view has just been created.
     */
    private static CheckAccountSettingsFragment2 thisFragment;

    /**
     * Static copy of the latest instance's arguments; onViewCreated reads the "profileAccount"
     * entry from here, not from getArguments().
     */
    private static Bundle pageData;//Bundle of data from Activity

    private InputMethodManager imm;

    private BZApplication state;

    private int width = 0;

    private int normalTextColor;


    /**
     * Builds an instance with the given bundle as its arguments. The bundle must carry an int
     * under "content_view" and a serializable ProfileAccount under "profileAccount", because
     * onCreateView and onViewCreated read both keys without checking for them.
     */
    public static CheckAccountSettingsFragment2 create(Bundle data) {
        thisFragment = new CheckAccountSettingsFragment2();
        thisFragment.setArguments(data);
        return thisFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The host must be an AccountSettingsActivity; any other host makes this cast throw
        // ClassCastException.
        parentActivity = (AccountSettingsActivity) getActivity();
        pageData = getArguments();

        thisFragment = this;


        // Scoping the provider to the activity returns the same view model instance to every
        // fragment of that activity, so settings chosen on earlier pages are visible here. The
        // request is read once, so a later replacement of the LiveData value is not reflected
        // until onCreate runs again.
        model = new ViewModelProvider(parentActivity).get(SharedUpdateAccountSettingsViewModel.class);
        request = model.getRequest().getValue();


        // The application object supplies the account picture bytes that onViewCreated decodes for
        // the logo and tile image.
        state = (BZApplication) parentActivity.getApplicationContext();

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the TileTaskListAdapter built in onViewCreated.
        this.context = context;

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on parentActivity from onCreate. The theme preference falls back to "DARK" when
        // it is unset.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        viewContainer = container;

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any open soft keyboard using the container's window token, so the summary page
        // opens without the keyboard from a previous input page.
        imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);

        String theme = sharedPreferences.getString("theme", "DARK");


        // The three colours set here are used later in onViewCreated for the staff and settings
        // text and for the tile icon tint.
        if (theme.equals("LIGHT")) {
            normalTextColor = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
            subToolbarBackground = ContextCompat.getColor(parentActivity, R.color.colorSubToolbarBackgroundDark);
        } else {
            normalTextColor = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
            subToolbarBackground = ContextCompat.getColor(parentActivity, R.color.colorSubToolbarBackgroundDark);

        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container is passed only so the layout's root parameters resolve.
        return inflater.inflate(
                this.getArguments().getInt(PARAM_CONTENT_VIEW),
                viewContainer,
                false);

    }

    @SuppressLint({"NewApi", "SetTextI18n"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads from the static pageData; the entry must be a ProfileAccount, because both log
        // lines below call getters on it straight away.
        selectedProfile = (ProfileAccount) pageData.getSerializable("profileAccount");

        Log.e("Profile", "Selected profile " + selectedProfile.getCustomerTypeType());
        Log.e("Profile", "Selected account " + selectedProfile.getAccountTypeType());


        // The crumb bar belongs to the activity layout, not to this fragment's view, so everything
        // set through it changes the header that other pages of the activity also show.
        LinearLayout crumbBarView = parentActivity.findViewById(R.id.crumb_bar);

        TileImageView entityLogo = crumbBarView.findViewById(R.id.entity_logo);
        TextView entityName = crumbBarView.findViewById(R.id.entity_name);
        TextView accountName = crumbBarView.findViewById(R.id.account_name);
        TextView accountBalance = crumbBarView.findViewById(R.id.account_balance);

        EditText inputText = crumbBarView.findViewById(R.id._inputText);

        TextView titleCheck = view.findViewById(R.id.title_check);
        TextView accountBalanceCheck = view.findViewById(R.id.accountBalance_check);

        ListView tileListItems = view.findViewById(R.id.tilelistitems);

        ImageView tileIcon = view.findViewById(R.id.tile_icon_check);
        TileImageView tileImage = view.findViewById(R.id.tile_image);

        ImageView flowerDisplay = view.findViewById(R.id.flower_display);
        ImageView qrCodeDisplay = view.findViewById(R.id.qrcode_display);



        TextView accountTypeText = view.findViewById(R.id.account_type);
        TextView accountNumberText = view.findViewById(R.id.account_number);
        TextView accountBranchText = view.findViewById(R.id.account_branch);

        TextView accountOpenedText = view.findViewById(R.id.account_opened);

        // For CHECK accounts the QR payload has the form "a:<account id>;b:888000"; for example,
        // account id 12345 gives "a:12345;b:888000".
        if (request.getNewSettings().getAccountType() == AccountType.CHECK) {
            StringBuilder qrText = new StringBuilder();
            qrText.append("a:").append(selectedProfile.getAccountid()).append(";b:").append("888000");

            final MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                Map<EncodeHintType, Object> hintMap = new HashMap<>();

                hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);// H = 30% damage

                // A margin of 0 removes the quiet zone, so the 160 by 160 matrix fills the bitmap
                // edge to edge.
                hintMap.put(EncodeHintType.MARGIN, 0);
                // If encoding throws WriterException, the stack trace is printed and the QR view
                // stays empty, while the rest of the page is still filled.
                final BitMatrix bitMatrix = multiFormatWriter.encode(qrText.toString(), BarcodeFormat.QR_CODE,
                        160, 160, hintMap);
                final BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                final Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);

                qrCodeDisplay.setImageBitmap(bitmap);
                flowerDisplay.setScaleType(ImageView.ScaleType.FIT_XY);

            } catch (WriterException e) {
                e.printStackTrace();
            }

            accountNumberText.setText(String.valueOf(selectedProfile.getAccountid()));
            // The branch field shows the same fixed value that the QR payload carries after "b:".
            accountBranchText.setText("888000");
        } else {
            // Other account types hide the QR container entirely and fill the number and branch
            // fields with note strings. The branch label uses INVISIBLE so that it keeps its space
            // in the layout.
            View qrcodeDisplayContainer;
            qrcodeDisplayContainer = view.findViewById(R.id.qrcode_display_container);
            qrcodeDisplayContainer.setVisibility(View.GONE);

            View noteText1 = view.findViewById(R.id.branch_code_label);

            noteText1.setVisibility(View.INVISIBLE);

            accountNumberText.setText((parentActivity.getResources().getString(R.string.addsavings_account_note_1)));
            accountBranchText.setText(parentActivity.getResources().getString(R.string.addsavings_account_note_2));

        }

        // The crumb bar's input field is hidden while this summary is shown.
        inputText.setVisibility(View.GONE);

        // Joins the customer type text and the account type text, so texts "X" and "Y" produce "X
        // Y Account".
        accountTypeText.setText(String.format("%s %s Account",
                selectedProfile.getCustomerTypeType().getText(),
                selectedProfile.getAccountTypeType().getText()));

        // The date pattern comes from a string resource and is formatted in the device default
        // locale.
        accountOpenedText.setText(String.format("%s",
                new SimpleDateFormat(getResources().getString(R.string.date_transaction_format), Locale.getDefault()).format(selectedProfile.getCreatedDate())
        ));


        Locale defaultLocale = Locale.getDefault();

        // When the statically held logged-in user's getIdd() equals 27, currency formatting uses
        // the en_ZA locale instead of the device default.
        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            defaultLocale = new Locale("en", "ZA");
        }

        // Whole-unit currency with floor rounding, after which every comma becomes a dot. For
        // example, in an en_US locale 1234.99 formats as "$1,234" and is shown as "$1.234".
        NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(defaultLocale);
        defaultFormat.setMaximumFractionDigits(0);
        defaultFormat.setMinimumFractionDigits(0);
        defaultFormat.setRoundingMode(RoundingMode.FLOOR);
        // The crumb bar balance set here from the display balance is replaced further down with
        // the available balance; the in-page balance keeps the display balance.
        accountBalance.setText(defaultFormat.format(selectedProfile.getDisplayBalance()).replace(",", "."));
        accountBalanceCheck.setText(defaultFormat.format(selectedProfile.getDisplayBalance()).replace(",", "."));

        // The list rows come from the profile's tile list items and use the tile_listview_view row
        // layout.
        tileListItems.setAdapter(new TileTaskListAdapter(context, R.layout.tile_listview_view, selectedProfile.getTileListItems()));


        //BEGIN MEMORY LIMITING CODE
        BitmapFactory.Options options = new BitmapFactory.Options();
        // On low-RAM devices RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves
        // the memory the decoded account picture takes.
        options.inMutable = true;

        ActivityManager am = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);

        boolean isLowRam = am.isLowRamDevice();

        if (isLowRam) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        // ENDMEMORY LIMITING CODE

        if (state.getAccountPicture() != null) {

            Log.w("FRAG2", "Image length: " + state.getAccountPicture().length);
            Bitmap bm = BitmapFactory.decodeByteArray(
                    state.getAccountPicture(), 0, state.getAccountPicture().length, options);

            entityLogo.setImageBitmap(bm);
            entityLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

            tileImage.setImageBitmap((bm));
            tileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

            // The page title and the crumb bar account name both come from the new settings' name,
            // not from the stored profile.
            titleCheck.setText(request.getNewSettings().getName());

            accountName.setVisibility(View.VISIBLE);
            accountBalance.setVisibility(View.VISIBLE);

            // Customer name
            entityName.setText(selectedProfile.getCustomerName());
            accountName.setText(request.getNewSettings().getName());
            // Available balance
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(defaultLocale);
            numberFormat.setMaximumFractionDigits(0);
            numberFormat.setMinimumFractionDigits(0);
            numberFormat.setRoundingMode(RoundingMode.FLOOR);
            accountBalance.setText(numberFormat.format(selectedProfile.getAvailablebalance().doubleValue()).replace(",", "."));

            // Both typefaces are loaded from assets on every call to onViewCreated and are used
            // for the staff and settings text and for the name/phone spans.
            Typeface typeface = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");
            Typeface typefaceBold = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Bold.ttf");



            // CHECK accounts show the support staff block and the autopay and show-all settings;
            // every other type hides the staff block and shows goal information instead.
            if (request.getNewSettings().getAccountType() == AccountType.CHECK) {
                // Support staff and status
                if (request.getNewSettings().getAccountStaffAndStatusList() != null && !request.getNewSettings().getAccountStaffAndStatusList().isEmpty()) {

                    // A non-empty staff list becomes one vertical container holding one horizontal
                    // row per member.
                    LinearLayout staffRow;
                    TextView staffNameAndPhoneText;
                    TextView staffTypeText;

                    LinearLayout staffTileList = new LinearLayout(parentActivity);
                    LinearLayout.LayoutParams rlParams;
                    rlParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    staffTileList.setOrientation(LinearLayout.VERTICAL);
                    staffTileList.setLayoutParams(rlParams);

                    // Inner container for tile text
                    LinearLayout staffTableLayout = new LinearLayout(parentActivity);
                    LinearLayout.LayoutParams rlInParams = new LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    staffTableLayout.setOrientation(LinearLayout.HORIZONTAL);
                    staffTableLayout.setLayoutParams(rlInParams);

                    // Each row is a rounded image card on the left and a text column on the right.
                    // Both use width 0 with weights 15 and 85, so the card takes 15% of the row's
                    // width and the column 85%.
                    for (AccountStaffAndStatus staffMember : request.getNewSettings().getAccountStaffAndStatusList()) {

                        staffRow = new LinearLayout(parentActivity);

                        rlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The margins are raw pixel values, not dp, so the row indent (45 start,
                        // 15 end) looks different on screens of different density.
                        rlParams.setMargins(0,5,0,5);
                        staffRow.setOrientation(LinearLayout.HORIZONTAL);
                        rlParams.setMarginStart(45);
                        rlParams.setMarginEnd(15);
                        staffRow.setLayoutParams(rlParams);
                        staffRow.setId(View.generateViewId());

                        rlInParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                        rlInParams.weight = 15;

                        CardView imageCardView = new CardView(parentActivity);
                        imageCardView.setRadius(15);
                        imageCardView.setCardBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent));
                        imageCardView.setLayoutParams(rlInParams);
                        imageCardView.setElevation(0);

                        TileImageView staffImage = new TileImageView(parentActivity);
                        staffImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        imageCardView.addView(staffImage);

                        // Falls back to a tinted person silhouette when the member has no image,
                        // no image id, or the id "defaultPerson" in any letter case; otherwise the
                        // image is loaded by its id.
                        if ((staffMember.getImage() == null) || (staffMember.getImage().getImageId() == null)
                                || staffMember.getImage().getImageId().equalsIgnoreCase("defaultPerson")) {
                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
                            Drawable image = new BitmapDrawable(getResources(), bmp);

                            int colorInt;

                            colorInt = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
                            DrawableCompat.wrap(image).setTint(colorInt);
                            staffImage.setImageDrawable(image);
                            staffImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        } else {
                            // Loads the member's image by id and passes on its face flag; it is
                            // centre-cropped, while the silhouette above is fitted instead.
                            staffImage.setImageURL(parentActivity, staffMember.getImage().getImageId(),
                                    staffMember.getImage().isFace(),
                                    true,
                                    null);
                            staffImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }


                        // Each generated view gets a fresh id from View.generateViewId, so rows
                        // created in the loop never share an id.
                        staffImage.setId(View.generateViewId());
                        staffImage.postInvalidate();

                        staffRow.addView(imageCardView);


                        staffTableLayout = new LinearLayout(parentActivity);
                        rlInParams = new LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        rlInParams.setMargins(10, 0, 10, 0);

                        staffTableLayout.setOrientation(LinearLayout.VERTICAL);
                        rlInParams.weight = 85;
                        staffTableLayout.setLayoutParams(rlInParams);
                        staffTableLayout.setId(View.generateViewId());




                        // row 1
                        staffNameAndPhoneText = new TextView(parentActivity);
                        // Both text rows use height 0 with weight 5, so they split the column's
                        // height equally.
                        rlInParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                0
                        );
                        rlInParams.weight = 5;

                        staffNameAndPhoneText.setLayoutParams(rlInParams);
                        staffNameAndPhoneText.setTextColor(normalTextColor);
                        staffNameAndPhoneText.setTextSize(14);
                        staffNameAndPhoneText.setTypeface(typeface);
                        staffNameAndPhoneText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        staffNameAndPhoneText.setId(View.generateViewId());


                        SpannableStringBuilder staffNameAndPhoneTextSpannable = new SpannableStringBuilder();
                        // Produces "name phone". The bold span covers only the name and the
                        // regular span covers the rest; for example, "Ann" and "0123" give "Ann
                        // 0123", with indexes 0–3 bold and 3–8 regular.
                        staffNameAndPhoneTextSpannable.append(staffMember.getName()).append(" ")
                                .append(staffMember.getPhoneNumber());


                        CustomTypefaceSpan typefaceBoldSpan = new CustomTypefaceSpan("", typefaceBold);
                        CustomTypefaceSpan typefaceRegularSpan = new CustomTypefaceSpan("", typeface);

                        staffNameAndPhoneTextSpannable.setSpan(typefaceBoldSpan, 0, staffMember.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        staffNameAndPhoneTextSpannable.setSpan(typefaceRegularSpan, staffMember.getName().length(), staffNameAndPhoneTextSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        staffNameAndPhoneText.setText(staffNameAndPhoneTextSpannable);

                        staffTableLayout.addView(staffNameAndPhoneText);



                        // row 2
                        staffTypeText = new TextView(parentActivity);
                        rlInParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                0
                        );
                        rlInParams.weight = 5;

                        staffTypeText.setLayoutParams(rlInParams);
                        staffTypeText.setTextColor(normalTextColor);
                        staffTypeText.setTextSize(14);
                        staffTypeText.setTypeface(typeface);
                        staffTypeText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        staffTypeText.setId(View.generateViewId());


                        SpannableStringBuilder staffTypeTextSpannable = new SpannableStringBuilder();
                        // The second line holds the staff type in the regular typeface.
                        staffTypeTextSpannable.append(staffMember.getStaffType());

                        staffTypeTextSpannable.setSpan(typefaceRegularSpan, 0, staffTypeTextSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        staffTypeText.setText(staffTypeTextSpannable);

                        staffTableLayout.addView(staffTypeText);

                        staffRow.addView(staffTableLayout);
                        staffTileList.addView(staffRow);

                    }

                    // The whole staff list is added once, after the loop, into the
                    // support_staff_status container of the inflated layout.
                    LinearLayout table = view.findViewById(R.id.support_staff_status);
                    table.addView(staffTileList);
                    table.requestLayout();


                } else {

                    // For a null or empty staff list, a single 15sp placeholder line is shown in
                    // its place.
                    TextView staffNameAndPhoneText = new TextView(parentActivity);
                    LinearLayout.LayoutParams rlInParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );


                    staffNameAndPhoneText.setLayoutParams(rlInParams);
                    staffNameAndPhoneText.setTextColor(normalTextColor);
                    staffNameAndPhoneText.setTextSize(15);
                    staffNameAndPhoneText.setTypeface(typeface);
                    staffNameAndPhoneText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);


                    SpannableStringBuilder staffNameAndPhoneTextSpannable = new SpannableStringBuilder();
                    staffNameAndPhoneTextSpannable.append("None specified.  Can be added from the tile menu later.");

                    staffNameAndPhoneText.setText(staffNameAndPhoneTextSpannable);

                    LinearLayout table = view.findViewById(R.id.support_staff_status);
                    table.addView(staffNameAndPhoneText);
                    table.requestLayout();

                }

                // Account Settings
                LinearLayout accountSettingsTileList = new LinearLayout(parentActivity);
                LinearLayout.LayoutParams rlParams;
                rlParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                accountSettingsTileList.setOrientation(LinearLayout.VERTICAL);
                accountSettingsTileList.setLayoutParams(rlParams);

                // Autopay
                TextView autopayText = new TextView(parentActivity);
                // One layout-params object is given to both setting lines, so changing it would
                // change both.
                ViewGroup.LayoutParams rlInParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );


                autopayText.setLayoutParams(rlInParams);
                autopayText.setTextColor(normalTextColor);
                autopayText.setTextSize(12);
                autopayText.setTypeface(typeface);
                autopayText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);


                SpannableStringBuilder autopayTextSpannable = new SpannableStringBuilder();
                // Each line states whether the new settings select autopay or showing all
                // activity.
                autopayTextSpannable.append(request.getNewSettings().isAutoPay()? "Autopay selected" : "Autopay not selected");

                autopayText.setText(autopayTextSpannable);


                // Show all transactions
                TextView showAllTransactionText = new TextView(parentActivity);

                showAllTransactionText.setLayoutParams(rlInParams);
                showAllTransactionText.setTextColor(normalTextColor);
                showAllTransactionText.setTextSize(12);
                showAllTransactionText.setTypeface(typeface);
                showAllTransactionText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);


                SpannableStringBuilder showAllTransactionTextSpannable = new SpannableStringBuilder();
                showAllTransactionTextSpannable.append(request.getNewSettings().isShowAllActivity()? "Show all transactions" : "Don't show all transactions");

                showAllTransactionText.setText(showAllTransactionTextSpannable);

                accountSettingsTileList.addView(autopayText);
                accountSettingsTileList.addView(showAllTransactionText);



                // Both setting lines go into the account_settings container as one vertical group.
                LinearLayout table = view.findViewById(R.id.account_settings);
                table.addView(accountSettingsTileList);
                table.requestLayout();
                table.invalidate();




            } else {
                // Hide support and staff
                View tableRow = view.findViewById(R.id.support_staff_block);
                // Non-CHECK accounts have no support staff section, so its whole block is removed
                // from the layout.
                tableRow.setVisibility(View.GONE);

                // Account Goal
                LinearLayout accountGoalTileList = new LinearLayout(parentActivity);
                LinearLayout.LayoutParams rlParams;
                rlParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                accountGoalTileList.setOrientation(LinearLayout.VERTICAL);
                accountGoalTileList.setLayoutParams(rlParams);

                TextView accountGoal = new TextView(parentActivity);
                ViewGroup.LayoutParams rlInParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );


                accountGoal.setLayoutParams(rlInParams);
                accountGoal.setTextColor(normalTextColor);
                accountGoal.setTextSize(12);
                accountGoal.setTypeface(typeface);
                accountGoal.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                if (request.getNewSettings().getAccountType() != AccountType.CHECK) {
                    SpannableStringBuilder accountGoalSpannable;
                    // A positive goal is shown through the same currency formatter, with commas
                    // turned into dots, and triggers updatePercentages. A zero or negative goal
                    // shows "No goal set" and leaves the percentage views untouched.
                    if (request.getNewSettings().getGoalAmount().compareTo(BigDecimal.ZERO) > 0) {
                        accountGoalSpannable = new SpannableStringBuilder(String.format("Goal amount: %s", numberFormat.format(request.getNewSettings().getGoalAmount()).replaceAll(",", ".")));


                        // Goal: Percentage line
                        updatePercentages();

                    } else {
                        accountGoalSpannable = new SpannableStringBuilder(String.format("No goal set"));
                    }

                    accountGoal.setText(accountGoalSpannable);

                    accountGoalTileList.addView(accountGoal);
                }

                // The goal group is added to account_settings even when no goal line was placed in
                // it.
                LinearLayout table = view.findViewById(R.id.account_settings);
                table.addView(accountGoalTileList);
                table.requestLayout();
                table.invalidate();
            }
        Drawable drawable;

        // The tile icon is FIXEDTERM for the 7-, 32- and 45-day notice deposits, CURRENT for
        // CHECK, and SAVINGS for every other type.
        if (request.getNewSettings().getAccountType().equals(AccountType.NOTICE_DEPOSIT_7DAY) ||
                request.getNewSettings().getAccountType().equals(AccountType.NOTICE_DEPOSIT_32DAY) ||
                request.getNewSettings().getAccountType().equals(AccountType.NOTICE_DEPOSIT_45DAY)) {
            drawable = ContextCompat.getDrawable(parentActivity, ZeroIcons.returnIconVal(ZeroIcons.FIXEDTERM));
        } else if (request.getNewSettings().getAccountType().equals(AccountType.CHECK)) {
            drawable = ContextCompat.getDrawable(parentActivity, ZeroIcons.returnIconVal(ZeroIcons.CURRENT));
        } else {
            drawable = ContextCompat.getDrawable(parentActivity, ZeroIcons.returnIconVal(ZeroIcons.SAVINGS));
        }
        // The drawable is wrapped through DrawableCompat so that the tint below also applies on
        // platform versions without native drawable tinting.
        drawable = DrawableCompat.wrap(drawable);


        DrawableCompat.setTint(drawable, normalTextColor);

        tileIcon.setImageDrawable(drawable);

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();


    }


    /**
     * Sizes the percentage bar in proportion to the profile balance over the goal amount. It reads
     * views through the static thisFragment's getView, so it only works once that instance's view
     * exists, as it does when onViewCreated calls it.
     */
    private void updatePercentages() {
        RelativeLayout percentageBar = thisFragment.getView().findViewById(R.id.percentage_bar);
        TextView percentageText = thisFragment.getView().findViewById(R.id.percentage);

        // Only a positive balance together with a positive goal gives a ratio. For example,
        // balance 250 and goal 1000 give 0.25; on a 1080-pixel-wide screen the bar is 270 pixels
        // wide and the text reads "25%".
        if (selectedProfile.getBalance().doubleValue() > 0 && request.getNewSettings().getGoalAmount().doubleValue() > 0) {
            double percentage = selectedProfile.getBalance().doubleValue() / request.getNewSettings().getGoalAmount().doubleValue();



            DisplayMetrics dm = getResources().getDisplayMetrics();
            int densityDpi = dm.densityDpi;
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            if (screenWidth > 0) {
                percentageBar.getLayoutParams().width = (int) Math.floor(screenWidth * percentage);

                // Ratios that round to 1000% or more show "999+%"; for example, a ratio of 12
                // rounds to 1200 and shows "999+%".
                if ((int) Math.round(percentage * 100) < 1000) {
                    percentageText.setText(String.format(Locale.getDefault(), "%01d%%", Math.round(percentage * 100.0)));

                } else {
                    percentageText.setText(String.format(Locale.getDefault(), "%01d+%%", 999));
                }
            }
            percentageBar.setVisibility(View.VISIBLE);
            percentageText.setVisibility(View.VISIBLE);
        } else {
            // In this case the bar is collapsed to zero width and the text is cleared, but neither
            // view's visibility is changed.
            percentageBar.getLayoutParams().width = 0;
            percentageText.setText("");
        }
    }



}
