package za.co.talderex.priviro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;

import za.co.talderex.priviro.types.SharedCardUpdateModel;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.card.dto.TwoFactorAuthoriserDesignate;
import za.co.torbeto.phoenix.common.global.card.dto.UpdateCardSettingsRequest;

/**
 * The card settings page: the card's subscriptions (ticked = active) and its two-factor
 * authoriser designate. It shows the request the activity publishes through SharedCardUpdateModel;
 * the activity reads the ticks back from the list when the user presses Update.
 */
public class CardSettingsFragment extends Fragment {
    private static final String PARAM_CONTENT_VIEW = "content_view";

    public static CardSettingsFragment create(Bundle args) {
        CardSettingsFragment fragment = new CardSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedCardUpdateModel model = new ViewModelProvider(requireActivity()).get(SharedCardUpdateModel.class);
        UpdateCardSettingsRequest request = model.getData().getValue();
        if (request == null) {
            return;
        }
        ListView subscriptions = view.findViewById(R.id.subscriptions);
        subscriptions.setAdapter(new SubscriptionsAdapter(requireActivity(), R.layout.list_card_subscription,
                request.getCardSubscriptions() != null ? request.getCardSubscriptions() : new ArrayList<>()));

        TwoFactorAuthoriserDesignate designate = request.getTwoFactorAuthoriserDesignate();
        if (designate != null) {
            ((TextView) view.findViewById(R.id.support1_title)).setText(designate.getName());
            ((TextView) view.findViewById(R.id.support1_phone)).setText(designate.getPhoneNumber());
        }
        // The authoriser's row opens the staff dialog in its 2FA form; the one chosen comes back through
        // CardSettingsActivity.addButtonClicked, which publishes it in the model: an edit to save with Update.
        view.findViewById(R.id.support1).setOnClickListener(row -> {
            UpdateCardSettingsRequest current = model.getData().getValue();
            TwoFactorAuthoriserDesignate shown = current != null ? current.getTwoFactorAuthoriserDesignate() : null;
            Bundle arguments = new Bundle();
            arguments.putInt(PARAM_CONTENT_VIEW, R.layout.layout_addstaff_fragment);
            arguments.putSerializable("businessType", BusinessType.NOT_USED);
            if (shown != null) {
                arguments.putString("name", shown.getName());
                arguments.putString("phone", shown.getPhoneNumber());
            }
            AddOwnerStaffFragment.create(arguments).show(getParentFragmentManager(), shown != null ? "edit_2fa_designate" : "add_2fa_designate");
        });
        model.getData().observe(getViewLifecycleOwner(), changed -> {
            if (changed.getTwoFactorAuthoriserDesignate() != designate) edited();
        });
    }

    /** A changed subscription or authoriser: the activity offers Update and asks before leaving unsaved. */
    static void edited() {
        CardSettingsActivity.thisActivity.dirty = true;
        CardSettingsActivity.submitButton.setText("Update");
    }
}
