/*
 * Adapter for the accounts a support staff member can be given: each row inflates the given
 * layout, shows the entity name in R.id.role and the account name in the CheckedTextView
 * R.id.itemselected.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

import za.co.talderex.priviro.types.SupportStaffAccountType;

/**
 * The accounts a support staff member can be given, each as "entity - account" with a tick the
 * fragment reads back.
 */
public class SupportStaffAccountAdapter extends ArrayAdapter<SupportStaffAccountType> {
    private final int resource;

    public SupportStaffAccountAdapter(Context context, int resource, List<SupportStaffAccountType> accounts) {
        super(context, resource, accounts);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        // getItem indexes the list passed to the constructor, so position is that list's index;
        // getView sets only the two texts.
        SupportStaffAccountType account = getItem(position);
        ((TextView) convertView.findViewById(R.id.role)).setText(account.getEntityName());
        ((CheckedTextView) convertView.findViewById(R.id.itemselected)).setText(account.getAccountName());
        return convertView;
    }
}
