/*
 * Shows a purchase confirmation dialog for a buy request and asks for location permission, working
 * only from what the caller packed into the arguments Bundle. create stores the arguments.
 * onCreateView picks light or dark colours from the "theme" preference and inflates the layout
 * whose id sits under "content_view". onViewCreated fills the recipient, provider and item labels,
 * builds the amount, fee and total rows, and registers the permission launcher. hasPermissions and
 * askPermissions enable the confirm button on BuyConfirmAndThankyouActivity and store the last
 * known location in that activity's static currentLocation; the colour fields set in onCreateView
 * must exist before onViewCreated reads them.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.ZFees;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItemRequest;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProduct;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProductItem;
import za.co.torbeto.phoenix.common.global.buy.enums.BuyProvider;

/**
 * Can only be hosted by BuyConfirmAndThankyouActivity: onCreateView casts getActivity() to that
 * type, and the permission code writes that activity's static confirmButton and currentLocation
 * fields.
 */
public class BuyConfirmFragment extends AppCompatDialogFragment
{
    private final String TAG = "BUY_CONFIRM_FRAGMENT";

    /**
     * Argument key for the layout resource id that onCreateView inflates; the caller must set it,
     * because getInt returns 0 when the key is absent.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Filled in onCreateView for the chosen theme. onViewCreated reads lineColor for the divider
     * lines, spannableTextColor and spannableTotalColor for fee titles and values, and
     * colorImageOrange for the warning icons.
     */
    private int
            redColor,
            lineColor,
            colorImgTint,
            editTextColor,
            formTitleText,
            formIconColor,
            colorImageOrange,
            spannableTextColor,
            spannableTotalColor,
            toolbarImgTint;

    private SharedPreferences
            sharedPreferences;

    private String
            mode = "non_zero_account";

    /**
     * Set by create to the most recent instance it built; being static, it is shared across all
     * instances.
     */
    private static BuyConfirmFragment
            thisFragment;

    private Button
            cancel,
            save;

    private ViewGroup
            rootView;

    private Bundle args;

    private List<AttachmentFile>
            files;

    private BuyConfirmAndThankyouActivity parentActivity;

    private FusedLocationProviderClient
            mFusedLocationClient;

    /**
     * Fine and coarse location are checked and requested together; hasPermissions returns true
     * only when every entry is granted.
     */
    private String[] PERMISSIONS =
            {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };

    /**
     * Registered in onViewCreated and launched with PERMISSIONS from three places: the location
     * row's click listener, the CONTINUE button of the rationale dialog, and askPermissions.
     */
    private ActivityResultLauncher<String[]>
            multiplePermissionLauncher;

    private ActivityResultContracts.RequestMultiplePermissions
            multiplePermissionsContract;

    /**
     * Builds a fresh fragment with the given arguments and records it in thisFragment. The Bundle
     * must carry "content_view", the JSON strings "fees", "buyProviders", "buyProductItems" and
     * "buyProducts", and the serializables "buyItem", "request" and "fromAccount"; "sendToIdd" is
     * optional.
     */
    public static BuyConfirmFragment create(Bundle args)
    {
        thisFragment = new BuyConfirmFragment();
        thisFragment.setArguments(args);

        return thisFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Kept in a field because onViewCreated reads the remaining keys from the same Bundle.
        args = getArguments();

        // Throws ClassCastException if the fragment is shown from any other activity type.
        parentActivity = (BuyConfirmAndThankyouActivity) getActivity();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);

        int layoutId = args.getInt(PARAM_CONTENT_VIEW);

        // Any value other than "LIGHT", including a missing preference, falls through to the dark
        // branch.
        String theme = sharedPreferences.getString("theme", "DARK");

