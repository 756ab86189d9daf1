/*
 * Fills each list row from its authorisation, reusing the recycled view when one is given, and
 * formats the amount as currency. The icon comes from iconId, which AuthRejectedAdapter overrides,
 * so both lists share this getView.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.TypeOfAuthorisation;

/**
 * Rows of the approved list on the second authorisations page: recipient, reference and amount,
 * with a green tick.
 */
public class AuthApprovedAdapter extends ArrayAdapter<TypeOfAuthorisation> {
    private final int layoutId;

    public AuthApprovedAdapter(Context context, int layoutId, List<TypeOfAuthorisation> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
    }

    /** The mark shown beside each row. */
    int iconId() {
        return R.drawable.ic_green_tick;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        TypeOfAuthorisation auth = getItem(position);

        // The device locale is used unless a logged-in user has dialling code 27, in which case
        // en-ZA is used; with no user the device locale stands.
        Locale localeSA = Locale.getDefault();
        if(AccountsActivity.loggedInUser != null && AccountsActivity.loggedInUser.getIdd() == 27) {
            localeSA = new Locale("en", "ZA");
        }
        NumberFormat fmtSA = NumberFormat.getCurrencyInstance(localeSA);
        // Fixed at two decimals, so an amount of 5 still shows two zero decimals.
        fmtSA.setMaximumFractionDigits(2);
        fmtSA.setMinimumFractionDigits(2);

        ((ImageView) row.findViewById(R.id.itemImage)).setImageResource(iconId());
        ((TextView) row.findViewById(R.id.titleText)).setText(auth.getToName());
        ((TextView) row.findViewById(R.id.itemDescription)).setText(auth.getReference());
        String amountText = fmtSA.format(auth.getAmount().doubleValue());
        // Where the chosen locale's money decimal mark is a comma, every comma becomes a dot, so
        // "1 234,50" shows as "1 234.50".
        if (DecimalFormatSymbols.getInstance(localeSA).getMonetaryDecimalSeparator() == ',')
            amountText = amountText.replace(",", ".");
        ((TextView) row.findViewById(R.id.amount)).setText(amountText);
        return row;
    }
}
