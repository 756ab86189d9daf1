/*
 * Spinner adapter that renders each ProfileAccount as a single text line and reuses recycled rows
 * through a view holder kept in the row's tag. The closed spinner view and the drop-down rows
 * share the same label logic and differ only in vertical padding. A placeholder entry named
 * "Please select" is shown as its bare name, so the list can open on an unselected prompt.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import za.co.talderex.priviro.types.ProfileAccount;

public class AddFriendAccountSpinnerAdapter extends ArrayAdapter<ProfileAccount> {

    private Context context;
    private int resource;
    private List<ProfileAccount> data;

    public AddFriendAccountSpinnerAdapter(@NonNull Context context, int resource, @NonNull List<ProfileAccount> objects) {
        super(context, resource, objects);

        this.context = context;
        this.resource = resource;
        this.data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountHolder accountHolder;

        // Inflation relies on casting the context to Activity; a recycled row already carries its
        // holder in its tag, so the row is not looked up again.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(resource, parent, false);

            accountHolder = new AccountHolder(convertView);
        } else {
            accountHolder = (AccountHolder) convertView.getTag();
        }

        convertView.setTag(accountHolder);

        ProfileAccount dataItem = data.get(position);

        // The placeholder check ignores case; other accounts read as name, then account type text
        // and customer name in brackets, for example "Main (Cheque - Holder)".
        if (!dataItem.getName().equalsIgnoreCase("Please select")) {
            accountHolder.accountName.setText(String.format("%s (%s - %s)", dataItem.getName(), dataItem.getAccountTypeType().getText(), dataItem.getCustomerName()));
        } else {
            accountHolder.accountName.setText(dataItem.getName());
        }
        // The padding is in pixels and is tighter than the drop-down rows: 0 top and bottom here
        // against 10 there.
        accountHolder.accountName.setPadding(5, 0, 5, 0);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        AccountHolder accountHolder;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(resource, parent, false);

            accountHolder = new AccountHolder(convertView);
        } else {
            accountHolder = (AccountHolder) convertView.getTag();
        }

        convertView.setTag(accountHolder);

        ProfileAccount dataItem = data.get(position);

        if (!dataItem.getName().equalsIgnoreCase("Please select")) {
            accountHolder.accountName.setText(String.format("%s (%s - %s)", dataItem.getName(), dataItem.getAccountTypeType().getText(), dataItem.getCustomerName()));
        } else {
            accountHolder.accountName.setText(dataItem.getName());
        }
        accountHolder.accountName.setPadding(5, 10, 5, 10);

        return convertView;
    }

    /**
     * Caches the android.R.id.text1 view, so the row layout passed as resource must contain that
     * ID.
     */
    private class AccountHolder {
        TextView accountName;

        AccountHolder(View rowItem) {
            accountName = rowItem.findViewById(android.R.id.text1);
        }
    }
}
