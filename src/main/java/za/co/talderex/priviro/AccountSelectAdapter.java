/*
 * Binds a list of ProfileAccount objects to a spinner-style widget, with one look for the selected
 * item and another for the open list. The closed view shows only the account name in normal weight
 * and hides the second line. Each drop-down row shows the name in bold, coloured by KYC status,
 * plus the account id and the available balance as floored currency. Both view methods reuse
 * inflated rows through an AccountHolder kept in the row's tag.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.ProfileAccount;

public class AccountSelectAdapter extends ArrayAdapter<ProfileAccount> {

    Context context;
    int layoutResourceId;
    List<ProfileAccount> data = null;
    /**
     * Overwritten on every getView and getDropDownView call, so it only holds the most recent
     * parent.
     */
    ViewGroup parent;

    public AccountSelectAdapter(Context context, int layoutResourceId, List<ProfileAccount> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;

    }

    /**
     * Caches the two TextViews found once per inflated row, so recycled rows skip findViewById.
     */
    private static class AccountHolder{
        TextView accountName;
        TextView accountDescription;

        public AccountHolder(View row) {
            accountName = (TextView)row.findViewById(R.id.accountName);
            accountDescription = (TextView)row.findViewById(R.id.accountBalanceAndNote);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.parent = parent;
        View row = convertView;
        AccountHolder holder = null;

        // A new holder is built only for a freshly inflated row; recycled rows rely on the tag
        // that every path sets before returning.
        if(row == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new AccountHolder(row);

        } else{
            holder = (AccountHolder)row.getTag();
        }

        ProfileAccount account = data.get(position);
        holder.accountName.setText(account.getName());
        // Forces normal weight, since drop-down rows are drawn bold.
        holder.accountName.setTypeface(holder.accountName.getTypeface(), Typeface.NORMAL);
        holder.accountDescription.setVisibility(View.GONE);
        row.setTag(holder);

        return row;

    }

    @Override
    public int getCount() {
        // Delegates to ArrayAdapter, so the count is the size of the list given to the
        // constructor.
        return super.getCount();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        this.parent = parent;
        View row = convertView;
        AccountHolder holder = null;

        if(row == null) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new AccountHolder(row);

        } else{
            holder = (AccountHolder)row.getTag();
        }

        ProfileAccount account = data.get(position);

        holder.accountName.setText(account.getName());

        holder.accountName.setTypeface(holder.accountName.getTypeface(), Typeface.BOLD);

        /* - currency formatter  - */
        Locale locale = Locale.getDefault();
        // The en-ZA locale replaces the device default only when the logged-in user's getIdd()
        // returns 27.
        if(AccountsActivity.loggedInUser.getIdd()==27){
            locale = new Locale("en", "ZA");
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        // FLOOR truncates toward negative infinity, so 12.349 shows as 12.34 and -1.001 as -1.01.
        format.setRoundingMode(RoundingMode.FLOOR);
        BigDecimal  preTaxPrice = account.getAvailablebalance();
        String amount;


        // Accounts that are not KYC-verified are highlighted in red
        if(account.getKycStatus()  != null && !account.getKycStatus().equals("Verified")){
            holder.accountName.setTextColor(ContextCompat.getColor(context,R.color.colorRed));
        }else {
            holder.accountName.setTextColor(ContextCompat.getColor(context,R.color.colorEditTextTextLight));
        }


        try {
            // The "Please select" placeholder gets an empty description instead of an account
            // number and balance.
            if(!account.getName().equalsIgnoreCase("Please select")) {
                amount = format.format(preTaxPrice);
                holder.accountDescription.setText(String.format("AccNo: %s Balance: %s", account.getAccountid(), amount));
            }else{
                amount = "";
                holder.accountDescription.setText(amount);
            }
        }catch (Exception e){
        }

        row.setTag(holder);
        // setPadding takes pixels, so this is 6px on each side.
        row.setPadding(6,6,6,6);
        return row;
    }

}
