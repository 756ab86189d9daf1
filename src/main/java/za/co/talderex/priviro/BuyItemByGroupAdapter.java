/*
 * Adapts a mixed list of group headers and buy items for a spinner. The closed view uses one
 * recycled layout showing the chosen item's name, while the drop-down builds a header or detail
 * row for each position. Entries are BuyActivity.ListItem objects, and isHeader decides each one's
 * layout and click behaviour.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class BuyItemByGroupAdapter extends ArrayAdapter<BuyActivity.ListItem> {
    private Context context;
    private List<BuyActivity.ListItem> data;

    public BuyItemByGroupAdapter(Context context, List<BuyActivity.ListItem> data) {
        // payrecip_detail is only the superclass default here; getView and getDropDownView inflate
        // their own layouts.
        super(context, R.layout.payrecip_detail, data);
        this.context = context;
        this.data = data;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get selected view

        ViewHolder holder;
        View rowView = convertView;
        if (convertView == null) {
            holder = new ViewHolder();

            rowView = LayoutInflater.from(context).inflate(R.layout.payrecip_view, parent, false);

            holder.textView = rowView.findViewById(android.R.id.text1);
            holder.itemClock = rowView.findViewById(R.id.schedule);

            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Set item text
        if (!data.isEmpty() && !data.get(position).isHeader()) {
            holder.textView.setText(data.get(position).getName());
        } else {
            holder.textView.setText("Select item");
        }

        holder.itemClock.setVisibility(View.GONE);

        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh view is inflated on every call, because headers and
        // details use different layouts and a recycled view may be the wrong kind.
        ViewHolder holder = new ViewHolder();

        // Get dropdown expanded item
        if (!data.isEmpty() && data.get(position).isHeader()) {
            convertView = LayoutInflater.from(context).inflate(R.layout.payrecip_header, parent, false);

            holder.textView = convertView.findViewById(R.id.groupName);

            // A clickable header consumes the touch itself, so the list does not treat it as a
            // selection; detail rows leave clicks to the list.
            convertView.setFocusable(true);
            convertView.setClickable(true);
            convertView.setFocusableInTouchMode(true);
        } else if (!data.isEmpty()) {
            convertView = LayoutInflater.from(context).inflate(R.layout.payrecip_detail, parent, false);

            holder.textView = convertView.findViewById(R.id.recipientName);
            holder.itemClock = convertView.findViewById(R.id.schedule);

            holder.itemClock.setVisibility(View.GONE);

            convertView.setFocusable(false);
            convertView.setClickable(false);
            convertView.setFocusableInTouchMode(false);
        }

        // With an empty list neither branch above runs, and the incoming convertView, possibly
        // null, is returned untouched.
        if (!data.isEmpty()) {
            holder.textView.setText(data.get(position).getName());
        }

        return convertView;
    }

    private class ViewHolder {
        TextView textView;
        ImageView itemClock;
    }
}
