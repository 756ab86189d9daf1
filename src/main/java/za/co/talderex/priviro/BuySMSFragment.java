/*
 * Builds the SMS-bundle form from its arguments: a serialized product, JSON lists of providers and
 * product items, and, when editing, a stored item. It offers the product's providers and, once a
 * provider is picked, those of the product's bundles whose ids start with that provider's code;
 * choosing a bundle writes its price into the amount field. Each amount change is copied into
 * AddBuyItemActivity's schedule amount view. The bundle spinner gets an adapter only from a
 * provider selection, so it stays empty while "Please select" is chosen.
 */
package za.co.talderex.priviro;

import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.TypeOfCountry;
import za.co.talderex.priviro.types.ZeroBuyProductItem;
import za.co.talderex.priviro.types.ZeroBuyProviders;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProduct;
import za.co.torbeto.phoenix.common.global.buy.enums.BuyProvider;

/**
 * The SMS-bundle step of AddBuyItemActivity: recipient number, provider and bundle. The bundle's
 * price fills the read-only amount. AddBuyItemActivity reads the views by id on submit.
 */
public class BuySMSFragment extends Fragment {
    private EditText cellNumber;
    private Spinner provider;
    private Spinner productItems;
    private EditText amount;

    /**
     * Arguments must hold "item", "buyProviders" and "buyProductItems"; onViewCreated reads them
     * through requireArguments.
     */
    public static BuySMSFragment newInstance(Bundle arguments) {
        BuySMSFragment fragment = new BuySMSFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_buy_sms, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cellNumber = view.findViewById(R.id.recipient_phone);
        Spinner phoneCountry = view.findViewById(R.id.recipientphone_country);
        provider = view.findViewById(R.id.provider);
        productItems = view.findViewById(R.id.product);
        amount = view.findViewById(R.id.single_amount);
        Bundle args = requireArguments();

        // From Tiramisu on, the typed getSerializable is used; older releases use the untyped one
        // and cast.
        BuyProduct product = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? args.getSerializable("item", BuyProduct.class) : (BuyProduct) args.getSerializable("item");
        // Both JSON strings must be present and hold lists, because the loops below iterate over
        // them.
        List<BuyProvider> allProviders = GsonHelper.customGson.fromJson(args.getString("buyProviders"),
                new TypeToken<ArrayList<BuyProvider>>() {}.getType());
        List<ZeroBuyProductItem> allProductItems = GsonHelper.customGson.fromJson(args.getString("buyProductItems"),
                new TypeToken<ArrayList<ZeroBuyProductItem>>() {}.getType());
        // Editing: the stored item names the provider (characters 0-1 of its product item id) and
        // the bundle.
        BuyItem buyItem = null;
        // Present only when editing; otherwise buyItem stays null and no field is preset.
        if (args.containsKey("buyItem"))
            buyItem = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? args.getSerializable("buyItem", BuyItem.class) : (BuyItem) args.getSerializable("buyItem");

        // Countries, with the logged in user's dialling code selected; the spinner stays hidden.
        String[] countryNames = getResources().getStringArray(R.array.countries);
        // The three resource arrays are read side by side by index, so they must have the same
        // length and order.
        TypedArray countryFlags = getResources().obtainTypedArray(R.array.country_flags);
        String[] countryIdds = getResources().getStringArray(R.array.country_idds);
        List<TypeOfCountry> countries = new ArrayList<>();
        int countryPosition = 0;
        for (int i = 0; i < countryNames.length; i++) {
            TypeOfCountry country = new TypeOfCountry();
            country.setCountryText(countryNames[i]);
            country.setFlagResourceID(countryFlags.getResourceId(i, 0));
            // Each idd entry must parse as an int, or NumberFormatException ends the setup.
            country.setIdd(Integer.parseInt(countryIdds[i]));
            countries.add(country);
            // Needs a logged-in user; the last country with a matching code wins, and no match
            // leaves position 0.
            if (country.getIdd() == AccountsActivity.loggedInUser.getIdd()) countryPosition = i;
        }
        // Released once the flag ids are read, as TypedArray requires.
        countryFlags.recycle();
        phoneCountry.setAdapter(new CountryFlagOnlyAdapter(requireActivity(), R.layout.layout_country_spinner, countries));
        phoneCountry.setSelection(countryPosition);
        phoneCountry.setVisibility(View.GONE);

        // Providers this product offers, sorted by name, after a "Please select" entry.
        List<ZeroBuyProviders> providers = new ArrayList<>();
        // Keeps only providers the product lists; the test uses contains, so it relies on
        // BuyProvider's equals.
        for (BuyProvider p : allProviders)
            if (product.getProviders().contains(p)) providers.add(new ZeroBuyProviders(p.getCode(), p.getText(), p.getVpsName()));
        // Sorted before the placeholder is inserted, so "Please select" stays first, at position
        // 0.
        Collections.sort(providers, (o1, o2) -> o1.getName().compareTo(o2.getName()));
        providers.add(0, new ZeroBuyProviders("", "Please select", ""));
        int providerPosition = 0;
        if (buyItem != null) {
            cellNumber.setText(buyItem.getPhoneNumber());
            // The length test excludes the placeholder, whose empty code would match any id; among
            // real matches the last one wins.
            for (int i = 0; i < providers.size(); i++)
                if (buyItem.getBuyProductItemId().startsWith(providers.get(i).getProviderCode())
                        && providers.get(i).getProviderCode().length() > 0) providerPosition = i;
        }
        provider.setAdapter(new BuyProviderAdapter(requireActivity(), R.layout.layout_custom_spinner, providers));
        provider.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        // Position 0, the placeholder, when not editing or when no provider code prefixes the
        // stored id.
        provider.setSelection(providerPosition);

        // Bundles of this product: characters 2-3 of the product item id are the product code.
        List<ZeroBuyProductItem> bundles = new ArrayList<>();
        // Every product item id must have at least four characters, or substring throws; for an id
        // "XY07" the provider code is "XY" and the product code "07".
        for (ZeroBuyProductItem item : allProductItems)
            if (item.getBuyProductItemId().substring(2, 4).equals(product.getProductCode())) bundles.add(item);
        // Final copy for the listener; it is null when adding, which matches no bundle, so the
        // first bundle in sorted order is chosen.
        final String editedProductItemId = buyItem == null ? null : buyItem.getBuyProductItemId();
        provider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
                String code = ((ZeroBuyProviders) adapterView.getSelectedItem()).getProviderCode();
                // Picking the placeholder returns early and leaves the bundle spinner as it was.
                if (code.length() == 0) return;
                List<ZeroBuyProductItem> products = new ArrayList<>();
                // Narrows the product's bundles to those whose ids start with the selected
                // provider's code.
                for (ZeroBuyProductItem item : bundles)
                    if (item.getBuyProductItemId().startsWith(code)) products.add(item);
                Collections.sort(products, (p1, p2) -> p1.getName().compareTo(p2.getName()));
                int productIndex = 0;
                for (int i = 0; i < products.size(); i++)
                    if (products.get(i).getBuyProductItemId().equals(editedProductItemId)) productIndex = i;
                // A new adapter each time, so switching provider replaces the whole bundle list.
                productItems.setAdapter(new BuyProductAdapter(requireActivity(), R.layout.layout_custom_spinner, products));
                productItems.setPopupBackgroundResource(R.drawable.spinner_popup_background);
                productItems.setSelection(productIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The bundle's price is the amount; it cannot be edited here.
        productItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
                ZeroBuyProductItem selected = (ZeroBuyProductItem) adapterView.getSelectedItem();
                // Disabled on each selection, so the price cannot be typed over.
                amount.setEnabled(false);
                // Same locale rule as the other amounts: dialling code 27 picks en-ZA, anything
                // else the device locale; it needs a logged-in user.
                NumberFormat format = NumberFormat.getCurrencyInstance(
                        AccountsActivity.loggedInUser.getIdd() == 27 ? new Locale("en", "ZA") : Locale.getDefault());
                format.setMaximumFractionDigits(2);
                format.setMinimumFractionDigits(2);
                // FLOOR drops extra digits instead of rounding, so 12.349 shows as 12.34.
                format.setRoundingMode(RoundingMode.FLOOR);
                // Only a positive price is shown, and null or zero clears the field; commas become
                // dots and spaces are removed, so "1 234,50" becomes "1234.50".
                if (selected.getAmount() != null && selected.getAmount().compareTo(BigDecimal.ZERO) > 0)
                    amount.setText(format.format(selected.getAmount()).replace(",", ".").replace(" ", ""));
                else
                    amount.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Mirrors the amount into the activity's static view; any exception there,
                    // such as that view being null, is ignored, so typing here never fails.
                    AddBuyItemActivity.scheduleAmount.setText(s);
                } catch (Exception exception) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
