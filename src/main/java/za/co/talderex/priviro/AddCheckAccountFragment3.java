/*
 * Shows and edits the card delivery details kept in the activity's static cardObject.
 * onViewCreated fills a one-item delivery option spinner with the card's delivery method text, and
 * fills the four address fields from the card's delivery address. It then adds watchers that write
 * every edit back into that same address object. The fourth field shows postal code and province
 * joined as "code, province" and splits them apart again on each edit.
 */
package za.co.talderex.priviro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Collections;

import za.co.torbeto.phoenix.common.global.account.dto.Address;

/**
 * Card page of the add-cheque-account flow: the delivery option chosen on the card design page, the
 * card's delivery address (complex, street, suburb, "code, province") and the card PIN. Address edits
 * go into the shared card, which the activity checks before going on; it reads the PIN itself.
 */
public class AddCheckAccountFragment3 extends Fragment {
    private static final String PARAM_CONTENT_VIEW = "content_view";

    public static AddCheckAccountFragment3 create(Bundle args) {
        AddCheckAccountFragment3 fragment = new AddCheckAccountFragment3();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes only from the "content_view" argument; this page has no default layout,
        // so the caller must supply one.
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Address address = AddCheckAccountActivity.cardObject.getDeliveryAddress();
        Spinner option = view.findViewById(R.id.cardDeliveryOption);
        // The spinner holds only the option already chosen on the card design page, so it shows
        // that choice rather than offering alternatives.
        option.setAdapter(new CardCollectionRegisterAdapter(requireActivity(), R.layout.layout_custom_spinner,
                Collections.singletonList(AddCheckAccountActivity.cardObject.getCardDeliveryMethod().getText())));

        TextView complex = view.findViewById(R.id.selected_delivery_address_1);
        TextView street = view.findViewById(R.id.selected_delivery_address_2);
        TextView suburb = view.findViewById(R.id.selected_delivery_address_3);
        TextView codeAndProvince = view.findViewById(R.id.selected_delivery_address_4);
        complex.setText(address.getComplex());
        street.setText(address.getStreet());
        suburb.setText(address.getSuburb());
        // The combined line is filled only when at least one part is present: code "0181" with no
        // province shows "0181, ", and when both are empty the field stays blank.
        if (!TextUtils.isEmpty(address.getCode()) || !TextUtils.isEmpty(address.getProvince()))
            codeAndProvince.setText(String.format("%s, %s", TextUtils.isEmpty(address.getCode()) ? "" : address.getCode(),
                    TextUtils.isEmpty(address.getProvince()) ? "" : address.getProvince()));

        // The watchers are added after the texts are set, so filling the views does not rewrite
        // the address.
        complex.addTextChangedListener(new ChangedWatcher(text -> address.setComplex(text.trim())));
        street.addTextChangedListener(new ChangedWatcher(text -> address.setStreet(text.trim())));
        suburb.addTextChangedListener(new ChangedWatcher(text -> address.setSuburb(text.trim())));
        codeAndProvince.addTextChangedListener(new ChangedWatcher(text -> {
            // Splitting at the first comma only, with a limit of 2, keeps any later commas inside
            // the province. "0181, North" gives code "0181" and province "North", while "0181"
            // alone clears the province to "".
            String[] parts = text.split(",", 2);
            address.setCode(parts[0].trim());
            address.setProvince(parts.length > 1 ? parts[1].trim() : "");
        }));
    }
}
