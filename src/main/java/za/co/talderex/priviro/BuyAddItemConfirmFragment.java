/*
 * Shows a read-only confirmation screen for adding or changing a buy item, built entirely from the
 * fragment's arguments. onAttach keeps the host activity and the argument bundle. onCreateView
 * picks a light or dark colour set from the "theme" preference and inflates the layout.
 * onViewCreated decodes the JSON and serializable arguments, then fills in the provider name,
 * logo, recipient, meter number, total and notification summary, with the product code in the
 * "product" argument deciding which fields and which logo appear.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.talderex.priviro.types.ZFees;
import za.co.talderex.priviro.types.ZeroBuyProductItem;
import za.co.talderex.priviro.types.ZeroBuyProviders;
import za.co.torbeto.phoenix.common.global.buy.dto.AddOrEditBuyItemRequest;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProduct;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProductItem;
import za.co.torbeto.phoenix.common.global.buy.enums.BuyProvider;
import za.co.torbeto.phoenix.common.global.recipients.AccountStaffAndAccount;

public class BuyAddItemConfirmFragment extends Fragment {
    private static final String TAG = "BuyAirtime";
    /**
     * Holds the instance most recently made by newInstance.
     */
    private static BuyAddItemConfirmFragment thisFragment = null;
    private int colorFormImgTint, colorTextTint;
    private int lineColor, toolbarImgTint, colorImgTintDisabled;
    private int spannableTextColor, spannableTotalColor;
    private int redColor;
    private AddBuyItemActivity parentActivity;
    private Bundle args;

    private List<AccountStaffAndAccount> availableStaffAccounts = new ArrayList<>();

    private TypeOfUser loggedInUser;

    public BuyAddItemConfirmFragment() {
    }

    /**
     * Creates the fragment with the given bundle as its arguments, which onViewCreated later reads
     * by key; the instance is also kept in thisFragment.
     */
    public static BuyAddItemConfirmFragment newInstance(Bundle paramBundle) {
        thisFragment = new BuyAddItemConfirmFragment();
        thisFragment.setArguments(paramBundle);

        return thisFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AddBuyItemActivity; any other host throws
        // ClassCastException here.
        parentActivity = (AddBuyItemActivity) context;
        // Caching the bundle here lets onViewCreated read it, since onAttach runs before the view
        // callbacks.
        args = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Only the exact value "LIGHT" selects the light palette; a missing preference defaults to
        // "DARK", and any other value also falls into the dark branch.
        String theme = prefs.getString("theme", "DARK");

        // The colours go into fields instead of being applied here because the views exist only
        // after inflation; onViewCreated uses colorFormImgTint to tint the clock icon.
        if (theme.equals("LIGHT")) {
            colorFormImgTint = ContextCompat.getColor(getActivity(), R.color.colorFormImagesLight);
            colorTextTint = ContextCompat.getColor(getActivity(), R.color.colorToolbarTextLight);
            lineColor = ContextCompat.getColor(getActivity(), R.color.colorEditTextTextLight);
            spannableTextColor = ContextCompat.getColor(getActivity(), R.color.colorEditTextTextLight);
            spannableTotalColor = ContextCompat.getColor(getActivity(), R.color.colorEditTextTextLight);
            redColor = ContextCompat.getColor(getActivity(), R.color.colorRed);

            toolbarImgTint = ContextCompat.getColor(getActivity(), R.color.colorToolbarIconsLight);
        } else {
            colorFormImgTint = ContextCompat.getColor(getActivity(), R.color.colorFormImagesDark);
            colorTextTint = ContextCompat.getColor(getActivity(), R.color.colorToolbarTextDark);
            lineColor = ContextCompat.getColor(getActivity(), R.color.colorEditTextTextDark);
            spannableTextColor = ContextCompat.getColor(getActivity(), R.color.colorEditTextTextDark);
            spannableTotalColor = ContextCompat.getColor(getActivity(), R.color.colorEditTextTextDark);
            redColor = ContextCompat.getColor(getActivity(), R.color.colorLightRed);

            toolbarImgTint = ContextCompat.getColor(getActivity(), R.color.colorToolbarIconsDark);

        }

        return layoutInflater.inflate(R.layout.fragment_add_buy_item_confirm, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_small_clock);

        TextView providerName = (TextView) view.findViewById(R.id.provider_name);
        TextView to_tile_title = (TextView) view.findViewById(R.id.to_tile_title);
        TextView item_total = (TextView) view.findViewById(R.id.item_total);

        TextView item_meterno = (TextView) view.findViewById(R.id.item_meterno);
        TextView itemmeterno_label = (TextView) view.findViewById(R.id.itemmeterno_label);
        TextView item_recipient = view.findViewById(R.id.item_recipient);
        TextView item_recipient_label = view.findViewById(R.id.item_recipient_label);
        TextView notification_mainnote = (TextView) view.findViewById(R.id.notification_mainnote);

        // Tint the clock icon
        DrawableCompat.setTint(drawable, colorFormImgTint);

        // Each TypeToken captures a generic list type so Gson can rebuild the typed list from the
        // JSON string stored under the matching argument key.
        Type type = new TypeToken<ArrayList<ZFees>>() {
        }.getType();
        List<ZFees> fees;
        fees = GsonHelper.customGson.fromJson(args.getString("fees"), type);

        type = new TypeToken<ArrayList<BuyProvider>>() {
        }.getType();
        List<BuyProvider> buyProviders = GsonHelper.customGson.fromJson(args.getString("buyProviders"), type);


        type = new TypeToken<ArrayList<ZeroBuyProductItem>>() {
        }.getType();
        List<ZeroBuyProductItem> buyProductItems = GsonHelper.customGson.fromJson(args.getString("buyProductItems"), type);

        type = new TypeToken<ArrayList<BuyProduct>>() {
        }.getType();
        List<BuyProduct> buyProducts = GsonHelper.customGson.fromJson(args.getString("buyProducts"), type);

        type = new TypeToken<ArrayList<AccountStaffAndAccount>>() {
        }.getType();
        this.availableStaffAccounts = GsonHelper.customGson.fromJson(args.getString("relationshipBankers"), type);

        ProfileAccount fromAc;
        BuyProduct buyProduct;
        AddOrEditBuyItemRequest request;

        // Android 13 (TIRAMISU) added type-checked getSerializable and getParcelable overloads;
        // older versions fall back to the untyped calls with a cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            fromAc = args.getSerializable("fromAccount", ProfileAccount.class);
            buyProduct = args.getSerializable("product", BuyProduct.class);
            request = args.getSerializable("request", AddOrEditBuyItemRequest.class);
        } else {
            fromAc = (ProfileAccount) args.getSerializable("fromAccount");
            buyProduct = (BuyProduct) args.getSerializable("product");
            request = (AddOrEditBuyItemRequest) args.getSerializable("request");
        }
        // request is used without a null check, so the "request" argument must always be present.
        BuyItem buyItem = request.getBuyItem();

        // Stays empty when no product item matches the buy item's id, so the non-AT provider codes
        // would then show a blank heading.
        String itemTypeName = "";

        for (BuyProductItem b : buyProductItems) {
            if (b.getBuyProductItemId().equals(buyItem.getBuyProductItemId())) {
                itemTypeName = b.getName();
                break;
            }
        }

        // The meter fields start hidden, and only the EL branch shows them again.
        item_meterno.setVisibility(View.GONE);
        itemmeterno_label.setVisibility(View.GONE);

        // The replace changes the title only when the layout text contains "Confirm adding";
        // otherwise the title stays as it is.
        if (getArguments().getBoolean("updateMode", false)) {
            TextView confirm_title = (TextView) view.findViewById(R.id.confirm_title);

            String oldVal = confirm_title.getText().toString();
            String newVal = oldVal.replace("Confirm adding", "Confirm changing");
            confirm_title.setText(newVal);
        }

        BitmapDrawable buyBmp = null;

        // Four product codes share this path: the "provider" argument is read as a
        // ZeroBuyProviders, and its provider code picks the logo.
        if (buyProduct.getProductCode().equals("AT") || buyProduct.getProductCode().equals("DA") || buyProduct.getProductCode().equals("SM") || buyProduct.getProductCode().equals("BU")) {
            ZeroBuyProviders buyProvider;
            Bitmap bitmap;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                buyProvider = args.getParcelable("provider", ZeroBuyProviders.class);
            } else {
                buyProvider = args.getParcelable("provider");
            }

            // For AT the phone number itself becomes the heading and the separate recipient row is
            // hidden. The other three codes show the matching product item name as the heading and
            // the phone number under a "For" label.
            if (buyProduct.getProductCode().equals("AT")) {
                providerName.setText(String.format("%s", buyItem.getPhoneNumber()));

                item_recipient.setVisibility(View.GONE);
                item_recipient_label.setVisibility(View.GONE);
            } else {
                providerName.setText(String.format("%s", itemTypeName.trim()));
                item_recipient.setText(buyItem.getPhoneNumber());
                item_recipient_label.setText("For");
            }
            Log.w(TAG, "Provider code: " + buyProvider.getProviderCode());
            // The code is trimmed before matching; a code outside the four cases leaves buyBmp
            // null, so no logo bitmap is made.
            switch (buyProvider.getProviderCode().trim()) {
                case "MT":
                    bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_mtn_logo));
                    buyBmp = new BitmapDrawable(getResources(), bitmap);
                    break;
                case "VC":
                    bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_vodacom_logo));
                    buyBmp = new BitmapDrawable(getResources(), bitmap);
                    break;
                case "TK":
                    bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_telkom_logo));
                    buyBmp = new BitmapDrawable(getResources(), bitmap);
                    break;
                case "CC":
                    bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_cellc_logo));
                    buyBmp = new BitmapDrawable(getResources(), bitmap);
                    break;
            }
        } else if (buyProduct.getProductCode().equals("EL")) {
            //Electricity
            Bitmap bm = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_electricity_pylon));
            buyBmp = new BitmapDrawable(getResources(), bm);

            // Here the same "provider" key is read as a ZeroBuyProductItem, so the caller must
            // store that type for this product code.
            ZeroBuyProductItem buyProvider;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                buyProvider = args.getParcelable("provider", ZeroBuyProductItem.class);
            } else {
                buyProvider = args.getParcelable("provider");
            }
            providerName.setText(buyProvider.getName());
            itemmeterno_label.setVisibility(View.VISIBLE);
            item_meterno.setVisibility(View.VISIBLE);

            // The recipient row shows the phone number under a string-resource label, and the
            // meter row, made visible above, carries the meter number.
            item_recipient_label.setText(parentActivity.getResources().getString(R.string.buy_confirm_titlea));
            item_recipient.setText(String.format("%s", buyItem.getPhoneNumber()));
            item_meterno.setText(buyItem.getMeterNumber());
        }

        // For a product code that neither branch handles, buyBmp stays null and the logo view
        // receives a null drawable.
        Drawable dr = buyBmp;
        DrawableCompat.wrap(dr);

        final TileImageView logoView = (TileImageView) view.findViewById(R.id.buyLogo);
        logoView.clearImage();
        logoView.setScaleX(1.0f);
        logoView.setScaleY(1.0f);
        logoView.setImageDrawable(dr);
        // With MATCH_PARENT width and CENTER_CROP, the bitmap is scaled to fill the tile and any
        // overflow is cropped.
        logoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        to_tile_title.setText(buyItem.getName());

        BigDecimal totalAmount = BigDecimal.ZERO;
        // Only fixed-price products get a listed amount, and EL and AT always show "Own amount".
        // For example, a matching item with amount 25 gets a formatted price.
        if (!buyProduct.getProductCode().equals("EL") && !buyProduct.getProductCode().equals("AT")) {

            // Find the price for the selected buy product
            for (int i = 0; i < buyProductItems.size(); i++) {
                if (Objects.equals(buyProductItems.get(i).getBuyProductItemId(), buyItem.getBuyProductItemId())) {
                    totalAmount = buyProductItems.get(i).getAmount();
                    break;
                }
            }

            // A zero amount, which is also the result when no item id matches, is shown as an open
            // amount.
            if (totalAmount.compareTo(BigDecimal.ZERO) != 0) {
                Locale locale = Locale.getDefault();
                if (AccountsActivity.loggedInUser.getIdd() == 27) // South Africa use ZAR
                    locale = new Locale("en", "ZA");

                // Two fraction digits are forced, so an amount of 25 gets two decimals. Replacing
                // every comma turns a comma decimal separator into a dot.
                NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
                nf.setMaximumFractionDigits(2);
                nf.setMinimumFractionDigits(2);
                item_total.setText(nf.format(totalAmount).replace(",", "."));
            } else {
                item_total.setText("Own amount");
            }
        } else {
            item_total.setText("Own amount");
        }

        // Both notify fields must be non-null strings, and an empty one means that channel is off.
        // With an email E and a phone P the text is "email to E", a newline, then "SMS to P"; with
        // only P it is just "SMS to P".
        if (buyItem.getNotifyEmail().length() != 0 || buyItem.getNotifyPhoneNumber().length() != 0) {
            String notifyMethods = "";

            if (buyItem.getNotifyEmail().length() > 0 ) {
                notifyMethods = String.format("email to %s", buyItem.getNotifyEmail());
            }

            if (buyItem.getNotifyPhoneNumber().length() > 0) {
                if (notifyMethods.length() > 0) {
                    notifyMethods = String.format("%s\n", notifyMethods);
                }
                notifyMethods = String.format("%sSMS to %s", notifyMethods, buyItem.getNotifyPhoneNumber());

            }

            notification_mainnote.setText(notifyMethods);


        } else {
            notification_mainnote.setText("No notifications will be sent");
        }
    }
}
