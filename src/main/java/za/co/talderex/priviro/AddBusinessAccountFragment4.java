/*
 * Binds the card delivery page to the add-business request held by SharedAddBusinessViewModel in
 * the activity's scope, so every page of the flow edits one shared request object. onViewCreated
 * reads the request once and marks the card's delivery address as a delivery address. It fills the
 * four text fields and the province spinner from that address, then attaches listeners that write
 * each edit back into the same address object. After every edit the whole request is republished
 * through model.select so observers see the change. The PIN is stored on the card only while both
 * PIN views agree.
 */
package za.co.talderex.priviro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Arrays;

import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.general.enums.AddressType;

/**
 * Card delivery page of the add-business flow: the delivery address typed (unit or complex,
 * street, suburb or city, postal code, province) and the card PIN, all kept in the request's card.
 * The activity's validate() reads the address from the request and the PIN views.
 */
public class AddBusinessAccountFragment4 extends Fragment {
    /**
     * Argument key for the layout resource to inflate; when the key is absent, the default page-4
     * layout is used.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    private SharedAddBusinessViewModel model;
    private ZeroAddBusinessRequest request;

    public static AddBusinessAccountFragment4 create(Bundle args) {
        AddBusinessAccountFragment4 fragment = new AddBusinessAccountFragment4();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW, R.layout.fragment_addbusiness_page_4), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ViewModel comes from the activity rather than this fragment, so the request is
        // shared with the other pages and outlives this page's view.
        model = new ViewModelProvider(requireActivity()).get(SharedAddBusinessViewModel.class);
        request = model.getRequest().getValue();
        // The listeners below change this address object in place, so it has to be the instance
        // the request's card holds.
        Address address = request.getCard().getDeliveryAddress();
        address.setAddressType(AddressType.DELIVERY);

        // The id array and the values array are parallel: index 0 is the complex, 1 the street, 2
        // the suburb and 3 the postal code, matching the setter the watcher picks by line.
        int[] fields = {R.id.selected_delivery_address_1, R.id.selected_delivery_address_2,
                R.id.selected_delivery_address_3, R.id.selected_delivery_address_4};
        String[] values = {address.getComplex(), address.getStreet(), address.getSuburb(), address.getCode()};
        for (int i = 0; i < fields.length; i++) {
            EditText field = view.findViewById(fields[i]);
            // The text is set before the watcher is added, so filling the field does not write
            // back or republish the request.
            field.setText(values[i]);
            int line = i;
            field.addTextChangedListener(new ChangedWatcher(typed -> {
                String text = typed.trim();
                if (line == 0) address.setComplex(text);
                else if (line == 1) address.setStreet(text);
                else if (line == 2) address.setSuburb(text);
                else address.setCode(text);
                model.select(request);
            }));
        }

        Spinner province = view.findViewById(R.id.del_province);
        String[] provinces = getResources().getStringArray(R.array.provinceVals);
        ArrayAdapter<String> adapter = new CustomStringTypeAdapter(requireActivity(), R.layout.layout_province_spinner, Arrays.asList(provinces));
        adapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
        province.setAdapter(adapter);
        // indexOf returns -1 when the stored province is not in the list, for example when it is
        // null or empty, and Math.max turns that into 0, the no-selection entry.
        province.setSelection(Math.max(0, Arrays.asList(provinces).indexOf(address.getProvince())));
        province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Position 0 is the no-selection entry
                address.setProvince(position > 0 ? provinces[position] : "");
                model.select(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The card PIN is kept once both PIN views hold the same five digits
        PinView pin = view.findViewById(R.id.cardPin);
        PinView confirm = view.findViewById(R.id.cardPinConfirm);
        int[] digits = {R.id.pin_0, R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4};
        for (PinView p : new PinView[]{pin, confirm}) {
            for (int d : digits) {
                ((EditText) p.findViewById(d)).addTextChangedListener(new ChangedWatcher(typed -> {
                    // Every keystroke in any of the ten digit boxes recomputes the PIN. "12345" in
                    // both views stores "12345", while "1234" or a mismatch sets the PIN to null,
                    // so an outdated PIN never survives a later edit.
                    request.getCard().setPin(pin.getPin().length() == 5 && pin.getPin().equals(confirm.getPin()) ? pin.getPin() : null);
                    model.select(request);
                }));
            }
        }
        // The shared loading mask (shown when the activity changes pages) is hidden once the page is up
        AddBusinessAccountActivity.loading_Mask.postDelayed(() -> AddBusinessAccountActivity.loading_Mask.setVisibility(View.GONE), 200);
    }
}
