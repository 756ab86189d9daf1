/*
 * Shows the outcome of a buy request in a dialog fragment. The caller passes the layout id, JSON
 * lists and Serializable objects in the argument bundle. onCreateView resolves theme colours from
 * the "theme" preference and inflates the layout, and onViewCreated then reads the bundle. From
 * it, onViewCreated fills the account, reference, product and provider fields and builds Amount
 * and Fees rows plus a Total figure in code. It also sets the host activity's toolbar from the
 * response code. For a successful electricity buy it adds Rate, Units and Token rows and shows a
 * rotated date stamp. Throughout, it writes to static members of BuyConfirmAndThankyouActivity, so
 * that activity must host it and have set those members.
 */
package za.co.talderex.priviro;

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
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.ZFees;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItemRequest;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProduct;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProductItem;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyResponse;
import za.co.torbeto.phoenix.common.global.buy.enums.BuyProvider;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Both onAttach and onCreateView cast the host to BuyConfirmAndThankyouActivity, so hosting this
 * fragment in any other activity throws ClassCastException.
 */
public class BuyThankyouFragment extends AppCompatDialogFragment {

    /**
     * Instance tag used by the Log.w call inside the product-item loop of onViewCreated.
     */
    private final String TAG = "BUY_THANKYOU_FRAGMENT";
    /**
     * Bundle key holding the layout resource id that onCreateView inflates; Bundle.getInt returns
     * 0 when the key is absent, and inflating id 0 fails.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Set first in onAttach and again in onCreateView from getActivity(); every colour lookup,
     * preference read and dynamically built view uses it as its context.
     */
    private BuyConfirmAndThankyouActivity parentActivity;
    /**
     * Static, so it is shared by all instances; each onViewCreated overwrites it with the
     * two-character product code of the item being shown.
     */
    private static String productCode;

    private Button save;
    private Button cancel;
    /**
     * Cached in onCreateView and read again in onViewCreated, so onCreateView has to run first, as
     * the fragment lifecycle guarantees.
     */
    private Bundle args;
    private List<AttachmentFile> files;
    private ViewGroup rootView;
    /**
     * Filled from the "result" bundle entry in onViewCreated; its error code, message, units,
     * token and stamp fields drive the status section.
     */
    private BuyResponse response;


    /**
     * Default shared preferences of the host; only the "theme" key is read from them.
     */
    private SharedPreferences sharedPreferences;

    private String mode = "non_zero_account";
    /**
     * Holds the instance most recently made by create(). onViewCreated finds tokenNStuff and
     * stamp_datetime through its own view, not through this field.
     */
    private static BuyThankyouFragment thisFragment;

    /**
     * Theme colours resolved in onCreateView; each theme branch assigns all nine, so onViewCreated
     * always sees a full set for whichever theme was picked.
     */
    private int lineColor;
    private int spannableTextColor;
    private int spannableTotalColor;
    private int redColor;
    private int toolbarImgTint;
    private int colorImgTint;
    private int formIconColor;
    private int editTextColor;
    private int formTitleText;

    /**
     * Fragments are made here so that the argument bundle is set on each new instance.
     */
    public static BuyThankyouFragment create(Bundle bundle) {

        thisFragment = new BuyThankyouFragment();
        // The bundle must carry the layout id under PARAM_CONTENT_VIEW plus the JSON and
        // Serializable entries that onViewCreated reads.
        thisFragment.setArguments(bundle);

        return thisFragment;

    }


