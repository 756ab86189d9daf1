/*
 * Adapts a list of ProfileAccount entities for a spinner, showing each entity's customer name in
 * the text1 view of the given row layout. The closed view and the drop-down rows are built the
 * same way and differ only in vertical padding, 0 versus 10 pixels. A holder stored in each view's
 * tag avoids repeated findViewById calls on recycled rows.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.talderex.priviro.types.ProfileAccount;

public class AddAccountLegalEntitySpinnerAdapter extends ArrayAdapter<ProfileAccount> {

    private Context context;
    private int resource;
    private List<ProfileAccount> data;

    public AddAccountLegalEntitySpinnerAdapter(Context context, int resource, List<ProfileAccount> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountHolder accountHolder;
        if (convertView == null) {
            // The context must be an Activity for this cast.
            LayoutInflater layoutInflater = ((Activity)this.context).getLayoutInflater();
            convertView = layoutInflater.inflate(this.resource, parent, false);
            accountHolder = new AccountHolder(convertView);
        } else {
            accountHolder = (AccountHolder)convertView.getTag();
        }
        // Setting the tag on every call keeps the holder attached to a recycled view.
        convertView.setTag(accountHolder);

        ProfileAccount account = this.data.get(position);
        accountHolder.accountName.setText(account.getCustomerName());
        // setPadding takes raw pixels, so the 5-pixel sides are not scaled by screen density.
        accountHolder.accountName.setPadding(5, 0, 5, 0);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        AccountHolder accountHolder;
        if (convertView == null) {
            LayoutInflater layoutInflater = ((Activity)this.context).getLayoutInflater();
            convertView = layoutInflater.inflate(this.resource, parent, false);
            accountHolder = new AccountHolder(convertView);
        } else {
            accountHolder = (AccountHolder)convertView.getTag();
        }
        convertView.setTag(accountHolder);

        ProfileAccount account = this.data.get(position);
        accountHolder.accountName.setText(account.getCustomerName());
        // The extra 10 pixels of top and bottom padding make the opened list rows taller than the
        // closed spinner.
        accountHolder.accountName.setPadding(5, 10, 5, 10);

        return convertView;
    }

    private class AccountHolder {
        TextView accountName;

        AccountHolder(View accountView) {
            this.accountName = accountView.findViewById(android.R.id.text1);
        }
    }
}
