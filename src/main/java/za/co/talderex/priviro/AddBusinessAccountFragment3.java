package za.co.talderex.priviro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;

/**
 * Card page of the add-business flow (the two card lines and whether the card is delivered). The
 * activity leaves Next off when the page opens: a choice of delivery turns it on ("Don't want
 * card" at once, delivery once line 1 holds text). The activity's validate() reads the card lines.
 */
public class AddBusinessAccountFragment3 extends Fragment {
    private static final String PARAM_CONTENT_VIEW = "content_view";

    private SharedAddBusinessViewModel model;
    private ZeroAddBusinessRequest request;

    public static AddBusinessAccountFragment3 create(Bundle args) {
        AddBusinessAccountFragment3 fragment = new AddBusinessAccountFragment3();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW, R.layout.fragment_addbusiness_page_3), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        model = new ViewModelProvider(requireActivity()).get(SharedAddBusinessViewModel.class);
        request = model.getRequest().getValue();

        EditText line1 = view.findViewById(R.id.card_line1_edit);
        EditText line2 = view.findViewById(R.id.card_line2_edit);
        TextView shown1 = view.findViewById(R.id.card_line1);
        TextView shown2 = view.findViewById(R.id.card_line2);
        line1.setText(request.getCard().getCardLine1() != null ? request.getCard().getCardLine1()
                : (request.getTradingAs() == null || request.getTradingAs().isEmpty() ? request.getRegisteredName() : request.getTradingAs()).toUpperCase());
        line2.setText(request.getCard().getCardLine2());
        line1.addTextChangedListener(new ChangedWatcher(text -> cardLine(line1, shown1, text)));
        line2.addTextChangedListener(new ChangedWatcher(text -> cardLine(line2, shown2, text)));
        shown1.setText(line1.getText());
        shown2.setText(line2.getText());
        request.getCard().setCardLine1(line1.getText().toString());
        request.getCard().setCardLine2(line2.getText().toString());
        // The card's picture is the business's logo file, if one was chosen (AddCardTask sends the
        // file); no picture is an empty one (the confirmation page draws the bytes)
        if (request.getCard().getImage().getImageId() == null) request.getCard().getImage().setImageId(request.getLogoFile());
        if (request.getCard().getImage().getImageBytes() == null) request.getCard().getImage().setImageBytes(new byte[0]);

        // "Please select", "Don't want card", then courier delivery with its fee (from the card query)
        String fee = "";
        if (AddBusinessAccountActivity.feeInformations != null) {
            for (FeeInformation info : AddBusinessAccountActivity.feeInformations) {
                if (info.getFeeName() != null && info.getFeeName().toLowerCase().contains("metro") && info.getValue() != null)
                    fee = String.format(" (R%.2f)", info.getValue());
            }
        }
        List<String> options = new ArrayList<>();
        options.add("Please select");
        options.add("Don't want card");
        options.add("Courier to business address" + fee);
        Spinner delivery = view.findViewById(R.id.cardDeliveryOption);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), R.layout.layout_custom_spinner, android.R.id.text1, options);
        adapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
        delivery.setAdapter(adapter);
        if (CardDeliveryMethod.METRO.equals(request.getCard().getCardDeliveryMethod())) delivery.setSelection(2);
        else if (request.getCardDropdownOption() == 1) delivery.setSelection(1);
        delivery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                request.getCard().setCardDeliveryMethod(position == 2 ? CardDeliveryMethod.METRO : CardDeliveryMethod.NONE);
                request.setCardDropdownOption(position);
                model.select(request);
                AddBusinessAccountActivity.mCreateBtn.setEnabled(position == 1
                        || (position == 2 && line1.getText().length() > 0));
                AddBusinessAccountActivity.updateIndicators(2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The shared loading mask (shown when the activity changes pages) is hidden once the page is up
        AddBusinessAccountActivity.loading_Mask.postDelayed(() -> AddBusinessAccountActivity.loading_Mask.setVisibility(View.GONE), 200);
    }

    /** A card line typed: shown on the card and kept in the request's card. */
    private void cardLine(EditText field, TextView shown, String text) {
        shown.setText(text);
        if (field.getId() == R.id.card_line1_edit) {
            request.getCard().setCardLine1(text);
            if (request.getCard().getCardDeliveryMethod() != CardDeliveryMethod.NONE)
                AddBusinessAccountActivity.mCreateBtn.setEnabled(!text.isEmpty());
        } else {
            request.getCard().setCardLine2(text);
        }
        model.select(request);
    }
}
