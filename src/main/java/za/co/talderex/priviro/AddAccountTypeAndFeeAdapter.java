/*
 * Adapts AccountTypeAndFee entries for a spinner, writing each entry's account type text into the
 * text1 view of the given layout. Entries whose type is NONCURRENT are labelled with the
 * addaccount_dropdown_firstoption string instead. The closed view and the drop-down rows share
 * this labelling and differ only in vertical padding, 0 versus 10 pixels. A static holder kept in
 * each view's tag caches the text view.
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

import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;

public class AddAccountTypeAndFeeAdapter extends ArrayAdapter<AccountTypeAndFee> {

    private Context context;
    private List<AccountTypeAndFee> data;
    private int resource;

    public AddAccountTypeAndFeeAdapter(Context context, int resource, List<AccountTypeAndFee> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypeHolder typeHolder;
        if (convertView == null) {
            // The context must be an Activity for this cast.
            LayoutInflater layoutInflater = ((Activity)this.context).getLayoutInflater();
            convertView = layoutInflater.inflate(this.resource, parent, false);
            typeHolder = new TypeHolder(convertView);
        } else {
            typeHolder = (TypeHolder)convertView.getTag();
        }
        convertView.setTag(typeHolder);

        AccountTypeAndFee accountType = this.data.get(position);
        // NONCURRENT shows the string resource; any other type shows getAccountType().getText(),
        // so a CHECK entry shows CHECK's own text.
        if (!accountType.getAccountType().equals(AccountType.NONCURRENT)) {
            typeHolder.item.setText(accountType.getAccountType().getText());
        } else {
            typeHolder.item.setText(this.context.getResources().getString(R.string.addaccount_dropdown_firstoption));
        }
        // Padding is in pixels and not scaled by density; the closed spinner has no vertical
        // padding.
        typeHolder.item.setPadding(5, 0, 5, 0);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TypeHolder typeHolder;
        if (convertView == null) {
            LayoutInflater layoutInflater = ((Activity)this.context).getLayoutInflater();
            convertView = layoutInflater.inflate(this.resource, parent, false);
            typeHolder = new TypeHolder(convertView);
        } else {
            typeHolder = (TypeHolder)convertView.getTag();
        }
        convertView.setTag(typeHolder);

        AccountTypeAndFee accountType = this.data.get(position);
        if (!accountType.getAccountType().equals(AccountType.NONCURRENT)) {
            typeHolder.item.setText(accountType.getAccountType().getText());
        } else {
            typeHolder.item.setText(this.context.getResources().getString(R.string.addaccount_dropdown_firstoption));
        }
        // Drop-down rows get 10 pixels above and below, so the options are spaced further apart
        // than the closed view.
        typeHolder.item.setPadding(5, 10, 5, 10);

        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter instance.
     */
    private static class TypeHolder {
        private TextView item;

        TypeHolder(View typeView) {
            this.item = typeView.findViewById(android.R.id.text1);
        }
    }
}
