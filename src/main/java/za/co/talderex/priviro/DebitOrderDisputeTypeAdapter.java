/*
 * Lists DisputeTypes in a spinner, showing getValue() for each in both the selected view and the
 * dropdown instead of the enum's default text. The row layouts' root must be a TextView for the
 * casts.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.talderex.priviro.enums.DisputeTypes;

/**
 * Spinner of the reasons a debit order can be disputed, each shown by its text.
 */
public class DebitOrderDisputeTypeAdapter extends ArrayAdapter<DisputeTypes> {

    public DebitOrderDisputeTypeAdapter(Context context, int resource, List<DisputeTypes> disputeTypes) {
        super(context, resource, disputeTypes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getValue());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows use the layout set with setDropDownViewResource, or the main one if none
        // was set, and get the same label.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getValue());
        return view;
    }
}