        if (theme.equals("LIGHT"))
        {
            // The theme is applied to the host activity, and every colour below is resolved
            // against that activity as the context.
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
            colorImageOrange = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);

        }
        else
        {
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
            colorImageOrange = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        }

        // attachToRoot is false so that the dialog fragment itself decides where the view is
        // attached.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        TextView buyFrom =
                view.findViewById(R.id.buyfrom_textview);

        TextView toTitle =
                view.findViewById(R.id.to_tile_title);

        TextView toSubtitle =
                view.findViewById(R.id.to_tile_subtitle);

        TextView buyProvider =
                view.findViewById(R.id.provider_name);

        TextView forTitle =
                view.findViewById(R.id.for_textview);

        TextView forItem =
                view.findViewById(R.id.item_textview);

        TextView itemTitle =
                view.findViewById(R.id.item_title);

        LinearLayout tokentoLayout =
                view.findViewById(R.id.tokento_layout);

        TileImageView buyLogo =
                view.findViewById(R.id.buyLogo);

        TextView reference =
                view.findViewById(R.id.reference_textview);

        LinearLayout llInfo =
                view.findViewById(R.id.location_info);

        // Gson needs a TypeToken to keep the ArrayList element type at runtime. Each list is
        // iterated below, so each key must hold a JSON array; only the fees list has an explicit
        // empty-case fallback.
        Type feesType =
                new TypeToken<ArrayList<ZFees>>() {}.getType();

        List<ZFees> fees =
                GsonHelper.customGson.fromJson(args.getString("fees"), feesType);

        Type buyProviderType =
                new TypeToken<ArrayList<BuyProvider>>() {}.getType();

        List<BuyProvider> buyProviders =
                GsonHelper.customGson.fromJson(args.getString("buyProviders"), buyProviderType);

        Type buyProductItemType =
                new TypeToken<ArrayList<BuyProductItem>>() {}.getType();

        List<BuyProductItem> buyProductItems =
                GsonHelper.customGson.fromJson(args.getString("buyProductItems"), buyProductItemType);

        Type buyProductType =
                new TypeToken<ArrayList<BuyProduct>>() {}.getType();

        List<BuyProduct> buyProducts =
                GsonHelper.customGson.fromJson(args.getString("buyProducts"), buyProductType);

        BuyItem buyItem;

        BuyItemRequest buyItemRequest;

        ProfileAccount fromAccount;

        // API 33 added the typed getSerializable overload; older versions fall back to the untyped
        // call and a cast.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
        {
           buyItem =
                    args.getSerializable("buyItem", BuyItem.class);

            buyItemRequest =
                    args.getSerializable("request", BuyItemRequest.class);

            fromAccount =
                    args.getSerializable("fromAccount", ProfileAccount.class);
        }
        else
        {
            buyItem =
                    (BuyItem) args.getSerializable("buyItem");

            buyItemRequest =
                    (BuyItemRequest) args.getSerializable("request");

            fromAccount =
                    (ProfileAccount) args.getSerializable("fromAccount");
        }

        // The buy product item id packs the provider code into its first two characters and the
        // product code into the next two, so it must be at least four characters long. For
        // example, an id starting "VCAT" gives providerId "VC" and productId "AT".
        Log.w("BUY PRODUCTS", "Products: " + buyProducts);

        // Get BuyProviderId from BuyItem
        String providerId =
                buyItem.getBuyProductItemId().substring(0, 2);

        // Get ProductId from BuyItem
        String productId =
                buyItem.getBuyProductItemId().substring(2, 4);

        // Stays null unless a provider code below matches one of the four bundled logos; in that
        // case the layout's default image is kept.
        Drawable logoDrawable = null;

        // The source account name and the request reference fill the header labels.
        buyFrom.setText(fromAccount.getName());
        reference.setText(buyItemRequest.getReference());

        ImageView locationIcon =
                view.findViewById(R.id.location_notify_icon);

        // The warning icon is wrapped so that DrawableCompat can tint it orange on every API
        // level.
        Drawable drawable =
                ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);

        drawable = DrawableCompat.wrap(drawable);

        DrawableCompat.setTint(drawable, colorImageOrange);

        locationIcon.setImageDrawable(drawable);

        // Tapping the location row shows the disclosure text again when both permissions are
        // already held, and otherwise re-runs the system permission request.
        llInfo.setOnClickListener(view1 ->
        {
            if (hasPermissions(PERMISSIONS))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);

                LayoutInflater inflater = LayoutInflater.from(parentActivity);

                View dialogView = inflater.inflate(R.layout.layout_prominent_disclosure, null);

                WebView wv = (WebView) dialogView.findViewById(R.id.content);

                wv.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));

                // The HTML disclosure comes from a string resource and is loaded with a null base
                // URL.
                wv.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text), "text/html", "utf-8", null);

                Drawable drawable1 =
                        ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);

                drawable1 = DrawableCompat.wrap(drawable1);

                DrawableCompat.setTint(drawable1, ContextCompat.getColor(parentActivity, android.R.color.black));

                // Because setCancelable is false, only the OK button closes this dialog.
                builder.setCancelable(false)
                        .setTitle("Location data")
                        .setIcon(drawable1)
                        .setView(dialogView)
                        .setNeutralButton("OK", (dialog, which) ->
                        {
                            dialog.dismiss();
                        });

                final AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                multiplePermissionLauncher.launch(PERMISSIONS);
            }
        });

        // Created before askPermissions runs below, which may call getLastLocation on it.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(parentActivity);

        multiplePermissionsContract =
                new ActivityResultContracts.RequestMultiplePermissions();

        // The callback receives a map from each requested permission name to whether it was
        // granted. The confirm button's state is decided only here and in the two permission
        // helpers.
        multiplePermissionLauncher =
                registerForActivityResult(multiplePermissionsContract, isGranted ->
                {
                    Log.d("PERMISSIONS", "Launcher result: " + isGranted.toString());

                    // Becomes true if the system would show a rationale for any requested
                    // permission. That is the case after an ordinary denial, but not after the
                    // user chose not to be asked again.
                    boolean deniedPreviously = false;

                    Iterator it = isGranted.entrySet().iterator();

                    while (it.hasNext())
                    {
                        Map.Entry pair = (Map.Entry) it.next();

                        Log.w("PERMISSIONS", pair.getKey() + ": " + (Boolean) pair.getValue());

                        Log.i("PERMISSIONS", pair.getKey() + ": " + ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, (String) pair.getKey()));

                        // Once true it is kept, so a single permission with a rationale is enough.
                        if (!deniedPreviously)
                            deniedPreviously = ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, (String) pair.getKey());
                    }

                    // Three outcomes follow. If some permission was denied and a rationale
                    // applies, a dialog offers CONTINUE to request again. If some was denied with
                    // no rationale, a dialog shows the startup_prominent_text_again text with only
                    // OK. If all were granted, the confirm button is enabled.
                    if(isGranted.containsValue(false) && deniedPreviously)
                    {
                        Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");

                        // Disables the activity's static confirm button; it stays disabled until a
                        // later grant enables it again.
                        BuyConfirmAndThankyouActivity.confirmButton.setEnabled(false);

                        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);

                        LayoutInflater inflater = LayoutInflater.from(parentActivity);

                        View dialogView = inflater.inflate(R.layout.layout_prominent_disclosure, null);

                        WebView wv = (WebView) dialogView.findViewById(R.id.content);

                        wv.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));

                        wv.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text), "text/html", "utf-8", null);

                        Drawable warningDrawable =
                                ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);

                        warningDrawable = DrawableCompat.wrap(warningDrawable);

                        DrawableCompat.setTint(warningDrawable, ContextCompat.getColor(parentActivity, android.R.color.black));

                        builder.setCancelable(false)
                                .setTitle("Location permissions")
                                .setIcon(warningDrawable)
                                .setView(dialogView)
                                .setNegativeButton("DECLINE", (dialog, which) ->
                                {
                                    dialog.dismiss();
                                })
                                .setPositiveButton("CONTINUE", (dialog, which) ->
                                {
                                    // Relaunching delivers its result back into this same
                                    // callback, so the user can cycle through this dialog until
                                    // they grant or decline.
                                    multiplePermissionLauncher.launch(PERMISSIONS);
                                });

                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else if(isGranted.containsValue(false))
                    {
                        // With no rationale available, the system will not show its prompt again,
                        // so only an informational dialog is shown here.
                        BuyConfirmAndThankyouActivity.confirmButton.setEnabled(false);

                        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);

                        LayoutInflater inflater = LayoutInflater.from(parentActivity);

                        View dialogView = inflater.inflate(R.layout.layout_prominent_disclosure, null);

                        WebView wv = (WebView) dialogView.findViewById(R.id.content);

                        wv.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));

                        // Uses the alternate disclosure string instead of the one used in the
                        // first denial case.
                        wv.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text_again), "text/html", "utf-8", null);

                        Drawable warningDrawable =
                                ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);

                        warningDrawable = DrawableCompat.wrap(warningDrawable);

                        DrawableCompat.setTint(warningDrawable, colorImageOrange);

                        builder.setCancelable(false)
                                .setTitle("Location permissions")
                                .setIcon(warningDrawable)
                                .setView(dialogView)
                                .setNeutralButton("OK", (dialog, which) ->
                                {
                                    dialog.dismiss();
                                });

                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else
                    {
                        // Both permissions are granted, so the confirm button can be used.
                        BuyConfirmAndThankyouActivity.confirmButton.setEnabled(true);

                        // Removes from the default preferences any entry whose key equals a
                        // granted permission name.
                        Iterator it1 = isGranted.entrySet().iterator();

                        while (it1.hasNext())
                        {
                            Map.Entry pair = (Map.Entry) it1.next();

                            sharedPreferences.edit().remove((String) pair.getKey()).apply();
                        }
                    }
                });

        // Runs as soon as the view is created, so the permission prompt, or the enabling of the
        // confirm button, happens when the dialog first appears.
        askPermissions(multiplePermissionLauncher);

        // spannableStringBuilder is reused for every label below and is cleared before each new
        // use.
        spannableStringBuilder.append(buyItem.getName());

        String productText = "";

        // Takes the first product whose code equals productId; productText stays empty if none
        // match.
        for (BuyProduct bp : buyProducts)
        {
            if (bp.getProductCode().equals(productId))
            {
                productText = bp.getName();

                break;
            }
        }

        // Both item rows start hidden; the branches below show them for EL products and for any
        // product other than AT.
        itemTitle.setVisibility(View.GONE);
        toTitle.setText(buyItem.getName());
        forItem.setVisibility(View.GONE);

        String provider = "BUY_".concat(productText.toUpperCase());

        // EL products show meter details; every other product shows the phone number as the
        // subtitle.
        if (!productId.equals("EL"))
        {
            toSubtitle.setText(buyItem.getPhoneNumber());

            // AT products show no item row. Any other product looks up its item name.
            if (!productId.equals("AT"))
            {
                itemTitle.setVisibility(View.VISIBLE);
                forItem.setVisibility(View.VISIBLE);

                itemTitle.setText("Item");

                BuyProductItem buyProductItem = null;

                // Matches on the whole buy product item id, not just the two-letter product code.
                for (BuyProductItem bpi : buyProductItems)
                {
                    Log.w(TAG, "Product name " + bpi.getBuyProductItemId() + " " + bpi.getName() + " " + buyItem.getBuyProductItemId());

                    if (bpi.getBuyProductItemId().equals(buyItem.getBuyProductItemId()))
                    {
                        buyProductItem =
                                bpi;

                        break;
                    }
                }

                // Requires a matching entry in buyProductItems; the name is read from it directly.
                forItem.setText(buyProductItem.getName());
            }
            else
            {
                itemTitle.setVisibility(View.GONE);
                forItem.setVisibility(View.GONE);
            }

            // Only the first provider whose code equals providerId is used. Its text and
            // productText are joined as "text, productText" for the provider label.
            for (BuyProvider bp : buyProviders)
            {
                if (bp.getCode().equals(providerId)) {

                    Bitmap bitmap = null;

                    // The four known provider codes map to logo images in raw resources; any other
                    // code leaves logoDrawable null and the logo view unchanged.
                    switch (providerId)
                    {
                        case "MT":
                            bitmap = BitmapFactory.decodeStream(
                                    getResources().openRawResource(R.raw.ic_mtn_logo));

                            logoDrawable =
                                    new BitmapDrawable(getResources(), bitmap);

                            break;

                        case "VC":
                            bitmap = BitmapFactory.decodeStream(
                                    getResources().openRawResource(R.raw.ic_vodacom_logo));

                            logoDrawable =
                                    new BitmapDrawable(getResources(), bitmap);

                            break;

                        case "CC":
                            bitmap = BitmapFactory.decodeStream(
                                    getResources().openRawResource(R.raw.ic_cellc_logo));

                            logoDrawable =
                                    new BitmapDrawable(getResources(), bitmap);

                            break;

                        case "TK":
                            bitmap = BitmapFactory.decodeStream(
                                    getResources().openRawResource(R.raw.ic_telkom_logo));

                            logoDrawable =
                                    new BitmapDrawable(getResources(), bitmap);

                            break;

                        default:

                            break;
                    }

                    buyProvider.setText(String.format("%s, %s", bp.getText(), productText));

                    // When a logo was found, the view is cleared, its scale is reset to 1, and it
                    // is stretched to the parent's width with a centre crop.
                    if (logoDrawable != null)
                    {
                        logoDrawable = DrawableCompat.wrap(logoDrawable);

                        buyLogo.clearImage();
                        buyLogo.setScaleX(1);
                        buyLogo.setScaleY(1);
                        buyLogo.setImageDrawable(logoDrawable);
                        buyLogo.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        buyLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    break;
                }
            }

            buyProvider.setVisibility(View.GONE);
        }
        else
        {
            // Electricity branch: both item rows are shown and the pylon image replaces the logo.
            itemTitle.setVisibility(View.VISIBLE);
            forItem.setVisibility(View.VISIBLE);

            if (true)
            {
                Bitmap bitmap = BitmapFactory.decodeStream(
                        getResources().openRawResource(R.raw.ic_electricity_pylon));

                logoDrawable =
                        new BitmapDrawable(getResources(), bitmap);

                logoDrawable = DrawableCompat.wrap(logoDrawable);

                buyLogo.clearImage();
                buyLogo.setScaleX(1);
                buyLogo.setScaleY(1);
                buyLogo.setImageDrawable(logoDrawable);
                buyLogo.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                buyLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // Looks up the item by the full id, as in the other branch; its name becomes the
            // subtitle.
            BuyProductItem buyProductItem = null;

            for (BuyProductItem bpi : buyProductItems)
            {
                if (bpi.getBuyProductItemId().equals(buyItem.getBuyProductItemId()))
                {
                    buyProductItem =
                            bpi;

                    break;
                }
            }

            buyProvider.setText(buyItem.getMeterNumber());
            toSubtitle.setText(buyProductItem.getName());

            spannableStringBuilder.clear();

            spannableStringBuilder.append(buyItem.getMeterNumber());

            // In this branch the item row shows the phone number instead of an item name.
            forItem.setText(String.format("%s", buyItem.getPhoneNumber()));
        }

        Locale cLocale;

        Locale currentLocale =
                Locale.getDefault();

        // sendToIdd defaults to "27"; that value selects an en-ZA locale, and any other value uses
        // the device default locale.
        String idd = args.getString("sendToIdd", "27");

        if (idd.equals("27"))
        {
            cLocale = new Locale("en", "ZA");
        }
        else
        {
            cLocale = currentLocale;
        }

        NumberFormat currencyFormatter =
                NumberFormat.getCurrencyInstance(cLocale);

        // Setting both limits to 2 forces exactly two decimals, so an amount of 5 formats with
        // "00" after the separator.
        currencyFormatter.setMaximumFractionDigits(2);
        currencyFormatter.setMinimumFractionDigits(2);

        ForegroundColorSpan redForegroundColorSpan = new ForegroundColorSpan(Color.RED);

        ForegroundColorSpan textColorSpan = new ForegroundColorSpan(spannableTextColor);
        ForegroundColorSpan totalColorSpan = new ForegroundColorSpan(spannableTotalColor);

        // Both fonts are loaded from the app's assets folder and are used for the fee rows and the
        // total row.
        Typeface boldTypeFace = Typeface.createFromAsset(getContext().getAssets(),"fonts/Roboto-Bold.ttf");
        Typeface regularTypeFace = Typeface.createFromAsset(getContext().getAssets(),"fonts/Roboto-Regular.ttf");

        CustomTypefaceSpan boldCustomTypefaceSpan = new CustomTypefaceSpan("", boldTypeFace);
        CustomTypefaceSpan regularCustomTypefaceSpan = new CustomTypefaceSpan("", regularTypeFace);

        // Fee rows are built in code into fees_LL_inner, which is added to this layout in one step
        // after the SMS row. The layout then receives a line, the total row and a second line.
        LinearLayout fees_LL = view.findViewById(R.id.fees);

        LinearLayout fees_LL_inner = new LinearLayout(parentActivity);

        LinearLayout.LayoutParams ll_params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        fees_LL_inner.setOrientation(LinearLayout.VERTICAL);
        fees_LL_inner.setLayoutParams(ll_params);
        fees_LL_inner.setId(View.generateViewId());

        // The running total starts at the request amount, and the email and SMS fees found below
        // are added to it. For example, 100.00 + 1.50 + 0.80 gives 102.30.
        BigDecimal total_fees = buyItemRequest.getAmount();

        LinearLayout fee_LL = new LinearLayout(parentActivity);

        LinearLayout.LayoutParams fee_ll_params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        fee_LL.setOrientation(LinearLayout.HORIZONTAL);
        // Margins here are raw pixels, not dp, so their visual size varies with screen density.
        fee_ll_params.setMarginStart(25);
        fee_ll_params.setMarginEnd(25);
        fee_LL.setLayoutParams(fee_ll_params);
        fee_LL.setId(View.generateViewId());

        TextView fee_title = new TextView(parentActivity);

        LinearLayout.LayoutParams tv_params =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

        // With zero width, weights of 6 and 4 split the row 60/40 between the title and the value.
        tv_params.weight = 6f;

        fee_title.setLayoutParams(tv_params);
        fee_title.setTextColor(spannableTextColor);
        fee_title.setTextSize(15);
        fee_title.setTypeface(regularTypeFace);
        fee_title.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        spannableStringBuilder.clear();

        spannableStringBuilder.append("\u2022");
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append("Amount");

        fee_title.setText(spannableStringBuilder);

        TextView fee_value = new TextView(parentActivity);

        LinearLayout.LayoutParams tv2_params =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

        tv2_params.weight = 4f;

        fee_value.setLayoutParams(tv2_params);
        fee_value.setTextColor(spannableTotalColor);
        fee_value.setTextSize(15);
        fee_value.setTypeface(regularTypeFace);
        fee_value.setGravity(Gravity.END);
        fee_value.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        // Every comma in the formatted text is turned into a period, so a formatter result of "R
        // 12,50" is shown as "R 12.50".
        fee_value.setText(currencyFormatter.format(total_fees).replace(",", "."));

        fee_LL.addView(fee_title);
        fee_LL.addView(fee_value);

        fees_LL_inner.addView(fee_LL);

        ImageView dottedLine = new ImageView(parentActivity);
        dottedLine.setBackground(ContextCompat.getDrawable(parentActivity, R.drawable.dotted_line));
        dottedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dottedLine.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 20));
        dottedLine.setPadding(10, 0, 10, 5);

        fees_LL_inner.addView(dottedLine);

        // Reads the product code again from characters 2 to 4, this time of the request's item id.
        // EL purchases get an extra "Fee - token SMS" row shown as FREE, which is not added to the
        // total.
        if (buyItemRequest.getBuyProductItemId().substring(2, 4).equals("EL"))
        {

            LinearLayout eToken = new LinearLayout(parentActivity);

            LinearLayout.LayoutParams etoken_ll_params =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            eToken.setOrientation(LinearLayout.HORIZONTAL);
            // The 60-pixel top margin separates the fee rows from the dotted line. For EL it sits
            // on the token row, and the email row built next gets side margins only; otherwise the
            // email row gets it.
            etoken_ll_params.setMargins(25, 60, 25, 5);
            eToken.setLayoutParams(etoken_ll_params);
            eToken.setId(View.generateViewId());

            TextView fee_title1 = new TextView(parentActivity);

            LinearLayout.LayoutParams tv1_params =
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

            tv1_params.weight = 6f;

            fee_title1.setLayoutParams(tv1_params);
            fee_title1.setTextColor(spannableTextColor);
            fee_title1.setTextSize(15);
            fee_title1.setTypeface(regularTypeFace);
            fee_title1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            spannableStringBuilder.clear();

            spannableStringBuilder.append("\u2022");
            spannableStringBuilder.append(" ");
            spannableStringBuilder.append("Fee - token SMS");

            fee_title1.setText(spannableStringBuilder);

            TextView fee_value1 = new TextView(parentActivity);

            LinearLayout.LayoutParams tv3_params =
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

            tv3_params.weight = 4f;

            fee_value1.setLayoutParams(tv3_params);
            fee_value1.setTextColor(spannableTotalColor);
            fee_value1.setTextSize(15);
            fee_value1.setTypeface(regularTypeFace);
            fee_value1.setGravity(Gravity.END);
            fee_value1.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            fee_value1.setText("FREE");

            eToken.addView(fee_title1);
            eToken.addView(fee_value1);
            fees_LL_inner.addView(eToken);

            fee_LL = new LinearLayout(parentActivity);

            fee_ll_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            fee_LL.setOrientation(LinearLayout.HORIZONTAL);
            fee_ll_params.setMarginStart(25);
            fee_ll_params.setMarginEnd(25);
            fee_LL.setLayoutParams(fee_ll_params);
        }
        else
        {
            fee_LL = new LinearLayout(parentActivity);

            fee_ll_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            fee_LL.setOrientation(LinearLayout.HORIZONTAL);
            fee_ll_params.setMargins(25, 60, 25, 5);
            fee_LL.setLayoutParams(fee_ll_params);
        }

        fee_LL.setId(View.generateViewId());

        fee_title = new TextView(parentActivity);

        tv_params =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

        tv_params.weight = 6f;

        fee_title.setLayoutParams(tv_params);
        fee_title.setTextColor(spannableTextColor);
        fee_title.setTextSize(15);
        fee_title.setTypeface(regularTypeFace);
        fee_title.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        spannableStringBuilder.clear();

        spannableStringBuilder.append("\u2022");
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append("Fee - email notify");

        fee_title.setText(spannableStringBuilder);

        fee_value = new TextView(parentActivity);

        tv2_params =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

        tv2_params.weight = 4f;

        fee_value.setLayoutParams(tv2_params);
        fee_value.setTextColor(spannableTotalColor);
        fee_value.setTextSize(15);
        fee_value.setTypeface(regularTypeFace);
        fee_value.setGravity(Gravity.END);
        fee_value.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

        // The first fee whose lower-cased name contains "email" sets the value and is added to the
        // total. Non-matching fees before it write zero, which a later match overwrites. If
        // nothing matches, zero is shown and the total is unchanged.
        if (!fees.isEmpty())
        {
            for (ZFees fee : fees)
            {
                if (fee.getFeeName().toLowerCase().contains("email"))
                {
                    fee_value.setText(currencyFormatter.format(fee.getAmount()).replace(",", "."));

                    total_fees = total_fees.add(fee.getAmount());

                    break;
                }
                else
                {
                    fee_value.setText(currencyFormatter.format(0).replace(",", "."));
                }
            }
        }
        else
        {
            fee_value.setText(currencyFormatter.format(0).replace(",", "."));
        }

        fee_LL.addView(fee_title);
        fee_LL.addView(fee_value);

        fees_LL_inner.addView(fee_LL);

        fee_LL = new LinearLayout(parentActivity);

        fee_ll_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        fee_LL.setOrientation(LinearLayout.HORIZONTAL);

        fee_ll_params.setMarginStart(25);
        fee_ll_params.setMarginEnd(25);
        fee_LL.setLayoutParams(fee_ll_params);
        fee_LL.setId(View.generateViewId());

        fee_title = new TextView(parentActivity);

        tv_params =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

        tv_params.weight = 6f;

        fee_title.setLayoutParams(tv_params);
        fee_title.setTextColor(spannableTextColor);
        fee_title.setTextSize(15);
        fee_title.setTypeface(regularTypeFace);
        fee_title.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        spannableStringBuilder.clear();

        spannableStringBuilder.append("\u2022");
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append("Fee - SMS notify");

        fee_title.setText(spannableStringBuilder);

        fee_value = new TextView(parentActivity);

        tv2_params =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

        tv2_params.weight = 4f;

        fee_value.setLayoutParams(tv2_params);
        fee_value.setTextColor(spannableTotalColor);
        fee_value.setTextSize(15);
        fee_value.setTypeface(regularTypeFace);
        fee_value.setGravity(Gravity.END);
        fee_value.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

        // Same scan for "sms". A fee name containing both words would be shown and added in both
        // the email and SMS rows.
        if (!fees.isEmpty())
        {
            for (ZFees fee : fees)
            {
                if (fee.getFeeName().toLowerCase().contains("sms"))
                {
                    fee_value.setText(currencyFormatter.format(fee.getAmount()).replace(",", "."));

                    total_fees = total_fees.add(fee.getAmount());

                    break;
                }
                else
                {
                    fee_value.setText(currencyFormatter.format(0).replace(",", "."));
                }
            }
        }
        else
        {
            fee_value.setText(currencyFormatter.format(0).replace(",", "."));
        }

        fee_LL.addView(fee_title);
        fee_LL.addView(fee_value);

        fees_LL_inner.addView(fee_LL);

        // The inner container is attached only after all its fee rows (three, or four for EL) are
        // in place.
        fees_LL.addView(fees_LL_inner);

        // A 2-pixel full-width divider in the theme's line colour separates the fees from the
        // total.
        View line = new View(parentActivity);

        line.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 2));

        line.setPadding(10, 0, 10, 0);
        line.setBackgroundColor(lineColor);

        fees_LL.addView(line);

        LinearLayout total_LL = new LinearLayout(parentActivity);

        LinearLayout.LayoutParams total_ll_params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        total_LL.setOrientation(LinearLayout.HORIZONTAL);
        total_ll_params.setMarginStart(25);
        total_ll_params.setMarginEnd(25);
        total_LL.setLayoutParams(total_ll_params);
        total_LL.setId(View.generateViewId());

        // The total row uses the bold font, while the fee rows use the regular one.
        TextView total_title = new TextView(parentActivity);

        LinearLayout.LayoutParams ttv_params =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

        ttv_params.weight = 6f;

        total_title.setLayoutParams(ttv_params);
        total_title.setTextColor(spannableTextColor);
        total_title.setTextSize(15);
        total_title.setTypeface(boldTypeFace);
        total_title.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        spannableStringBuilder.clear();

        spannableStringBuilder.append("Total");

        total_title.setText(spannableStringBuilder);

        TextView total_value = new TextView(parentActivity);

        LinearLayout.LayoutParams ttv2_params =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

        ttv2_params.weight = 4f;

        total_value.setLayoutParams(ttv2_params);
        total_value.setTextColor(spannableTotalColor);
        total_value.setTextSize(15);
        total_value.setTypeface(boldTypeFace);
        total_value.setGravity(Gravity.END);
        total_value.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        // Formatted the same way as the fee values, including the comma-to-period replacement.
        total_value.setText(currencyFormatter.format(total_fees).replace(",", "."));

        total_LL.addView(total_title);
        total_LL.addView(total_value);
        fees_LL.addView(total_LL);

        line = new View(parentActivity);

        line.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 2));

        line.setPadding(10, 0, 10, 0);
        line.setBackgroundColor(lineColor);
        fees_LL.addView(line);

        // Hides the activity's mask once the whole view has been filled.
        BuyConfirmAndThankyouActivity.showMask(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Returns false for a null array, or at the first permission not yet granted. For each granted
     * permission passed before that point, it enables the confirm button and starts a
     * last-location request, so with both granted these side effects run twice.
     */
    private boolean hasPermissions(String[] PERMISSIONS)
    {
        if (PERMISSIONS != null)
        {
            for (String permission: PERMISSIONS)
            {
                if (ContextCompat.checkSelfPermission(parentActivity, permission)
                        != PackageManager.PERMISSION_GRANTED)
                {
                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);

                    return false;
                }

                Log.d("PERMISSIONS", "Permission already granted: " + permission);

                BuyConfirmAndThankyouActivity.confirmButton.setEnabled(true);

                // The success listener is tied to the activity's lifecycle. A null location,
                // meaning no cached fix, leaves currentLocation at its previous value.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(parentActivity, (location) ->
                {
                    if (location != null)
                    {
                        BuyConfirmAndThankyouActivity.currentLocation =
                                new LatLng(location.getLatitude(),location.getLongitude());
                    }
                });
            }

            return true;
        }

        return false;
    }

    /**
     * Launches the request when any permission is missing; the result is handled by the callback
     * registered in onViewCreated. When all are granted, the work in the else branch repeats what
     * hasPermissions already did during its check.
     */
    private void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher)
    {
        if(!hasPermissions(PERMISSIONS))
        {
            multiplePermissionLauncher.launch(PERMISSIONS);
        }
        else
        {
            Log.d("PERMISSIONS", "All permissions are already granted");

            BuyConfirmAndThankyouActivity.confirmButton.setEnabled(true);

            mFusedLocationClient.getLastLocation().addOnSuccessListener(parentActivity, (location) ->
            {
                if (location != null)
                {
                    BuyConfirmAndThankyouActivity.currentLocation = new LatLng(location.getLatitude(),location.getLongitude());
                }
            });
        }
    }
}
