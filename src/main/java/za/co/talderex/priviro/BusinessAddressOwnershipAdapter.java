/*
 * Lets ArrayAdapter inflate and recycle rows, then replaces the text it set from each constant
 * with that constant's getText, for both the closed spinner and its drop-down.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import za.co.torbeto.phoenix.common.global.customer.enums.BusinessAddressOwnership;

/**
 * Spinner adapter showing each BusinessAddressOwnership's text rather than its constant name.
 * The row layout's root is the TextView.
 */
public class BusinessAddressOwnershipAdapter extends ArrayAdapter<BusinessAddressOwnership> {

    public BusinessAddressOwnershipAdapter(Context context, int resource, BusinessAddressOwnership[] ownerships) {
        super(context, resource, ownerships);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super has already set the constant's default text; it is replaced right after.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getText());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Same replacement for drop-down rows, which would otherwise show the constant names.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getText());
        return view;
    }
}
