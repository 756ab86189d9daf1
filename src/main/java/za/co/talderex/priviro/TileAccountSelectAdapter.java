/*
 * Adapts a list of ProfileAccount items for a spinner, building both closed and dropdown rows from
 * the same layout resource. Each row gets an AccountHolder, stored as the view's tag, so recycled
 * rows skip their lookups. The dropdown colour is read from the theme chosen in shared
 * preferences. The balance is formatted as currency for the device locale, or for en-ZA when the
 * logged-in user's dialling code is 27, and check accounts also show their account number.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;

/**
 * Spinner adapter for za.co.talderex.priviro.types.ProfileAccount. The closed spinner shows only
 * the account name. Dropdown rows add a bold font, the account id and a formatted balance.
 */
public class TileAccountSelectAdapter extends ArrayAdapter<ProfileAccount>
{
    Context context;
    int layoutResourceId;
    List<ProfileAccount> data = null;
    /**
     * Records the parent from the most recent getView or getDropDownView call. It is written but
     * never read here.
     */
    ViewGroup parent;

    public TileAccountSelectAdapter(Context context, int layoutResourceId, List<ProfileAccount> data)
    {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        AccountHolder holder = null;
        this.parent = parent;
        // A new row has no tag yet, and its holder is attached at the end of the method. The tag
        // must be set before the row can be recycled, or the cast in the else branch would return
        // null.
        if (rowView == null) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);

            holder = new AccountHolder(rowView);
        } else {
            holder = (AccountHolder) rowView.getTag();
        }

        ProfileAccount acc = data.get(position);

        holder.accountName.setText(acc.getName());

        // The id and balance views exist in the shared layout but are hidden in the closed
        // spinner, so only the name shows.
        holder.accountID.setVisibility(View.GONE);
        holder.accountDescription.setVisibility(View.GONE);

        rowView.setTag(holder);

        return rowView;
    }

    @Override
    public int getCount()
    {
        // Delegates to ArrayAdapter, which counts the list passed to the constructor, the same
        // list that data refers to.
        return super.getCount();
    }

    @Override
    public View getDropDownView(int position, View rowView, ViewGroup parent)
    {
        AccountHolder holder = null;
        this.parent = parent;
        if (rowView == null) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);

            holder = new AccountHolder(rowView);
        } else {
            holder = (AccountHolder) rowView.getTag();
        }

        ProfileAccount acc = data.get(position);

        holder.accountName.setText(acc.getName());
        Log.w("ADAPTER", "" + acc.getName());
        // The bold font is loaded from the app's assets on every dropdown row bind. The path must
        // exist in assets, or font creation fails.
        holder.accountName.setTypeface(Typeface.createFromAsset(parent.getContext().getAssets(),"fonts/Roboto-Bold.ttf"));
        int fontcolor = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(parent.getContext());
        // Reads editTextFontColor from the chosen theme style rather than from the context's
        // current theme. Both branches fall back to the same dark label colour when the attribute
        // is missing.
        int[] attrs = {R.attr.editTextFontColor};
        TypedArray ta;
        if (sp.getString("theme", "DARK").equals("LIGHT"))
        {
            ta = parent.getContext().obtainStyledAttributes(R.style.AppTheme_Light, attrs);
            fontcolor = ta.getColor(0, ContextCompat.getColor(parent.getContext(), R.color.color_edittext_label_dark));
        }
        else
        {
            ta = parent.getContext().obtainStyledAttributes(R.style.AppTheme_Dark, attrs);
            fontcolor = ta.getColor(0, ContextCompat.getColor(parent.getContext(), R.color.color_edittext_label_dark));
        }
        holder.accountName.setTextColor(fontcolor);
        holder.accountName.setBackground(null);
        // Clears any background drawable, then paints the name view transparent so the dropdown
        // row's own background shows through.
        holder.accountName.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

        // The TypedArray is recycled only after its colour has been copied out. Reading from it
        // after this call is not allowed.
        ta.recycle();

        holder.accountID.setText(String.valueOf(acc.getAccountid())); //use string resource here

        //Localise currency
        Locale locale = Locale.getDefault();
        // Any dialling code other than 27 keeps the device's default locale.
        if (AccountsActivity.loggedInUser.getIdd() == 27)
        {
            //Dialling code 27 is South Africa
            locale = new Locale("en", "ZA");
        }

        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
        // Setting both limits to 2 fixes the output at two decimal places, regardless of the
        // locale's own currency digits.
        currencyFormatter.setMaximumFractionDigits(2);
        currencyFormatter.setMinimumFractionDigits(2);

        // When the locale uses the comma as its decimal separator, commas become periods. Locales
        // that use the comma for grouping keep it.
        String balanceFormatted = currencyFormatter.format(acc.getAvailablebalance());
        // The check uses the same locale as the formatter. For example, a balance formatted as 1
        // 234,50 becomes 1 234.50.
        if (DecimalFormatSymbols.getInstance(locale).getMonetaryDecimalSeparator() == ',')
        {
            balanceFormatted = balanceFormatted.replace(",", ".");
        }

        // Accounts whose type equals the CHECK ordinal show the account number before the balance.
        // Every other type shows only the balance.
        if (acc.getAccounttype() == AccountType.CHECK.ordinal())
        {
            holder.accountDescription.setText("AccNo: " + acc.getAccountid() + " Balance: " + balanceFormatted); //use string resource here
        } else
        {
            holder.accountDescription.setText("Balance: " + balanceFormatted); //use string resource here
        }

        Log.w("ADAPTER", "Spinner: " + holder.accountDescription.getText().toString());

        // Setting the tag here also gives newly inflated dropdown rows their holder for later
        // reuse.
        rowView.setTag(holder);

        return rowView;
    }

    private class AccountHolder
    {
        TextView accountName;
        TextView accountDescription;
        TextView accountID;

        public AccountHolder(View v)
        {
            accountName = (TextView)v.findViewById(R.id.accountName);
            accountDescription = (TextView)v.findViewById(R.id.accountBalanceAndNote);
            accountID = (TextView)v.findViewById(R.id.accountID);
        }
    }

}
