/*
 * Fills a spinner with profile accounts, labelling both the closed row and each dropdown row with
 * the account's name. The base adapter inflates the given layout, whose root must be a TextView
 * for the casts below.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.talderex.priviro.types.ProfileAccount;

/**
 * Dropdown of the accounts a buy option can copy its details from, each shown by its name.
 */
public class CopyFromAdapter extends ArrayAdapter<ProfileAccount> {

    public CopyFromAdapter(Context context, int resource, List<ProfileAccount> accounts) {
        super(context, resource, accounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses the row and writes the item's toString text; that text
        // is then replaced by the account name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