    /**
     * Reads the arguments and applies a theme to the host activity. It then resolves colours for
     * that theme and inflates the layout id from the bundle, and onViewCreated later reads the
     * stored args and colour fields.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        int contentView;
        args = getArguments();
        parentActivity = (BuyConfirmAndThankyouActivity) getActivity();
        // The preference lookup needs parentActivity, so it comes after the cast above.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);

        // The layout to inflate is chosen by the caller, not fixed here.
        contentView = args.getInt(PARAM_CONTENT_VIEW);


        // Only the exact string "LIGHT" selects the light palette; the default "DARK", a missing
        // key and any other value all fall to the dark branch.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            parentActivity.setTheme(R.style.AppTheme_Light);
            lineColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            spannableTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            spannableTotalColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            redColor = ContextCompat.getColor(parentActivity, R.color.colorRed);
            toolbarImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            formIconColor = ContextCompat.getColor(parentActivity, R.color.plainbackground_icons_light);
            editTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            formTitleText = ContextCompat.getColor(parentActivity, R.color.colorEditTextBorderLight);

        } else {

            parentActivity.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            formIconColor = ContextCompat.getColor(parentActivity, R.color.plainbackground_icons_dark);
            editTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            formTitleText = ContextCompat.getColor(parentActivity, R.color.colorEditTextBorderDark);
            lineColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            spannableTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            spannableTotalColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            redColor = ContextCompat.getColor(parentActivity, R.color.colorLightRed);
            toolbarImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);

        }


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(contentView, container, false);
    }


    /**
     * Fills the inflated view. It first decodes the bundle and sets the product header. It then
     * builds the Amount/Fees/Total section, then sets the toolbar and status from the response.
     * For successful electricity buys it adds the token rows and stamp. Each step reads fields set
     * in onCreateView, chiefly args and the colour ints.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        View view = null;

        SpannableStringBuilder strBuilder = new SpannableStringBuilder();

        TextView buyFromTextView;
        TextView providerNameView;
        TextView buyWhatTextView;
        TextView forTextView;
        TextView itemTextView;
        TextView itemTitleView;
        TextView statusTextView;
        LinearLayout tokenToLayout;
        TileImageView buyLogoView;
        TextView referenceTextView;


        view = v;
        buyFromTextView = (TextView) view.findViewById(R.id.buyfrom_textview);
        providerNameView = (TextView) view.findViewById(R.id.provider_name);
        buyWhatTextView = (TextView) view.findViewById(R.id.buywhat_textview);
        forTextView = (TextView) view.findViewById(R.id.for_textview);
        itemTextView = (TextView) view.findViewById(R.id.item_textview);
        itemTitleView = (TextView) view.findViewById(R.id.item_title);
        statusTextView = (TextView) view.findViewById(R.id.status_textview);
        tokenToLayout = (LinearLayout) view.findViewById(R.id.tokento_layout);
        // The logo view is cleared, rescaled and given a new image only in the electricity branch
        // or when a matching provider has a known logo.
        buyLogoView = (TileImageView) view.findViewById(R.id.buyLogo);

        referenceTextView = (TextView) view.findViewById(R.id.reference_textview);


        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds a list
        // of ZFees rather than untyped maps; each list here is a JSON string stored in the bundle.
        Type listType = new TypeToken<ArrayList<ZFees>>() {
        }.getType();
        // Every fee in this list is summed further down to produce the Fees and Total figures.
        List<ZFees> feesList = GsonHelper.customGson.fromJson(args.getString("fees"), listType);


        listType = new TypeToken<ArrayList<BuyProvider>>() {
        }.getType();
        // Searched by two-character provider code to get the provider's display text and logo.
        List<BuyProvider> buyProvidersList = GsonHelper.customGson.fromJson(args.getString("buyProviders"), listType);

        listType = new TypeToken<ArrayList<BuyProductItem>>() {
        }.getType();
        // Searched by the full item id of buyItem to get the item name.
        List<BuyProductItem> buyProductItemList = GsonHelper.customGson.fromJson(args.getString("buyProductItems"), listType);

        listType = new TypeToken<ArrayList<BuyProduct>>() {
        }.getType();

        // Searched by two-character product code to get productName.
        List<BuyProduct> buyProductsList = GsonHelper.customGson.fromJson(args.getString("buyProducts"), listType);

        BuyItem buyItem;
        BuyItemRequest request;
        ProfileAccount fromAccount;


        // API 33 added the typed getSerializable(key, Class); older releases need the untyped call
        // and a cast, so both paths read the same keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            buyItem = args.getSerializable("buyItem", BuyItem.class);
            request = args.getSerializable("request", BuyItemRequest.class);
            fromAccount = args.getSerializable("fromAccount", ProfileAccount.class);
            response = args.getSerializable("result", BuyResponse.class);
            request = args.getSerializable("request", BuyItemRequest.class);
            fromAccount = args.getSerializable("fromAccount", ProfileAccount.class);
        } else {
            buyItem = (BuyItem) args.getSerializable("buyItem");
            request = (BuyItemRequest) args.getSerializable("request");
            fromAccount = (ProfileAccount) args.getSerializable("fromAccount");
            response = (BuyResponse)args.getSerializable("result");
            request = (BuyItemRequest) args.getSerializable("request");
            fromAccount = (ProfileAccount) args.getSerializable("fromAccount");
        }


        // first two characters: provider code, next two: product code
        String providerCode = buyItem.getBuyProductItemId().substring(0, 2);
        // substring(2, 4) needs an id of at least four characters, otherwise it throws
        // StringIndexOutOfBoundsException; for an id starting "VCAT", providerCode is "VC" and
        // productCode is "AT".
        productCode = buyItem.getBuyProductItemId().substring(2, 4);
        // Stays empty when no product has a matching code, so later text that uses it shows
        // nothing for the product name.
        String productName = "";


        buyFromTextView.setText(fromAccount.getName());
        referenceTextView.setText(request.getReference());
        // The first product with a matching code wins; later duplicates are ignored.
        for (BuyProduct product : buyProductsList) {
            if (product.getProductCode().equals(productCode)) {
                productName = product.getName();
                break;
            }
        }

        // Hidden by default; only the electricity and catch-all branches below show it again.
        tokenToLayout.setVisibility(View.GONE);

        String bundleKey = ("BUY_").concat(productName.toUpperCase());

        // Electricity purchases show a bundled raw image as the logo. The provider line shows the
        // matching item's name, and the "for" line shows the meter number instead of a phone
        // number.
        if (productCode.equals("EL")) {
            tokenToLayout.setVisibility(View.VISIBLE);

            Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_electricity_pylon));
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            DrawableCompat.wrap(drawable);
            buyLogoView.clearImage();
            // Scale is reset to 1 before the new image is set, so no earlier scaling carries over
            // to it.
            buyLogoView.setScaleX(1.0f);
            buyLogoView.setScaleY(1.0f);
            buyLogoView.setImageDrawable(drawable);
            buyLogoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            buyLogoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Stays null when no item id matches, and the getName call two lines below then throws
            // NullPointerException.
            BuyProductItem buyProductItem = null;
            for (BuyProductItem item : buyProductItemList) {
                if (item.getBuyProductItemId().equals(buyItem.getBuyProductItemId())) {
                    buyProductItem = item;
                    break;
                }
            }
            buyWhatTextView.setText(String.format("%s", buyItem.getName()));
            providerNameView.setText(String.format("%s", buyProductItem.getName()));
            // Replaces the builder so the meter number becomes the text of forTextView at the end
            // of this block.
            strBuilder = new SpannableStringBuilder(buyItem.getMeterNumber());
            itemTextView.setText(String.format("%s", buyItem.getPhoneNumber()));

        } else if (productCode.equals("AT")) {
            tokenToLayout.setVisibility(View.GONE);
            strBuilder.append(buyItem.getPhoneNumber());
        } else {
            tokenToLayout.setVisibility(View.VISIBLE);
            itemTitleView.setText("Item");

            BuyProductItem buyProductItem = null;

            for (BuyProductItem item : buyProductItemList) {
                Log.w(TAG, "Product name " + item.getBuyProductItemId() + " " + item.getName() + " " + buyItem.getBuyProductItemId());
                if (item.getBuyProductItemId().equals(buyItem.getBuyProductItemId())) {
                    buyProductItem = item;
                    break;
                }
            }

            // Throws NullPointerException if the loop above found no matching item.
            itemTextView.setText(buyProductItem.getName());
            strBuilder.append(buyItem.getPhoneNumber());

        }


        // Electricity already set its logo and provider text, so only other products look up the
        // provider. The first provider whose code matches sets the provider line and, for the four
        // known codes, the logo.
        if (!productCode.equals("EL")) {
            for (BuyProvider buyProvider : buyProvidersList) {
                if (buyProvider.getCode().equals(providerCode)) {
                    BitmapDrawable drawable = null;
                    // Codes other than CC, MT, TK and VC leave drawable null, so the logo keeps
                    // its layout image while the text lines are still set.
                    switch (providerCode) {

                        case "CC":
                            Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_cellc_logo));
                            drawable = new BitmapDrawable(getResources(), bitmap);
                            break;
                        case "MT":
                            bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_mtn_logo));
                            drawable = new BitmapDrawable(getResources(), bitmap);
                            break;
                        case "TK":
                            bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_telkom_logo));
                            drawable = new BitmapDrawable(getResources(), bitmap);
                            break;
                        case "VC":
                            bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_vodacom_logo));
                            drawable = new BitmapDrawable(getResources(), bitmap);
                            break;
                    }

                    // Shows the provider text and the product name joined by a comma, e.g. the
                    // provider text followed by ", " and productName.
                    providerNameView.setText(String.format("%s, %s", buyProvider.getText(), productName));
                    buyWhatTextView.setText(String.format("%s", buyItem.getName()));
                    if (drawable != null) {

                        DrawableCompat.wrap(drawable);
                        buyLogoView.clearImage();
                        buyLogoView.setScaleX(1.0f);
                        buyLogoView.setScaleY(1.0f);
                        buyLogoView.setImageDrawable(drawable);
                        buyLogoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        buyLogoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    // Stops at the first matching provider, so a duplicate code never overrides
                    // it.
                    break;
                }

            }
        }


        // Shows the meter number for electricity and the phone number for all other products.
        forTextView.setText(strBuilder);


        strBuilder = new SpannableStringBuilder();
        // Currency formatting uses the en-ZA locale with exactly two fraction digits.
        Locale currentLocale = new Locale("en", "ZA");
        NumberFormat nFormat = NumberFormat.getCurrencyInstance(currentLocale);
        nFormat.setMaximumFractionDigits(2);
        nFormat.setMinimumFractionDigits(2);
        // FLOOR truncates instead of rounding: an amount of 99.999 is shown as 99.99, not 100.00.
        nFormat.setRoundingMode(RoundingMode.FLOOR);

        ForegroundColorSpan textSpan = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan textSpan0 = new ForegroundColorSpan(spannableTextColor);
        ForegroundColorSpan textSpanTotal = new ForegroundColorSpan(spannableTotalColor);
        // Both fonts are loaded from the app's assets; the bold one is used for the Total row and
        // the regular one for every other label and value.
        Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface nonboldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", boldTypeface);
        CustomTypefaceSpan titleTypefaceSpan = new CustomTypefaceSpan("", nonboldTypeface);

        // Part of the inflated layout; it receives the same total string as the Total row built
        // below.
        TextView totalTextView = view.findViewById(R.id.totalAmount);

        // Container in the layout that receives mainContainer with the Amount and Fees rows.
        LinearLayout feesLayout = view.findViewById(R.id.fees);

        LinearLayout mainContainer = new LinearLayout(parentActivity);

        LinearLayout.LayoutParams containerParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setLayoutParams(containerParms);

        // Generated ids are unique at runtime, so dynamically added views cannot collide with ids
        // from the layout.
        mainContainer.setId(View.generateViewId());

        // Purchase amount from the request; it feeds the Amount row, the total and, for
        // electricity, the rate.
        BigDecimal amount = request.getAmount();


        int orientation = LinearLayout.HORIZONTAL;
        int layoutWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        int layoutHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

        LinearLayout linearLayout = new LinearLayout(parentActivity);

        // create an instance of layout parameters
        LinearLayout.LayoutParams widgetParameters = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);

        // set the layout parameters on the linear layout
        linearLayout.setOrientation(orientation);
        // Margins are in pixels, so the on-screen gap varies with screen density.
        widgetParameters.setMarginStart(25);
        widgetParameters.setMarginEnd(18);
        linearLayout.setLayoutParams(widgetParameters);

        linearLayout.setId(View.generateViewId());


        // Create TextView
        TextView product_name = new TextView(parentActivity);

        int textHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        int textWidth = 0;
        // Width 0 with weights 6 and 4 splits the row 60/40 between the label and the value.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(textWidth, textHeight);
        textLayoutParams.weight = 6;

        // set the layout parameters on the text view widget
        product_name.setLayoutParams(textLayoutParams);

        product_name.setTextColor(spannableTextColor);

        // setTextSize(float) uses sp units, so 15 scales with the user's font-size setting.
        float fontSize = 15;
        product_name.setTextSize(fontSize);

        product_name.setTypeface(nonboldTypeface);
        product_name.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);

        strBuilder = new SpannableStringBuilder();
        strBuilder.append("Amount");
        product_name.setText(strBuilder);

        // Create TextView
        TextView amount_number = new TextView(parentActivity);

        textHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        textWidth = 0;
        textLayoutParams = new LinearLayout.LayoutParams(textWidth, textHeight);
        textLayoutParams.weight = 4;

        // set the layout parameters on the text view widget
        amount_number.setLayoutParams(textLayoutParams);

        amount_number.setTextColor(spannableTotalColor);

        fontSize = 15;
        amount_number.setTextSize(fontSize);

        amount_number.setTypeface(nonboldTypeface);

        // The value is right-aligned; TEXT_ALIGNMENT_GRAVITY makes alignment follow this gravity.
        amount_number.setGravity(Gravity.END);
        amount_number.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);

        String amnt = nFormat.format(amount);
        // Any comma in the formatted string, whether decimal or grouping, is turned into a period.
        amnt = amnt.replace(",", ".");

        amount_number.setText(amnt);


        linearLayout.addView(product_name);
        linearLayout.addView(amount_number);
        mainContainer.addView(linearLayout);

        orientation = LinearLayout.HORIZONTAL;
        layoutWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

        linearLayout = new LinearLayout(parentActivity);

        // create an instance of layout parameters
        widgetParameters = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);

        // set the layout parameters on the linear layout
        linearLayout.setOrientation(orientation);
        widgetParameters.setMarginStart(25);
        widgetParameters.setMarginEnd(18);
        linearLayout.setLayoutParams(widgetParameters);

        linearLayout.setId(View.generateViewId());

        // Create TextView
        product_name = new TextView(parentActivity);

        textHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        textWidth = 0;
        textLayoutParams = new LinearLayout.LayoutParams(textWidth, textHeight);
        textLayoutParams.weight = 6;

        // set the layout parameters on the text view widget
        product_name.setLayoutParams(textLayoutParams);

        product_name.setTextColor(spannableTextColor);

        fontSize = 15;
        product_name.setTextSize(fontSize);

        product_name.setTypeface(nonboldTypeface);
        product_name.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);

        strBuilder = new SpannableStringBuilder();
        // purchaseAmount keeps the original amount for the rate. amount is reset to sum only the
        // fees, and totalAmount is the purchase plus fees. Example: amount 100.00 with fees 2.50
        // and 1.00 gives Fees 3.50 and Total 103.50. An empty list gives Fees 0.00 and a total
        // equal to the amount.
        BigDecimal purchaseAmount = amount;
        BigDecimal totalAmount = amount;
        amount = BigDecimal.ZERO;
        for (ZFees fees : feesList) {
            BigDecimal feesAmount = fees.getAmount();
            // BigDecimal.add throws NullPointerException if a fee's amount is null.
            amount = amount.add(feesAmount);
            totalAmount = totalAmount.add(feesAmount);
        }


        strBuilder.append("Fees");
        product_name.setText(strBuilder);

        // Create TextView
        TextView fees_number = new TextView(parentActivity);

        textHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        textWidth = 0;
        textLayoutParams = new LinearLayout.LayoutParams(textWidth, textHeight);
        textLayoutParams.weight = 4;

        // set the layout parameters on the text view widget
        fees_number.setLayoutParams(textLayoutParams);

        fees_number.setTextColor(spannableTotalColor);

        fontSize = 15;
        fees_number.setTextSize(fontSize);

        fees_number.setTypeface(nonboldTypeface);

        fees_number.setGravity(Gravity.END);
        fees_number.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);

        // Same floor formatting and comma replacement as the Amount row.
        String fe = nFormat.format(amount);
        fe = fe.replace(",", ".");

        fees_number.setText(fe);

        linearLayout.addView(product_name);
        linearLayout.addView(fees_number);
        mainContainer.addView(linearLayout);

        // Adds the Amount and Fees rows to the layout as one vertical block.
        feesLayout.addView(mainContainer);

        //separator line
        View separator = new View(parentActivity);
        // Separator view 2 pixels tall across the full width, coloured with lineColor.
        ViewGroup.LayoutParams separatorParms = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 2);

        separator.setLayoutParams(separatorParms);
        separator.setPadding(10, 0, 10, 0);

        separator.setBackgroundColor(lineColor);


        //Create total line
        orientation = LinearLayout.HORIZONTAL;
        layoutWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

        linearLayout = new LinearLayout(parentActivity);

        // create an instance of layout parameters
        widgetParameters = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);

        // set the layout parameters on the linear layout
        linearLayout.setOrientation(orientation);
        widgetParameters.setMarginStart(25);
        widgetParameters.setMarginEnd(25);
        linearLayout.setLayoutParams(widgetParameters);

        linearLayout.setId(View.generateViewId());


        product_name = new TextView(parentActivity);

        textHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        textWidth = 0;
        textLayoutParams = new LinearLayout.LayoutParams(textWidth, textHeight);
        textLayoutParams.weight = 6;

        // set the layout parameters on the text view widget
        product_name.setLayoutParams(textLayoutParams);

        product_name.setTextColor(spannableTextColor);

        fontSize = 15;
        product_name.setTextSize(fontSize);

        product_name.setTypeface(boldTypeface);
        product_name.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);

        // Reuses the builder that held "Fees" by clearing it before appending "Total".
        strBuilder.clear();
        strBuilder.append("Total");
        product_name.setText(strBuilder);


        //Add total number

        fees_number = new TextView(parentActivity);

        textHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        textWidth = 0;
        textLayoutParams = new LinearLayout.LayoutParams(textWidth, textHeight);
        textLayoutParams.weight = 4;

        // set the layout parameters on the text view widget
        fees_number.setLayoutParams(textLayoutParams);

        fees_number.setTextColor(spannableTotalColor);

        fontSize = 15;
        fees_number.setTextSize(fontSize);

        fees_number.setTypeface(boldTypeface);

        fees_number.setGravity(Gravity.END);
        fees_number.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);

        // The total is written both to the layout's totalAmount view and to the Total row value.
        amount = totalAmount;
        fe = nFormat.format(amount);
        fe = fe.replace(",", ".");

        totalTextView.setText(fe);
        fees_number.setText(fe);

        linearLayout.addView(product_name);
        linearLayout.addView(fees_number);


        // Static members of the host activity: the mask is hidden and the confirm button
        // relabelled "Finish" before the status is shown.
        BuyConfirmAndThankyouActivity.showMask(false);
        BuyConfirmAndThankyouActivity.confirmButton.setText("Finish");

        // Defaults the status to the server message; the timeout branch below overrides it.
        statusTextView.setText(response.getErrorCodeMessage());

        // The timeout test is a case-insensitive substring match on the message and is checked
        // before any error code, so a timeout message wins whatever code accompanies it.
        if (response.getErrorCodeMessage().toLowerCase().contains("timeout")) {
            parentActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            BuyConfirmAndThankyouActivity.toolbarTitle.setText("Pending result");
            BuyConfirmAndThankyouActivity.toolbarImage.setVisibility(View.VISIBLE);
            Drawable drawable = ContextCompat.getDrawable(parentActivity, R.drawable.ic_question);
            DrawableCompat.wrap(drawable);
            // The question icon is tinted orange to mark the result as pending.
            DrawableCompat.setTint(drawable, ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
            BuyConfirmAndThankyouActivity.toolbarImage.setImageDrawable(drawable);
            // The stamp is hidden because a pending result has nothing to stamp.
            view.findViewById(R.id.stamp_layout).setVisibility(View.GONE);
            statusTextView.setText("Request to service provider timed out. Please check your notifications and transaction history for the pending result");
        } else if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
            BuyConfirmAndThankyouActivity.toolbarTitle.setText("Thank you");
            Objects.requireNonNull(parentActivity.getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            BuyConfirmAndThankyouActivity.toolbarImage.setVisibility(View.VISIBLE);
            BuyConfirmAndThankyouActivity.toolbarImage.setImageDrawable(ContextCompat.getDrawable(parentActivity, R.drawable.ic_green_tick));
        } else if (response.getErrorCode() == ErrorCode.SUCCESSFUL_PENDING_AUTH.getCode()) {
            BuyConfirmAndThankyouActivity.toolbarTitle.setText("Buy OK - success pending auth!");
            Objects.requireNonNull(parentActivity.getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            BuyConfirmAndThankyouActivity.toolbarImage.setVisibility(View.VISIBLE);
            BuyConfirmAndThankyouActivity.toolbarImage.setImageDrawable(ContextCompat.getDrawable(parentActivity, R.drawable.ic_green_tick));
        } else if (response.getErrorCode() != ErrorCode.SUCCESS.ordinal() && response.getErrorCode() != ErrorCode.SUCCESS_PENDING_RELEASE.ordinal()) {
            BuyConfirmAndThankyouActivity.toolbarTitle.setText("Sorry!");
            Objects.requireNonNull(parentActivity.getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            BuyConfirmAndThankyouActivity.toolbarImage.setVisibility(View.VISIBLE);
            BuyConfirmAndThankyouActivity.toolbarImage.setImageDrawable(ContextCompat.getDrawable(parentActivity, R.drawable.ic_red_x));
            view.findViewById(R.id.stamp_layout).setVisibility(View.GONE);
        }

        // The stamp is only filled in, and electricity details only added, when the code equals
        // the ordinal of SUCCESS or SUCCESS_PENDING_RELEASE.
        if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal() || response.getErrorCode() == ErrorCode.SUCCESS_PENDING_RELEASE.ordinal()) {
            if (productCode.equals("EL")) {
                strBuilder = new SpannableStringBuilder();
                strBuilder.append(String.format("Success%n"));

                // parseDouble accepts only a period as decimal mark, so a units string containing
                // a comma throws NumberFormatException here.
                Double amountNum = Double.parseDouble(response.getUnits());
                // Rate per unit is the purchase amount before fees divided by units: 100.00 over
                // 40.5 units is about 2.469, floored to 2.46.
                Double rate = purchaseAmount.doubleValue() / amountNum;
                NumberFormat nf = NumberFormat.getNumberInstance(new Locale("EN", "ZA"));
                nf.setMinimumFractionDigits(2);
                nf.setMaximumFractionDigits(2);
                nf.setMinimumIntegerDigits(1);
                // FLOOR with two fraction digits truncates the rate; the minimum of one integer
                // digit keeps a leading 0 for rates below one.
                nf.setRoundingMode(RoundingMode.FLOOR);
                String r = nf.format(rate);
                r = r.replace(",", ".");
                Log.w("RATE", "Rate: " + r);

                // Container in the layout that receives the Rate, Units and Token rows as one
                // vertical block.
                LinearLayout tokenNstuff = view.findViewById(R.id.tokenNStuff);
                LinearLayout rollOutContainer = new LinearLayout(parentActivity);
                LinearLayout.LayoutParams rollOutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                rollOutParams.setMargins(0, 0, 0, 0);
                rollOutContainer.setOrientation(LinearLayout.VERTICAL);
                rollOutContainer.setLayoutParams(rollOutParams);

                rollOutContainer.setId(View.generateViewId());
                orientation = LinearLayout.HORIZONTAL;
                layoutWidth = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

                linearLayout = new LinearLayout(parentActivity);

                // create an instance of layout parameters
                widgetParameters = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
                // A 30-pixel top margin spaces each row from the one above.
                widgetParameters.setMargins(0, 30, 0, 0);
                // set the layout parameters on the linear layout
                linearLayout.setOrientation(orientation);
                linearLayout.setLayoutParams(widgetParameters);
                linearLayout.setId(View.generateViewId());
                rollOutContainer.addView(linearLayout);

                // Create TextView
                product_name = new TextView(parentActivity);

                textHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
                textWidth = 0;
                textLayoutParams = new LinearLayout.LayoutParams(textWidth, textHeight);
                // Weights 2.5 and 8 give the label roughly a quarter of the row and the value the
                // rest.
                textLayoutParams.weight = 2.5f;

                // set the layout parameters on the text view widget
                product_name.setLayoutParams(textLayoutParams);

                product_name.setTextColor(spannableTotalColor);

                fontSize = 15;
                product_name.setTextSize(fontSize);

                product_name.setTypeface(nonboldTypeface);
                int leftPadding = 35;
                // A 35-pixel left padding indents each label in this block.
                product_name.setPadding(leftPadding, 0, 0, 0);

                product_name.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);

                strBuilder = new SpannableStringBuilder();
                strBuilder.append("Rate");
                product_name.setText(strBuilder);

                // Create TextView
                amount_number = new TextView(parentActivity);

                textHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
                textWidth = 0;
                textLayoutParams = new LinearLayout.LayoutParams(textWidth, textHeight);
                textLayoutParams.weight = 8f;

                // set the layout parameters on the text view widget
                amount_number.setLayoutParams(textLayoutParams);

                amount_number.setTextColor(spannableTotalColor);

                fontSize = 15;
                amount_number.setTextSize(fontSize);

                amount_number.setTypeface(nonboldTypeface);
                amount_number.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);


                String zeros;
                String rate1 = r;
                // Produces text such as "R2.46 per kWh" from the floored rate.
                rate1 = String.format("R%s per kWh", rate1);
                amount_number.setText(rate1);


                linearLayout.addView(product_name);
                linearLayout.addView(amount_number);

                linearLayout = new LinearLayout(parentActivity);

                // create an instance of layout parameters
                widgetParameters = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
                widgetParameters.setMargins(0, 30, 0, 0);
                // set the layout parameters on the linear layout
                linearLayout.setOrientation(orientation);
                linearLayout.setLayoutParams(widgetParameters);
                linearLayout.setId(View.generateViewId());
                rollOutContainer.addView(linearLayout);

                // Create TextView
                product_name = new TextView(parentActivity);

                textHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
                textWidth = 0;
                textLayoutParams = new LinearLayout.LayoutParams(textWidth, textHeight);
                textLayoutParams.weight = 2.5f;

                // set the layout parameters on the text view widget
                product_name.setLayoutParams(textLayoutParams);

                product_name.setTextColor(spannableTotalColor);

                fontSize = 15;
                product_name.setTextSize(fontSize);

                product_name.setTypeface(nonboldTypeface);
                int leftPadding2 = 35;
                product_name.setPadding(leftPadding2, 0, 0, 0);

                product_name.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);


                strBuilder = new SpannableStringBuilder();
                strBuilder.append("Units");
                product_name.setText(strBuilder);

                // Create TextView
                amount_number = new TextView(parentActivity);

                textHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
                textWidth = 0;
                textLayoutParams = new LinearLayout.LayoutParams(textWidth, textHeight);
                textLayoutParams.weight = 8f;

                // set the layout parameters on the text view widget
                amount_number.setLayoutParams(textLayoutParams);

                amount_number.setTextColor(spannableTotalColor);

                fontSize = 15;
                amount_number.setTextSize(fontSize);

                amount_number.setTypeface(nonboldTypeface);
                amount_number.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);


                // Units are shown as returned, with commas turned into periods and " kWh"
                // appended.
                zeros = response.getUnits();
                zeros = zeros.replace(",", ".");
                zeros = String.format("%s kWh", zeros);
                amount_number.setText(zeros);


                linearLayout.addView(product_name);
                linearLayout.addView(amount_number);

                linearLayout = new LinearLayout(parentActivity);

                // create an instance of layout parameters
                widgetParameters = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
                widgetParameters.setMargins(0, 30, 0, 0);
                // set the layout parameters on the linear layout
                linearLayout.setOrientation(orientation);
                linearLayout.setLayoutParams(widgetParameters);
                linearLayout.setId(View.generateViewId());
                rollOutContainer.addView(linearLayout);

                // Create TextView
                product_name = new TextView(parentActivity);

                textHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
                textWidth = 0;
                textLayoutParams = new LinearLayout.LayoutParams(textWidth, textHeight);
                textLayoutParams.weight = 2.5f;

                // set the layout parameters on the text view widget
                product_name.setLayoutParams(textLayoutParams);

                product_name.setTextColor(spannableTotalColor);

                fontSize = 15;
                product_name.setTextSize(fontSize);

                product_name.setTypeface(nonboldTypeface);
                product_name.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);

                strBuilder = new SpannableStringBuilder();
                int leftPadding3 = 35;
                product_name.setPadding(leftPadding3, 0, 0, 0);

                strBuilder.append("Token");
                product_name.setText(strBuilder);

                // Create TextView
                amount_number = new TextView(parentActivity);

                textHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
                textWidth = 0;
                textLayoutParams = new LinearLayout.LayoutParams(textWidth, textHeight);
                textLayoutParams.weight = 8f;

                // set the layout parameters on the text view widget
                amount_number.setLayoutParams(textLayoutParams);

                amount_number.setTextColor(spannableTotalColor);

                fontSize = 15;
                amount_number.setTextSize(fontSize);

                amount_number.setTypeface(nonboldTypeface);
                amount_number.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);


                // The token is shown exactly as the response gives it.
                amount_number.setText(response.getToken());


                linearLayout.addView(product_name);
                linearLayout.addView(amount_number);

                // Added once, after all three rows have been placed in rollOutContainer.
                tokenNstuff.addView(rollOutContainer);
            }

            // The stamp timestamp is taken as milliseconds since the epoch, as the Date
            // constructor expects.
            Date timestampDate = new Date(response.getStampTimestamp());
            long rotation = response.getStampRotation();
            Log.w("ROTATION", ""+rotation);
            // Date pattern comes from a string resource and is applied in the en-ZA locale.
            SimpleDateFormat sfd = new SimpleDateFormat(this.getResources().getString(R.string.date_stamp_format), currentLocale);
            TextView txt = view.findViewById(R.id.stamp_datetime);
            txt.setText(sfd.format(timestampDate));

            LinearLayout zerostamp = view.findViewById(R.id.zerostamp);
            // Rotates the stamp layout by the response's rotation value in degrees around its
            // pivot; the long is widened to float.
            zerostamp.setRotation(rotation);
        }


        // The static mask is hidden on every path, whatever the outcome.
        BuyConfirmAndThankyouActivity.mask.setVisibility(View.GONE);
    }

    /**
     * Sets parentActivity as soon as the fragment attaches; the cast fails if the host is any
     * other activity type.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parentActivity = (BuyConfirmAndThankyouActivity) context;
    }


}
