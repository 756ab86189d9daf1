package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import za.co.torbeto.phoenix.common.global.card.dto.CardSubscription;

/**
 * Lists a card's merchant subscriptions, each with a checkbox for whether it stays active. A tick
 * is written straight back into the row's CardSubscription, so a row view built later (as the
 * update reads them) shows the same state.
 */
public class SubscriptionsAdapter extends ArrayAdapter<CardSubscription> {
    private final int resource;

    public SubscriptionsAdapter(Context context, int resource, List<CardSubscription> subscriptions) {
        super(context, resource, subscriptions);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        CardSubscription subscription = getItem(position);
        TextView name = convertView.findViewById(android.R.id.text1);
        CheckBox selected = convertView.findViewById(R.id.selected);
        name.setText(subscription.getMerchantName());
        selected.setOnCheckedChangeListener(null);
        selected.setChecked(subscription.isActive());
        selected.setOnCheckedChangeListener((button, checked) -> {
            subscription.setActive(checked);
            CardSettingsFragment.edited();
        });
        return convertView;
    }
}
