/*
 * Binds ProfileAccount items to a spinner, showing each account's name and its available balance
 * as a whole-unit currency amount. getView uses the layout passed to the constructor for the
 * closed spinner, while getDropDownView always inflates a fixed dropdown layout. Both methods
 * reuse rows through a DDViewHolder kept in the view tag. The currency locale is chosen on every
 * call from the logged-in user's dialling code, so AccountsActivity.loggedInUser must be set
 * before the spinner draws.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.ProfileAccount;

//supporting class to display the fromAccount spinner
public class SchedulePayFromAccountAdapter extends ArrayAdapter<ProfileAccount> {
    /**
     * This must be an Activity, because both view methods cast it to get the layout inflater.
     */
    private Context context;
    private List<ProfileAccount> data;
    private int resource;
    /**
     * The holder is stored in a field and replaced on each call, so it only refers to the row
     * bound by the current call.
     */
    private DDViewHolder holder;
    public SchedulePayFromAccountAdapter(Context context, int textViewResourceId,
                                         List<ProfileAccount> objects) {
        super(context, textViewResourceId, objects);
        this.context=context;
        this.data=objects;
        this.resource = textViewResourceId;
    }
    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        if (convertView == null) {
            convertView = ((Activity) this.context).getLayoutInflater()
                    .inflate(resource, parent, false);
            holder = new DDViewHolder(convertView);
        } else {
            holder = (DDViewHolder) convertView.getTag();
        }
        ProfileAccount account = data.get(position);


        holder.title.setText(account.getName());

        //use ZAR formatting for users with the South African dialling code (27)
        Locale currencyLocale = AccountsActivity.loggedInUser.getIdd() == 27 ? new Locale("en", "ZA") : Locale.getDefault();

        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(currencyLocale);
        // Zero fraction digits with FLOOR rounding drop the cents toward negative infinity:
        // 1234.99 is shown as 1234, and -10.50 as -11, each with the locale's currency symbol and
        // grouping.
        currencyFormatter.setMaximumFractionDigits(0);
        currencyFormatter.setMinimumFractionDigits(0);
        currencyFormatter.setRoundingMode(RoundingMode.FLOOR);


        BigDecimal availableBalance = account.getAvailablebalance();
        // The balance is formatted through its double value, and a null balance throws here.
        String bal = currencyFormatter.format(availableBalance.doubleValue());

        holder.subTitle.setText(bal);

        // Padding is in pixels: 10 on the left of both texts, plus 60 on the right of the balance.
        holder.title.setPadding(10,0,0,0);

        holder.subTitle.setPadding(10,0, 60, 0);

        // The tag is set at the end on both paths, so a newly inflated row stores its holder
        // before it can be recycled.
        convertView.setTag(holder);
        return convertView;
    }
// Dropdown rows use their own layout
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // The dropdown layout is fixed and does not depend on the constructor's resource, so that
        // layout must also contain text_title and text_right_title.
        if (convertView == null) {
            convertView = ((Activity) this.context).getLayoutInflater()
                    .inflate(R.layout.list_schedule_fromaccount_list, parent, false);
            holder = new DDViewHolder(convertView);
        } else {
            holder = (DDViewHolder) convertView.getTag();
        }

        ProfileAccount account = data.get(position);
        holder.title.setText(account.getName());

        //use ZAR formatting for users with the South African dialling code (27)
        Locale currencyLocale = AccountsActivity.loggedInUser.getIdd() == 27 ? new Locale("en", "ZA") : Locale.getDefault();

        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(currencyLocale);
        currencyFormatter.setMaximumFractionDigits(0);
        currencyFormatter.setMinimumFractionDigits(0);
        currencyFormatter.setRoundingMode(RoundingMode.FLOOR);

        BigDecimal availableBalance = account.getAvailablebalance();
        String bal = currencyFormatter.format(availableBalance.doubleValue());

        holder.subTitle.setText(bal);

        convertView.setTag(holder);

        return convertView;
    }
    /**
     * Both layouts must provide text_title and text_right_title, or these fields stay null and
     * binding throws.
     */
    private class DDViewHolder {
        private TextView title;
        private TextView subTitle;

        public DDViewHolder(View convertView) {
            title = convertView.findViewById(R.id.text_title);
            subTitle = convertView.findViewById(R.id.text_right_title);
        }
    }
}
