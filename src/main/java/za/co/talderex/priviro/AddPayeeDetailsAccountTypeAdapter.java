/*
 * Supplies EFT account types to a spinner-style list. Each row shows the type's description with
 * "Accounts" turned into "Account". getView draws the closed item and getDropDownView the open
 * list rows. Both inflate the constructor's layout, reuse recycled rows through a holder kept in
 * the view tag, and differ only in padding. That layout must contain a TextView with id
 * android.R.id.text1.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.torbeto.phoenix.common.global.eft.enums.EftAccountType;

public class AddPayeeDetailsAccountTypeAdapter extends ArrayAdapter<EftAccountType>{

    private Context context;
    private List<EftAccountType> data;
    private int resource;

    public AddPayeeDetailsAccountTypeAdapter(Context context, int resource, List<EftAccountType> data){
        super(context, resource, data);
        this.context = context;
        this.data = data;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AccountTypeHolder holder;

        if(convertView == null){
            convertView = LayoutInflater.from(this.context).inflate(resource, parent, false);
            holder = new AccountTypeHolder(convertView);

            convertView.setTag(holder);
        }
        else{
            holder = (AccountTypeHolder)convertView.getTag();
        }

        // replace is case-sensitive and hits every occurrence, so "Savings Accounts" becomes
        // "Savings Account". Text without "Accounts" is left as is.
        holder.textView.setText(data.get(position).getDescription().replace("Accounts", "Account"));
        // setPadding takes pixels: 10 on the left, no vertical padding for the closed item.
        holder.textView.setPadding(10, 0, 0, 0);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        AccountTypeHolder holder;

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
            holder = new AccountTypeHolder(convertView);

            convertView.setTag(holder);
        }
        else{
            holder = (AccountTypeHolder)convertView.getTag();
        }

        holder.textView.setText(data.get(position).getDescription().replace("Accounts", "Account"));
        // Drop-down rows add 15 pixels above and below, making them taller than the closed item.
        holder.textView.setPadding(10, 15, 0, 15);

        return convertView;
    }

    private class AccountTypeHolder{

        TextView textView;

        AccountTypeHolder(View view){
            // Relies on the layout exposing the platform's text1 id; without it textView is null
            // and the binding calls fail.
            this.textView = view.findViewById(android.R.id.text1);
        }
    }
}
